/*
 * Drives the mod through a StandInClient whose printed output is captured, then reads each drawn
 * frame as "x,y: text" lines to check the HUD widgets, the combat and world lines, a widget's
 * settings panel, the settings key, the AFK emote and the legacy PvP world flag. Each test starts
 * from a fresh TestGame folder, so the widgets toggled here start from their defaults. The local
 * player stands at (1.5, 64, 2.5), and a second player, Alex, stands 10 blocks further along z.
 * Mixin hook methods are called through GameScreens.hook in the order the game would call them.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.hook;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.mixin.CreateWorldScreenMixin;
import com.example.emoteselect.mixin.KeyboardInputMixin;
import com.example.emoteselect.mixin.MouseInputMixin;
import com.mojang.authlib.GameProfile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** The mod as the stand-in client starts it: its HUD elements, key mappings and client tick. */
class SettingsHudTest {
	@TempDir
	Path dir;
	/**
	 * Holds everything the client prints; frame reads the drawn texts from it, so it must be the
	 * stream handed to the StandInClient in start.
	 */
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandInClient game;
	Minecraft client;
	AbstractClientPlayer alex;

	@BeforeEach
	void start() throws Exception {
		// Points the game folder and home at this test's temp dir and resets the client before the
		// StandInClient starts, so nothing is loaded from an earlier test.
		TestGame.start(dir);
		// Autoflush sends each printed line into output at once, so a frame's text is complete
		// when frame returns.
		game = new StandInClient(new PrintStream(output, true));
		game.start();
		client = Minecraft.getInstance();
		client.player.setPos(1.5, 64, 2.5);
		alex = new AbstractClientPlayer(client.level, new GameProfile(UUID.randomUUID(), "Alex"));
		// Alex is exactly 10 blocks from the player along +z, which the distance line later
		// reports as 10.0 m.
		alex.setPos(1.5, 64, 12.5);
		client.level.addEntity(alex);
	}

	@Test
	void enabledWidgetsAreDrawnStackedAtTheirAnchorOrAtTheirFreeLayout() {
		// Each toggle flips a widget from its default, so the five listed widgets are shown;
		// widgets without a free layout stack down the left edge from (8, 7), 15 px apart.
		for (String id : new String[] {"fps", "coords", "direction", "armor", "locator_bar"}) EmoteSelectPreferences.toggleUiWidget(id);
		EmoteSelectPreferences.startTimer();
		// The helmet has 363 durability and 100 damage, so the armour widget shows 263/363.
		ItemStack helmet = new ItemStack(new Item("diamond_helmet", 363));
		helmet.setDamageValue(100);
		client.player.setItemSlot(EquipmentSlot.HEAD, helmet);
		EmoteSelectPreferences.addWaypoint("Home", 0x55FF55, "", 11, 64, 2, false);

		String hud = frame(game, output);
		assertTrue(hud.contains("8,7: FPS: 60\n8,22: XYZ: 1 64 2\n8,37: Facing: South\n"), hud);
		assertTrue(hud.contains("8,52: Timer: 5:00"), hud);
		assertTrue(hud.contains("27,11: 263/363"), hud);
		// The locator bar is centred at the top: Alex straight ahead, the waypoint 90 degrees to the left.
		assertTrue(hud.contains("228,9: Alex") && hud.contains("128,9: Home") && hud.contains("231,35: 10m"), hud);

		// A free layout at (100, 50) with scale 2 draws FPS at 108,56, and the stacked widgets
		// close up, so XYZ takes the top slot.
		EmoteSelectPreferences.setHudLayout("fps", 100, 50, 2.0F);
		// One step of the locator bar mode keeps players but drops waypoints, as the next
		// assertion checks.
		EmoteSelectPreferences.cycleLocatorBarMode();
		hud = frame(game, output);
		assertTrue(hud.contains("108,56: FPS: 60") && hud.contains("8,7: XYZ: 1 64 2") && hud.contains("8,37: Timer: 5:00"), hud);
		assertTrue(hud.contains(": Alex") && !hud.contains(": Home"), hud);
	}

