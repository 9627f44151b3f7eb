/*
 * Opens FriendChatScreen on a fresh game that has one player in the level, Alex, and two saved
 * friends: Zed marked favourite, and Bob. Tests drive the screen with GameScreens clicks, keys and
 * typing at fixed window points. Rows are read back from drawn texts at x 126 whose y is 105 plus
 * a multiple of 25, so only list names are collected. The tests cover ordering and search, profile
 * actions and their confirm screens, message scrolling, and the games tab.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.player.AbstractClientPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The friends screen at 480 x 270: list at x 116, rows every 25 px from y 101, profile from x 287. */
class FriendChatScreenTest {
	@TempDir
	Path dir;
	Minecraft client;
	FriendChatScreen screen;

	@BeforeEach
	void open() {
		client = TestGame.start(dir);
		// Alex is only a player in the level, not a saved friend.
		client.level.addEntity(new AbstractClientPlayer(client.level, new GameProfile(UUID.randomUUID(), "Alex")));
		EmoteSelectPreferences.addFriend("Zed");
		EmoteSelectPreferences.addFriend("Bob");
		EmoteSelectPreferences.toggleFavoriteFriend("Zed");
		screen = new FriendChatScreen();
		client.gui.setScreen(screen);
	}

	private List<String> rows() {
		// x 126 is 10 px into the list at x 116, and y 105 is 4 px below the first row at 101.
		return frame(screen).texts().stream().filter(t -> t.x() == 126 && (t.y() - 105) % 25 == 0).map(DrawnText::text).toList();
	}

	@Test
	void theListPutsFavouritesThenPlayersHereFirstAndTheSearchFiltersIt() {
		// Saved names are drawn in lower case, with favourites first and starred, followed by the
		// player present in the level.
		assertEquals(List.of("* zed", "Alex", "bob"), rows());
		assertTrue(frame(screen).shows("Last seen just now"));
		type(screen, "B");
		assertEquals(List.of("bob"), rows());
		// Removing the single search character brings all three rows back.
		key(screen, 42);
		assertEquals(3, rows().size());

		click(screen, 360, 35);
		assertTrue(frame(screen).shows("Status: AFK"));

		// Seven rows: the up arrow, drawn over the fifth row, scrolls back rather than picking it.
		List.of("C1", "C2", "C3", "C4").forEach(EmoteSelectPreferences::addFriend);
		// Row five spans y 201 to 226; the click at y 240 below it scrolls the list one row, so
		// Alex leads.
		click(screen, 260, 240);
		assertEquals("Alex", rows().get(0));
		// y 215 falls inside row five, but the arrow drawn there takes the click.
		click(screen, 260, 215);
		assertEquals("* zed", rows().get(0));
		assertTrue(frame(screen).shows("Select a friend"));
	}

	@Test
	void theProfileSetsANicknameAndFavouriteChallengesAndRemovesAfterConfirming() {
		// y 160 falls in the third row, y 151 to 176, which holds bob.
		click(screen, 150, 160);
		click(screen, 300, 125);
		type(screen, "Bobby");
		key(screen, 40);
		assertEquals("Bobby", EmoteSelectPreferences.friendNickname("bob"));
		assertEquals(List.of("* zed", "Alex", "Bobby (bob)"), rows());
		click(screen, 300, 145);
		assertTrue(EmoteSelectPreferences.isFavoriteFriend("bob"));

		// The challenge screen goes back with Escape; its Remove asks first, as the profile's does.
		click(screen, 300, 170);
		assertInstanceOf(FriendActionScreen.class, client.gui.screen());
		key(client.gui.screen(), 41);
		assertEquals(screen, client.gui.screen());
		click(screen, 300, 170);
		click(client.gui.screen(), 240, 160);
		assertTrue(frame(client.gui.screen()).shows("Remove bob?"));
		click(client.gui.screen(), 150, 150);
		assertTrue(EmoteSelectPreferences.isFriend("bob"));
		assertEquals(screen, client.gui.screen());
		click(screen, 375, 170);
		click(client.gui.screen(), 260, 150);
		assertFalse(EmoteSelectPreferences.isFriend("bob"));
		assertEquals(screen, client.gui.screen());
		assertTrue(frame(screen).shows("Select a friend"));
	}

	@Test
	void theConversationShowsTheNewestMessagesAndScrollsBack() {
		// y 135 falls in the second row, y 126 to 151, which holds Alex.
		click(screen, 150, 135);
		click(screen, 300, 200);
		for (int i = 1; i <= 6; i++) {
			type(screen, "m" + i);
			key(screen, 40);
		}
		// The area shows four one-line messages, so six sends leave m3 to m6.
		assertEquals(List.of("m3", "m4", "m5", "m6"), messages());
		screen.mouseScrolled(330, 150, 0, 1);
		// The scroll wheel and the click at (440, 90) each move back one message, so m3 at the top
		// becomes m1. The click at y 110 then moves forward one message to m2.
		click(screen, 440, 90);
		assertEquals(List.of("m1", "m2", "m3", "m4"), messages());
		click(screen, 440, 110);
		assertEquals(List.of("m2", "m3", "m4", "m5"), messages());

		// A newest message taller than the area is still drawn, clipped.
		click(screen, 300, 230);
		type(screen, "long ".repeat(60));
		key(screen, 40);
		assertTrue(frame(screen).shows("long long long"));

		// Messages drawn on two lines are scrolled back to the oldest.
		for (int i = 1; i <= 6; i++) {
			type(screen, "w" + i + " abcdefgh ijklmnop");
			key(screen, 40);
		}
		// Twelve steps back pass the six two-line messages and the long one, reaching m1.
		for (int i = 0; i < 12; i++) click(screen, 440, 90);
		assertEquals("m1", messages().get(0));
	}

	private List<String> messages() {
		// Only texts that are m followed by one digit count, so the w messages and the long one
		// are left out.
		return frame(screen).texts().stream().filter(t -> t.text().matches("m\\d")).map(DrawnText::text).toList();
	}

	@Test
	void theGamesTabOpensSoloAndDuoGames() {
		// The games tab in the left column.
		click(screen, 49, 99);
		assertTrue(frame(screen).shows("Tree Games"));
		click(screen, 300, 100);
		assertInstanceOf(SoloGamesScreen.class, client.gui.screen());
		client.gui.setScreen(screen);
		click(screen, 300, 135);
		assertInstanceOf(GameSelectScreen.class, client.gui.screen());
	}
}
