/*
 * Opens each feature screen the way a user would: search the Mods editor, then press the entry's
 * Actions button. Each test then clicks fixed spots and checks the preferences and the screen
 * shown. Every test starts a new game with the Mods editor open, so state from one test does not
 * carry into another. The last two tests open editors directly, showing that they work without an
 * opener and still fall back to the Mods editor.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.server.IntegratedServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The feature screens the Mods editor opens from its Actions button (y 155 for an entry without other sections), and the editors with no opener. */
class SettingsFeatureScreensTest {
	@TempDir
	Path dir;
	Minecraft client;
	UiSettingsScreen mods;

	@BeforeEach
	void open() {
		client = TestGame.start(dir);
		mods = new UiSettingsScreen();
		client.gui.setScreen(mods);
	}

	/**
	 * Clicks the search field and types name so the wanted entry comes first, then presses
	 * Actions; returns whichever screen that opened.
	 */
	private Screen feature(String name) {
		click(mods, 40, 75);
		type(mods, name);
		click(mods, 250, 155);
		return client.gui.screen();
	}

	@Test
	void betterEmotesSetVisibilityAndCaptureTheCancelInput() {
		Screen screen = assertInstanceOf(BetterEmotesScreen.class, feature("better emotes"));
		// Turns on friends-only emote visibility.
		click(screen, 150, 110);
		assertTrue(EmoteSelectPreferences.friendsOnlyEmotes());
		// Starts capturing the cancel input; the next key or mouse button is taken.
		click(screen, 150, 140);
		assertTrue(frame(screen).shows("Press a key or mouse button..."));
		// A key is stored and shown by its number.
		key(screen, 21);
		assertTrue(frame(screen).shows("Cancel emote: Key 21"));
		click(screen, 150, 140);
		// A mouse button is stored as mouse: followed by its number.
		screen.mouseClicked(new MouseButtonEvent(10, 10, 3), false);
		assertEquals("mouse:3", EmoteSelectPreferences.cancelEmoteInput());
		click(screen, 150, 140);
		// This key during capture cancels it: the screen stays open and the earlier input is kept.
		key(screen, 41);
		assertSame(screen, client.gui.screen());
		assertEquals("mouse:3", EmoteSelectPreferences.cancelEmoteInput());
		click(screen, 150, 170);
		assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
	}

	@Test
	void areasAreAddedAtThePlayerAndDeleted() {
		IntegratedServer world = new IntegratedServer(dir.resolve("game/saves/First"));
		client.setSingleplayerServer(world);
		// Stored coordinates are floored: 10.5 gives 10 and -3.5 gives -4.
		client.player.setPos(10.5, 70, -3.5);
		Screen screen = assertInstanceOf(TreeAreasScreen.class, feature("tree areas"));
		click(screen, 120, 75);
		type(screen, "Base");
		click(screen, 300, 75);
		// The scope is copied from the stored value, so only the other fields are checked.
		assertEquals(List.of(new EmoteSelectPreferences.Waypoint("Base", 0x65C7FF, "minecraft:overworld", 10, 70, -4, false, EmoteSelectPreferences.waypoints().getFirst().scope())),
			EmoteSelectPreferences.waypoints());
		assertTrue(frame(screen).shows("10 70 -4"));
		// Another singleplayer world has areas of its own.
		client.setSingleplayerServer(new IntegratedServer(dir.resolve("game/saves/Second")));
		assertTrue(EmoteSelectPreferences.waypoints().isEmpty());
		// Back in the first world its area is listed again, so the delete below has something to
		// remove.
		client.setSingleplayerServer(world);
		click(screen, 355, 100);
		assertTrue(EmoteSelectPreferences.waypoints().isEmpty());
		click(screen, 110, 212);
		assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
	}

	@Test
	void deathMessageIsSavedAndReset() {
		// The search text "death" is enough to find the entry.
		Screen screen = assertInstanceOf(CustomDeathMessageScreen.class, feature("death"));
		click(screen, 120, 125);
		type(screen, "oops");
		// Saving returns to the Mods editor and stores the template under "default".
		click(screen, 300, 170);
		assertSame(mods, client.gui.screen());
		assertEquals("oops", EmoteSelectPreferences.customDeathMessageTemplate("default"));
		click(mods, 250, 155);
		assertTrue(frame(client.gui.screen()).shows("oops"));
		// Reset leaves an empty template.
		click(client.gui.screen(), 200, 170);
		assertEquals("", EmoteSelectPreferences.customDeathMessageTemplate("default"));
	}

	@Test
	void infoPageWithoutOpenerTogglesAndWraps() {
		// The body wraps at 282 px (47 characters) with 13 px lines.
		Screen info = new UtilityInfoScreen(UiWidget.FPS, "widget.fps", "clicker.desc.tree_power", "fps");
		client.gui.setScreen(info);
		// Body lines are the texts at x 99 from y 107 down.
		List<String> body = frame(info).texts().stream().filter(t -> t.x() == 99 && t.y() >= 107).map(GuiGraphicsExtractor.DrawnText::text).toList();
		assertEquals(List.of("Ability: 5x clicks, 3x automatic production, a", "longer combo window and more luck for 20 s.", "Cooldown 5 min."), body);
		click(info, 310, 65);
		// The toggle turns the fps widget on.
		assertTrue(EmoteSelectPreferences.isUiWidgetEnabled("fps"));
		// Even with no opener, back lands on the Mods editor.
		click(info, 300, 198);
		assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
	}

	@Test
	void positionEditorShowsTheMusicSampleAmongTheOtherHuds() {
		// With fps on, its sample is shown next to the music one.
		EmoteSelectPreferences.toggleUiWidget("fps");
		Screen position = new HudWidgetPositionScreen(UiWidget.MUSIC_NOW_PLAYING);
		client.gui.setScreen(position);
		GameScreens.Frame shown = frame(position);
		assertTrue(shown.shows("Nothing playing") && shown.shows("FPS: 60"));
		click(position, 460, 15);
		// The click at (460, 15) sets the music widget's x to 8 and returns to the Mods editor.
		assertEquals(8, EmoteSelectPreferences.hudX("music_now_playing", -1));
		assertInstanceOf(UiSettingsScreen.class, client.gui.screen());
	}
}
