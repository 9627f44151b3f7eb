/*
 * Checks the crosshair maker screen by clicking and dragging at fixed coordinates and reading the
 * stored values back from EmoteSelectPreferences. It also covers the colour picker the screen
 * opens and the two footer buttons: one restores the defaults and the other goes back.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 480x270: the settings column starts at (204, 76), rows 24 px apart; slider tracks run x 308..388; the footer is at y 232. */
class CrosshairSettingsScreenTest {
	@TempDir
	Path dir;

	/**
	 * Sends a press, one drag to x2 with the delta x2 - x1, then a release, all on the same row y,
	 * so a slider sees a full press-drag-release gesture.
	 */
	static void drag(Screen screen, double x1, double x2, double y) {
		screen.mouseClicked(new MouseButtonEvent(x1, y, 1), false);
		screen.mouseDragged(new MouseButtonEvent(x2, y, 1), x2 - x1, 0);
		screen.mouseReleased(new MouseButtonEvent(x2, y, 1));
	}

	@Test
	void makerWritesEachControlPicksColoursAndPreviewsTheTargetLook() {
		Minecraft client = TestGame.start(dir);
		Screen parent = new ClientSettingsScreen();
		CrosshairSettingsScreen maker = new CrosshairSettingsScreen(parent);
		client.gui.setScreen(maker);

		click(maker, 250, 85);
		assertTrue(EmoteSelectPreferences.treeCrosshairEnabled());
		// Thickness dragged past the track end: the highest value the crosshair draws, with the knob at the end.
		drag(maker, 320, 470, 190);
		// The drag ends at 470, far past the track end at 388, yet the stored value stops at the
		// top of its range.
		assertEquals(8, EmoteSelectPreferences.treeCrosshairThickness());
		assertTrue(frame(maker).fills.contains(new GameScreens.Box(384, 190, 393, 203, 0xFFFFD166)));
		drag(maker, 320, 308, 214);
		// Ending exactly on the track start at 308 gives a width of 2.
		assertEquals(2, EmoteSelectPreferences.treeCrosshairWidth());

		// Colour: a palette swatch, then green dragged to 0; Done stores it with full alpha.
		click(maker, 250, 110);
		ColorPickerScreen picker = assertInstanceOf(ColorPickerScreen.class, client.gui.screen());
		click(picker, 230, 100);
		drag(picker, 150, 100, 160);
		assertTrue(frame(picker).shows("#FF0055"));
		click(picker, 300, 210);
		assertSame(maker, client.gui.screen());
		assertEquals(0xFFFF0055, EmoteSelectPreferences.treeCrosshairColor());
		click(maker, 250, 110);
		// Picking another swatch and then leaving with key 41 instead of Done keeps the colour
		// stored earlier.
		click(client.gui.screen(), 300, 100);
		key(client.gui.screen(), 41);
		assertSame(maker, client.gui.screen());
		assertEquals(0xFFFF0055, EmoteSelectPreferences.treeCrosshairColor());

		// Scrolled to the end, the entity-target toggle sits at y 160; back at the top, the preview shows the target look.
		maker.mouseScrolled(250, 150, 0, -20);
		click(maker, 250, 165);
		assertTrue(EmoteSelectPreferences.treeCrosshairEntityTargetColor());
		maker.mouseScrolled(250, 150, 0, 20);
		// Before the preview is switched, no fill has pure red in its low 24 bits; afterwards at
		// least one has, which is how the target look is detected.
		assertFalse(frame(maker).fills.stream().anyMatch(b -> (b.color() & 0xFFFFFF) == 0xFF0000));
		click(maker, 250, 130);
		GameScreens.Frame target = frame(maker);
		assertTrue(target.shows("On a target"));
		assertTrue(target.fills.stream().anyMatch(b -> (b.color() & 0xFFFFFF) == 0xFF0000));

		// The left footer button restores the defaults checked below.
		click(maker, 60, 240);
		assertEquals(2, EmoteSelectPreferences.treeCrosshairThickness());
		assertEquals(0xFFFFFFFF, EmoteSelectPreferences.treeCrosshairColor());
		assertFalse(EmoteSelectPreferences.treeCrosshairEntityTargetColor());
		// The right footer button returns to the parent passed to the constructor.
		click(maker, 350, 240);
		assertSame(parent, client.gui.screen());
	}
}