	@Test
	void combatAndWorldLinesShowWhatTheGameReports() {
		for (String id : new String[] {"cps", "biome", "tps", "distance", "block_info", "combo_counter"}) EmoteSelectPreferences.toggleUiWidget(id);
		EmoteSelectPreferences.setHudLayout("combo_counter", 200, 100, 1.0F);
		client.level.setBiome(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("dark_forest")));
		// Ten tick times of 100 ms each make the reported TPS 10.0.
		Arrays.fill(client.getSingleplayerServer().getTickTimesNanos(), 0, 10, 100_000_000L);
		client.hitResult = new EntityHitResult(alex, new Vec3(1.5, 65.62, 12.5));
		// Two hits on Alex and one on a block give a CPS of 3, but the combo counts only the 2
		// entity hits.
		attack(2);
		// The 3.4 m matches the straight distance from (1.5, 65.62, 2.5) to this hit point:
		// √(1.62² + 3²) ≈ 3.41.
		client.hitResult = new BlockHitResult(new Vec3(1.5, 64, 5.5), new BlockPos(1, 63, 5));
		attack(1);
		String hud = frame(game, output);
		assertTrue(hud.contains("8,7: CPS: 3\n8,22: Biome: biome.minecraft.dark_forest\n8,37: TPS: 10.0\n8,52: Distance: 3.4 m\n8,67: Block: block.minecraft.stone\n"), hud);
		assertTrue(hud.contains("204,103: Combo: 2"), hud);

