/*
 * Walks the solo games menu: each click target opens one screen (Tetris, Labyrinth, the "AAA"
 * placeholder, Tree Clicker), and each one returns to the same menu instance by its back button or
 * by a key. The menu is the parent each game is given, which is why assertSame can hold. The menu
 * itself has a null parent, so its own back button leaves no screen open.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoloGamesScreenTest {
	@TempDir
	Path dir;

	@Test
	void menuOpensEachGameAndThePlaceholderAndEachComesBack() {
		Minecraft client = TestGame.start(dir);
		SoloGamesScreen menu = new SoloGamesScreen(null);
		client.gui.setScreen(menu);
		assertTrue(frame(menu).shows("Tetris"));

		click(menu, 100, 80);
		assertInstanceOf(TetrisScreen.class, client.gui.screen());
		click(client.gui.screen(), 130, 25);
		assertSame(menu, client.gui.screen());

		click(menu, 300, 100);
		assertInstanceOf(LabyrinthScreen.class, client.gui.screen());
		// Key 41 leaves Labyrinth, and key 8 leaves both the placeholder and Tree Clicker.
		key(client.gui.screen(), 41);
		assertSame(menu, client.gui.screen());

		click(menu, 120, 180);
		// The placeholder is not a game class, so it is checked only by the texts it draws.
		GameScreens.Frame placeholder = frame(client.gui.screen());
		assertTrue(placeholder.shows("AAA") && placeholder.shows("Coming soon"));
		click(client.gui.screen(), 240, 165);
		assertSame(menu, client.gui.screen());
		click(menu, 120, 180);
		key(client.gui.screen(), 8);
		assertSame(menu, client.gui.screen());

		click(menu, 300, 180);
		assertInstanceOf(TreeClickerScreen.class, client.gui.screen());
		key(client.gui.screen(), 8);
		assertSame(menu, client.gui.screen());

		click(menu, 85, 25);
		assertNull(client.gui.screen());
	}
}
