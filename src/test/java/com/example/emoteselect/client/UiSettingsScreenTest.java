/*
 * Exercises the editor for mods and HUD widgets. Each test searches for an entry, clicks its
 * switch or actions in the detail pane, follows the screen that opens back to the editor, and
 * checks the stored preferences. The last test reads the visual effects post-effect JSON and its
 * fragment shader from the classpath, then checks that the uniform block members match the
 * declared uniforms in name and order. Every test starts from a fresh TestGame in a temporary
 * folder with the editor already open.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.CrosshairSettingsScreenTest.drag;
import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.stats.Stats;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 480x270: the search box is at (22, 67), list rows from y 99 every 27 px; the detail pane's rows
 * start at (184, 68): section headers 24 px, controls 25 px, 7 px after each section.
 */
class UiSettingsScreenTest {
	@TempDir
	Path dir;
	/**
	 * Both are set anew by open() before each test, and mods is reassigned where a test comes back
	 * to a newly built editor.
	 */
	Minecraft client;
	UiSettingsScreen mods;

	@BeforeEach
	void open() {
		client = TestGame.start(dir);
		mods = new UiSettingsScreen();
		client.gui.setScreen(mods);
	}

	/**
	 * Focuses the search box at 40,75, types the text and presses key 40, so the clicks that
	 * follow act on the filtered list and its selected entry.
	 */
	private void search(String text) {
		click(mods, 40, 75);
		type(mods, text);
		key(mods, 40);
	}

	@Test
	void hudWidgetIsSwitchedColouredAndPlacedThroughItsEditors() {
		search("keystrokes");
		// The detail pane starts at y 68 with a 24 px section header, so the first control, the
		// switch, spans y 92 to 117 and y 100 hits it.
		click(mods, 250, 100);
		assertTrue(EmoteSelectPreferences.isUiWidgetEnabled("keystrokes"));
		click(mods, 250, 230);
		assertFalse(EmoteSelectPreferences.hudTransparent("keystrokes"));
		// y 155 opens the colour editor. Its two clicks pick a colour and confirm, which returns
		// to the same editor instance with 0xFFFF5555 stored.
		click(mods, 250, 155);
		click(client.gui.screen(), 230, 100);
		click(client.gui.screen(), 300, 210);
		assertSame(mods, client.gui.screen());
		assertEquals(0xFFFF5555, EmoteSelectPreferences.hudColor("keystrokes"));

		// Scrolled by 75 px, the layout rows are at y 204 (default position) and 229 (free position).
		mods.mouseScrolled(300, 150, 0, -3);
		click(mods, 250, 235);
		Screen position = assertInstanceOf(KeystrokesPositionScreen.class, client.gui.screen());
		frame(position);
		drag(position, 20, 120, 90);
		position.mouseScrolled(0, 0, 0, 1);
		// Key 8 leaves the position editor with the drag and the one-notch scale kept: 112,82 at
		// 1.1. The screen shown next is a newly built UiSettingsScreen, not mods.
		key(position, 8);
		assertEquals(112, EmoteSelectPreferences.keystrokesX());
		assertEquals(82, EmoteSelectPreferences.keystrokesY());
		assertEquals(1.1F, EmoteSelectPreferences.keystrokesScale(), 1e-4);
		assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
		assertNotSame(mods, client.gui.screen());

		// The keystrokes' own panel resets them and opens the same position editor.
		Screen panel = new HudWidgetSettingsScreen(UiWidget.KEYSTROKES);
		client.gui.setScreen(panel);
		assertTrue(frame(panel).shows("Default position: Top left"));
		// The reset button at 150,205 puts the keystrokes back at x 12.
		click(panel, 150, 205);
		assertEquals(12, EmoteSelectPreferences.keystrokesX());
		click(panel, 150, 177);
		Screen placed = assertInstanceOf(KeystrokesPositionScreen.class, client.gui.screen());

		// Dragged to the bottom edge, the lowest keys stay on screen.
		placed.mouseClicked(new MouseButtonEvent(20, 90, 1), false);
		placed.mouseDragged(new MouseButtonEvent(20, 400, 1), 0, 310);
		assertTrue(frame(placed).fills.stream().allMatch(box -> box.y2() <= 270));
	}

	@Test
	void timerSwitchAsksForADurationStartsTheCountdownAndStopsItOnceRunOut() {
		search("timer");
		// List rows start at y 99 and are 27 px apart, so y 130 falls in the second result row
		// (126 to 153), which is the timer.
		click(mods, 40, 130);
		// Switching the timer on does not enable it at once but opens the duration screen first.
		click(mods, 250, 100);
		Screen duration = assertInstanceOf(TimerDurationScreen.class, client.gui.screen());
		click(duration, 300, 105);
		assertTrue(frame(duration).shows("6:00"));
		// Six steps of -1m from 6:00 end at the shortest timer, one second.
		for (int i = 0; i < 6; i++) click(duration, 160, 105);
		assertTrue(frame(duration).shows("0:01"));
		click(duration, 250, 175);
		assertTrue(EmoteSelectPreferences.isUiWidgetEnabled("timer"));
		// The end time is about one second ahead, with 500 ms allowed for the time the clicks
		// take.
		assertEquals(1_000L, EmoteSelectPreferences.timerEndMillis() - System.currentTimeMillis(), 500L);
		// until polls with an empty step until real time passes the stored end.
		GameScreens.until(() -> EmoteSelectPreferences.timerEndMillis() < System.currentTimeMillis(), () -> { }, () -> "the timer to run out");
		// Back in the Mods editor the timer is still selected: its switch stops it though it has run out.
		mods = assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
		click(mods, 250, 100);
		assertEquals(0L, EmoteSelectPreferences.timerEndMillis());
		assertFalse(EmoteSelectPreferences.isUiWidgetEnabled("timer"));
		assertSame(mods, client.gui.screen());
	}

