/*
 * Drives the emote menu through StandInClient commands, naming points in the menu's 392x292 block
 * and scaling them to window pixels with SCALE. Helpers click tabs and cards by their block
 * position. Emote and cosmetic state is read from ClientEmoteState using the player's id and the
 * level's game time. Each test opens the menu by key or with setScreen, narrows the list with the
 * search field, then checks preferences, drawn labels and spawned entities.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.treenetwork.TreeNetworkProtocol;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.StreamSupport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.animal.wolf.WolfVariant;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/**
 * The emote menu, opened with its key in the stand-in client. The menu lays out a 392x292 block
 * and scales it to the 480x270 window, so the clicks below name points of that block.
 */
class EmoteSelectScreenTest {
	/**
	 * Fits the block inside the window with 6 px on each side: min(468/392, 258/292) = min(1.194,
	 * 0.884) = 0.884, so the height decides the scale.
	 */
	private static final float SCALE = Math.min((480 - 12F) / 392F, (270 - 12F) / 292F);
	private static final int SEARCH_X = 377;
	private static final int SEARCH_Y = 31;

	@TempDir
	Path dir;
	StandInClient client;
	Minecraft minecraft;

	@BeforeEach
	void start() throws Exception {
		client = TestGame.startClient(dir);
		minecraft = Minecraft.getInstance();
		// The tab is static and outlives the screens: begin on the emotes tab.
		new EmoteSelectScreen(EmoteSelectScreen.Category.EMOTES);
	}

	private void click(int x, int y) {
		// Rounds the scaled point; card 0 at (231, 110) becomes the window point (204, 97).
		client.run("click " + Math.round(x * SCALE) + " " + Math.round(y * SCALE));
	}

	private void tab(int index) {
		// Tabs stand in one column, 30 px apart, starting at y 32.
		click(122, 32 + 30 * index);
	}

	/** The centre of card i when the list has no section headers. */
	private void card(int i) {
		// Three cards per row, 84 px apart across and 60 px down; card 4 is at (315, 170).
		click(231 + i % 3 * 84, 110 + i / 3 * 60);
	}

	private void search(String text) {
		click(SEARCH_X, SEARCH_Y);
		client.run("type " + text);
	}

	private EmoteType active() {
		ActiveEmote active = ClientEmoteState.get(minecraft.player.getId(), minecraft.level.getGameTime());
		// null when no emote is active at the current game time.
		return active == null ? null : active.type();
	}

	private boolean on(EmoteType cosmetic) {
		return ClientEmoteState.isRealCosmeticActive(minecraft.player.getId(), cosmetic, minecraft.level.getGameTime());
	}