		// Hurt, the combo ends; a new one ends 60 ticks after its last hit. On another's server there is no TPS.
		client.player.hurtTime = 10;
		assertTrue(frame(game, output).contains("204,103: Combo: 0"));
		client.hitResult = new EntityHitResult(alex, new Vec3(1.5, 65.62, 12.5));
		attack(1);
		// Sixty ticks after the hit the combo still shows 1; the single tick after that ends it.
		game.run("tick 60");
		assertTrue(frame(game, output).contains("204,103: Combo: 1"));
		game.run("tick");
		// With no integrated server the TPS line is dropped; Block: goes because the crosshair now
		// rests on Alex.
		client.setSingleplayerServer(null);
		hud = frame(game, output);
		assertTrue(hud.contains("8,37: Distance: 10.0 m") && hud.contains("204,103: Combo: 0") && !hud.contains("TPS") && !hud.contains("Block:"), hud);
	}

	/** Presses and releases the attack key, a frame each. */
	private void attack(int times) {
		// Press and release each get their own frame, so the client sees a separate down and up
		// for every attack.
		for (int i = 0; i < times; i++) {
			client.options.keyAttack.setDown(true);
			frame(game, output);
			client.options.keyAttack.setDown(false);
			frame(game, output);
		}
	}

	@Test
	void armourMovesToTheDefaultPositionChosenInItsPanel() {
		EmoteSelectPreferences.toggleUiWidget("armor");
		client.gui.setScreen(new HudWidgetSettingsScreen(UiWidget.ARMOR));
		// Three steps from the top left: top, top right, bottom right.
		for (int i = 0; i < 3; i++) game.run("click 150 235");
		String shown = frame(game, output);
		// The armour widget is drawn at 437,191 in the bottom right, and with no armour worn it
		// shows --.
		assertTrue(shown.contains("Default position: Bottom r") && shown.contains("437,191: --"), shown);
	}

	@Test
	void keyOpensTheMenuLookWhoseButtonsCycleFontAndTheme() {
		game.run("key 18");
		// The key press takes effect on the next client tick, which opens ClientSettingsScreen.
		game.run("tick");
		assertInstanceOf(ClientSettingsScreen.class, client.gui.screen());
		// One click on each button moves font and theme one step, to Shadow and Ocean, and the
		// font is stored in the preferences.
		game.run("click 200 130");
		game.run("click 200 160");
		String shown = frame(game, output);
		assertTrue(shown.contains(": Font: Shadow") && shown.contains(": Theme: Ocean"), shown);
		assertEquals(MenuFont.SHADOW, EmoteSelectPreferences.menuFont());
	}

	@Test
	void theAfkEmotePlaysAfterTwoMinutesWithoutInputTheAfkTimerShowsTheIdleTimeAndInputStopsIt() {
		EmoteSelectPreferences.setAfkEmote(EmoteType.SIT);
		EmoteSelectPreferences.toggleUiWidget(UiWidget.AFK_TIMER.id());
		// A mouse move through the hook counts as input, so idle time is measured from here.
		hook(MouseHandler.class, new MouseInputMixin(), "emoteselect$move", 0L, 10.0, 20.0);
		// Each client tick counts 50 ms without input.
		while (EmoteSelectClient.idleMillis() < 120_000) {
			// No emote may appear before 120 000 ms of idle time, which takes 2400 ticks at 50 ms
			// each.
			assertNull(ClientEmoteState.get(client.player.getId(), client.level.getGameTime()));
			game.run("tick");
		}
		assertEquals(EmoteType.SIT, ClientEmoteState.get(client.player.getId(), client.level.getGameTime()).type());
		String hud = frame(game, output);
		// "2:0" matches any idle display from 2:00 to 2:09.
		assertTrue(hud.contains(": AFK: 2:0"), hud);

		// A key event through the keyboard hook counts as input: on the next tick the AFK emote
		// stops and the timer starts again from 0.
		hook(KeyboardHandler.class, new KeyboardInputMixin(), "emoteselect$input", 0L, 1, new KeyEvent(26));
		game.run("tick");
		assertNull(ClientEmoteState.get(client.player.getId(), client.level.getGameTime()));
		hud = frame(game, output);
		assertTrue(hud.contains(": AFK: 0:0"), hud);
	}

	@Test
	void legacyPvpTurnedOnWhenCreatingTheWorldIsWrittenToItAndReadForTheLocalPlayerOnly() throws Exception {
		assertFalse(TreeLegacyPvp.enabled(client.player));
		// The create-world screen as the game has it with the mixin applied: its button, then its create action.
		CreateWorldScreenMixin screen = new CreateWorldScreenMixin(Component.literal("Create New World")) {
		};
		// The screen must be shown before the button hook runs, so that the button appears in the
		// frame at 17,219, where the click at 20,220 lands.
		client.gui.setScreen(screen);
		hook(CreateWorldScreen.class, screen, "emoteselect$addLegacyPvpButton");
		assertTrue(frame(game, output).contains("17,219: Legacy PvP: Off"));
		game.run("click 20 220");
		assertTrue(frame(game, output).contains(": Legacy PvP: On"));
		// Runs the create action's hook; after the screen closes, the next tick writes the flag
		// into the new world's treeclient/world.properties.
		hook(CreateWorldScreen.class, screen, "emoteselect$keepLegacyPvpForNewWorld");
		client.gui.setScreen(null);
		game.run("tick");
		Path file = client.getSingleplayerServer().getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("treeclient/world.properties");
		assertTrue(Files.readString(file).contains("treeclient.world.legacy_pvp=true"));
		assertTrue(TreeLegacyPvp.enabled(client.player) && TreeLegacyPvp.enabledClient());
		// On the client only the local player reads the world flag; Alex does not.
		assertFalse(TreeLegacyPvp.enabled(alex));

		// On the server side the world's flag counts for every player: a raised sword blocks hits that have a source.
		ServerLevel level = new ServerLevel(client.getSingleplayerServer());
		alex.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
		// Holding the sword alone is not blocking; using it is.
		assertFalse(TreeLegacyPvp.isLegacySwordBlocking(alex, level));
		alex.startUsingItem(InteractionHand.MAIN_HAND);
		assertTrue(TreeLegacyPvp.isLegacySwordBlocking(alex, level));
		// Damage with an entity source can be blocked, but damage with no source entity cannot.
		assertTrue(TreeLegacyPvp.isLegacyBlockableDamage(new DamageSource(null, new Entity(level))));
		assertFalse(TreeLegacyPvp.isLegacyBlockableDamage(new DamageSource(null, null)));
	}
}
