package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreeUtilityButtonTest {
	@TempDir
	Path dir;

	@Test
	void buttonIsAtLeast42WideRunsOnPrimaryClicksOnlyAndDrawsIconAndBadge() {
		Minecraft client = TestGame.start(dir);
		AtomicInteger runs = new AtomicInteger();
		TreeUtilityButton[] button = new TreeUtilityButton[1];
		Screen screen = new Screen(Component.literal("test")) {
			@Override
			protected void init() {
				button[0] = addRenderableWidget(TreeUtilityButton.text(font, 20, 20, "Go", runs::incrementAndGet).icon("*").badge("beta"));
			}
		};
		client.gui.setScreen(screen);
		click(screen, 61, 37);
		screen.mouseClicked(new MouseButtonEvent(30, 25, 3), false);
		click(screen, 62, 25);
		assertEquals(1, runs.get());
		assertEquals(1, client.getSoundManager().played());

		GameScreens.Frame drawn = frame(screen);
		// Icon, 4 px gap and label are centred as one group; the badge sticks out 4 px past the right edge.
		assertTrue(drawn.texts().contains(new GameScreens.Frame.DrawnText("*", 30, 25, 0xFFFFFFFF)));
		assertTrue(drawn.texts().contains(new GameScreens.Frame.DrawnText("Go", 40, 25, 0xFFFFFFFF)));
		assertTrue(drawn.texts().stream().anyMatch(t -> t.text().equals("beta") && t.x() == 38 && t.y() == 17));
		button[0].active = false;
		click(screen, 30, 25);
		assertEquals(1, runs.get());
	}
}