	@Test
	void theKeyOpensTheMenuWhereAFoundEmoteIsFavoritedPlayedAndStopped() {
		// Key 5 is handled on the next tick, and that tick opens the menu.
		client.run("key 5");
		client.run("tick");
		assertInstanceOf(EmoteSelectScreen.class, minecraft.gui.screen());
		assertTrue(GameScreens.frame(minecraft.gui.screen()).shows("Emotes"));

		search("wave");
		// This point toggles the favourite on the card found for wave, which is WINKEN.
		click(201, 92);
		assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.WINKEN));
		card(0);
		assertEquals(EmoteType.WINKEN, active());
		// Choosing an emote closes the menu.
		assertNull(minecraft.gui.screen());

		// Reopened on the same tab; the favorite now comes first, and choosing it again stops it.
		client.run("key 5");
		client.run("tick");
		card(0);
		assertNull(active());
		assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.WINKEN));
	}

	@Test
	void cosmeticsToggleInTheOpenMenuOneWingAtATimeAndReturnAfterARestart() {
		minecraft.gui.setScreen(new EmoteSelectScreen());
		tab(0);
		search("wings");
		// Angel, Lava, Void Wings: turning on the second turns off the first.
		card(0);
		card(1);
		assertInstanceOf(EmoteSelectScreen.class, minecraft.gui.screen());
		assertFalse(on(EmoteType.ENGEL_FLUEGEL));
		assertTrue(on(EmoteType.LAVA_WINGS));
		assertTrue(GameScreens.frame(minecraft.gui.screen()).shows("ON"));
		// Only the second wing is left in the enabled set kept as a preference.
		assertEquals(Set.of(EmoteType.LAVA_WINGS), EmoteSelectPreferences.enabledCosmetics());

		// The restart builds the game again from the same folder; the tick lets the saved cosmetic
		// be applied to the new player.
		Minecraft restarted = GameScreens.restart(dir, minecraft);
		client.run("tick");
		assertTrue(ClientEmoteState.isRealCosmeticActive(restarted.player.getId(), EmoteType.LAVA_WINGS, restarted.level.getGameTime()));
	}

	@Test
	void afkEmoteArrowTrailAndParticleSizeAreKeptAsPreferences() {
		minecraft.gui.setScreen(new EmoteSelectScreen());
		// Tab 5 holds the AFK emote choice; choosing the same card a second time clears it.
		tab(5);
		search("sit");
		card(0);
		assertTrue(EmoteSelectPreferences.isAfkEmote(EmoteType.SIT));
		card(0);
		assertNull(EmoteSelectPreferences.afkEmote());

		tab(6);
		// One click on the particle size slider; the value is checked to within 0.02 of 1.125.
		click(349, 52);
		assertEquals(1.125F, EmoteSelectPreferences.particleScale(), 0.02F);
		// The arrow-trail tab is the eighth, below the fold of the tab column.
		client.run("scroll " + Math.round(122 * SCALE) + " " + Math.round(100 * SCALE) + " -2");
		click(122, 214);
		// Dragging the handle past the block's right edge, x 500 against a width of 392, leaves
		// the trail scale at 3.0.
		client.run("drag " + Math.round(377 * SCALE) + " " + Math.round(52 * SCALE) + " " + Math.round(500 * SCALE) + " " + Math.round(52 * SCALE));
		assertEquals(3.0F, EmoteSelectPreferences.arrowTrailScale());
		// The search is kept across tabs.
		click(SEARCH_X, SEARCH_Y);
		// Three key 42 presses remove sit, the search kept from tab 5, before heart is typed.
		for (int i = 0; i < 3; i++) {
			client.run("key 42");
		}
		client.run("type heart");
		card(0);
		assertEquals(EmoteType.PARTICLE_HEART, EmoteSelectPreferences.arrowTrailParticle());
		// Choosing the heart as the arrow trail does not also turn it on as a cosmetic.
		assertFalse(on(EmoteType.PARTICLE_HEART));
	}

	@Test
	void aBundleFoundInTheCosmeticsTabIsPutOnAndTakenOffWithOneClick() {
		minecraft.gui.setScreen(new EmoteSelectScreen());
		tab(0);
		search("farm");
		assertTrue(GameScreens.frame(minecraft.gui.screen()).shows("Farmer"));
		// The bundle card is 230x112, where the first cards would be.
		click(300, 130);
		// One click turns on every part of the bundle and also sets its arrow-trail particle.
		assertTrue(on(EmoteType.STROHHUT) && on(EmoteType.BEE_PET) && on(EmoteType.PARTICLE_LEAVES));
		assertEquals(EmoteType.PARTICLE_LEAVES, EmoteSelectPreferences.arrowTrailParticle());
		assertTrue(GameScreens.frame(minecraft.gui.screen()).shows("On"));
		click(300, 130);
		assertFalse(on(EmoteType.STROHHUT) || on(EmoteType.PARTICLE_LEAVES));
		assertNull(EmoteSelectPreferences.arrowTrailParticle());
	}

	@Test
	void theFriendsKeyOpensFriendsAndRequestsWhereARequestIsAcceptedAndALocationShownWhole() {
		client.run("key 17");
		client.run("tick");
		Screen friends = minecraft.gui.screen();
		assertInstanceOf(EmoteSelectScreen.class, friends);
		assertTrue(GameScreens.frame(friends).shows("Friends") && GameScreens.frame(friends).shows("Chat"));

		EmoteSelectClient.receiveFriendMessage(TreeNetworkProtocol.MSG_FRIEND_REQUEST, "Alex", "");
		assertTrue(GameScreens.frame(friends).shows("Anfrage"));
		// The pending request is the first card, and clicking it accepts the request.
		card(0);
		assertTrue(EmoteSelectPreferences.isFriend("Alex"));
		EmoteSelectClient.receiveFriendMessage(TreeNetworkProtocol.MSG_LOCATION_SHARE, "Alex", "-245 70 318");
		// Drawn whole, 14 px into its 76 px card, and scaled down to end within it.
		GameScreens.Frame frame = GameScreens.frame(friends);
		DrawnText location = frame.texts().stream().filter(text -> text.text().equals("-245 70 318")).findFirst().orElseThrow();
		// ends maps each text to its right edge. 14 px into a 76 px card leaves 62 block px to the
		// card's end, scaled like the clicks.
		assertTrue(frame.ends.get("-245 70 318") <= location.x() + 62 * SCALE);
	}

	@Test
	void theNametagStudioAndThePetDialogOpenFromTheirTabsAndReturn() {
		Screen menu = new EmoteSelectScreen();
		minecraft.gui.setScreen(menu);
		tab(3);
		// The button just below the search field opens the nametag studio.
		click(SEARCH_X, 54);
		assertInstanceOf(NametagStudioScreen.class, minecraft.gui.screen());
		// Rows of 22 px from y 71: the icon, and at the bottom the distance fade.
		GameScreens.click(minecraft.gui.screen(), 240, 80);
		assertEquals("minecraft:oak_sapling", EmoteSelectPreferences.nametagIcon());
		boolean fade = EmoteSelectPreferences.nametagDistanceFade();
		GameScreens.click(minecraft.gui.screen(), 240, 190);
		assertEquals(!fade, EmoteSelectPreferences.nametagDistanceFade());
		// Key 41 on the studio returns to the same menu object.
		client.run("key 41");
		assertSame(menu, minecraft.gui.screen());

		tab(1);
		card(0);
		assertInstanceOf(TreePetSelectionScreen.class, minecraft.gui.screen());
		for (int i = 0; i < 4; i++) {
			client.run("key 42");
		}
		client.run("type Rex");
		// The variant button turns the wolf from pale to spotted.
		client.run("click 300 147");
		client.run("key 40");
		assertSame(menu, minecraft.gui.screen());
		assertEquals("Rex", EmoteSelectPreferences.petName());
		assertTrue(GameScreens.frame(menu).shows("Rex"));
		// The pet is spawned on the next tick, so the wolf is looked for only after that tick.
		client.run("tick");
		Wolf wolf = (Wolf) StreamSupport.stream(minecraft.level.entitiesForRendering().spliterator(), false)
			.filter(Wolf.class::isInstance).findFirst().orElseThrow();
		assertEquals(new WolfVariant("spotted"), wolf.getVariant().value());
	}
}