	@Test
	void statisticsOpenFromTheActionsAndAreSearchable() {
		// The ClientPacketListener keeps what is sent, so the test can check the stats request
		// made when the statistics screen opens.
		ClientPacketListener connection = new ClientPacketListener();
		client.setConnection(connection);
		client.player.getStats().setValue(Stats.CUSTOM.get(Stats.DEATHS), 3);
		client.player.getStats().setValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM), 12345);
		search("statistics");
		// A feature entry has only its switch and the actions.
		assertFalse(frame(mods).shows("Layout"));
		click(mods, 250, 155);
		Screen stats = assertInstanceOf(ClientStatisticsScreen.class, client.gui.screen());
		assertEquals(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.REQUEST_STATS), connection.sent.getFirst());
		GameScreens.Frame all = frame(stats);
		// 12345 cm of walking is shown as 123m, whole metres with the rest dropped.
		assertTrue(all.shows("Deaths: 3") && all.shows("Walked: 123m") && all.shows("1/22"));
		click(stats, 130, 75);
		type(stats, "walk");
		GameScreens.Frame found = frame(stats);
		assertTrue(found.shows("Walked: 123m") && !found.shows("Deaths: 3"));
		// Two key 41 presses are needed to get from the searched statistics screen back to the
		// editor.
		key(stats, 41);
		key(stats, 41);
		assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
	}

	@Test
	void treeMusicHasNoLayoutSection() {
		search("tree music");
		GameScreens.Frame pane = frame(mods);
		assertTrue(pane.shows("Actions") && !pane.shows("Layout") && !pane.shows("Appearance"));
		click(mods, 250, 155);
		assertInstanceOf(TreeMusicScreen.class, client.gui.screen());
	}

	@Test
	void locatorBarIsDraggedFromItsDefaultPlaceAndReset() {
		search("locator bar");
		// y 180 is the layout row that opens the locator bar's position editor.
		click(mods, 250, 180);
		Screen position = assertInstanceOf(LocatorBarPositionScreen.class, client.gui.screen());
		frame(position);
		drag(position, 200, 150, 20);
		frame(position);
		key(position, 8);
		// After the drag and key 8 the bar is stored at 83,5, and the locator bar's own settings
		// screen opens, not the editor.
		assertEquals(83, EmoteSelectPreferences.hudX("locator_bar", -1));
		assertEquals(5, EmoteSelectPreferences.hudY("locator_bar", -1));

		Screen settings = assertInstanceOf(LocatorBarSettingsScreen.class, client.gui.screen());
		click(settings, 150, 130);
		assertTrue(EmoteSelectPreferences.isUiWidgetEnabled("locator_bar"));
		click(settings, 150, 104);
		assertTrue(frame(settings).shows("Display: Players"));
		// The button at 150,182 removes the stored layout altogether instead of writing a default
		// position.
		click(settings, 150, 182);
		assertFalse(EmoteSelectPreferences.hasHudLayout("locator_bar"));
		key(settings, 41);
		assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
	}

	@Test
	void colourSaturationPassReadsTheImageWithTheBlockItsMixinWritesAndItsChainEndsInIt() throws IOException {
		// Passes run in order: the first reads minecraft:main and the last writes it, so the chain
		// starts and ends on the main target.
		JsonObject effect = JsonParser.parseString(resource("assets/emoteselect/post_effect/visual_effects.json")).getAsJsonObject();
		JsonArray passes = effect.getAsJsonArray("passes");
		JsonObject pass = passes.get(0).getAsJsonObject();
		assertEquals("minecraft:main", pass.getAsJsonArray("inputs").get(0).getAsJsonObject().get("target").getAsString());
		assertEquals("minecraft:main", passes.get(passes.size() - 1).getAsJsonObject().get("output").getAsString());
		List<String> declared = new ArrayList<>();
		// Collects the uniform names the pass declares for ColorAdjustConfig, in JSON order.
		pass.getAsJsonObject("uniforms").getAsJsonArray("ColorAdjustConfig").forEach(value -> declared.add(value.getAsJsonObject().get("name").getAsString()));
		// fragment_shader has the form namespace:path, which maps to
		// assets/namespace/shaders/path.fsh.
		String[] shader = pass.get("fragment_shader").getAsString().split(":");
		// The group takes the text between the block's braces, and [^}]* stops at the first
		// closing brace.
		Matcher block = Pattern.compile("uniform ColorAdjustConfig \\{([^}]*)}").matcher(resource("assets/" + shader[0] + "/shaders/" + shader[1] + ".fsh"));
		assertTrue(block.find());
		// PostPassVisualUniformMixin writes four std140 floats in this order.
		List<String> members = Pattern.compile("float (\\w+);").matcher(block.group(1)).results().map(member -> member.group(1)).toList();
		assertEquals(List.of("Hue", "Saturation", "Brightness", "Contrast"), members);
		// Order counts as well as names, because the floats are written by position.
		assertEquals(members, declared);
	}

	/**
	 * Reads a classpath resource as UTF-8 text, and the leading slash makes the path start at the
	 * classpath root.
	 */
	private static String resource(String path) throws IOException {
		try (InputStream in = UiSettingsScreenTest.class.getResourceAsStream("/" + path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
