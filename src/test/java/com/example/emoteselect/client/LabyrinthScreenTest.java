/*
 * Plays the labyrinth screen through key presses and reads its state back from recorded frames:
 * the timer text, the player's fill and the fills of the maze cells. solve rebuilds the visible
 * part of the maze at each step, runs a breadth-first search from the exit and moves one cell
 * toward it, so it works on whatever maze was generated. Each test gets a new game and a fresh
 * screen whose parent is the menu, which the exit paths must return to.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 480x270: difficulty buttons at (48, 80 + 32 i), 384x20; overlay buttons from x 174. */
class LabyrinthScreenTest {
	private static final int WALL = 0xFF090D15;
	/**
	 * Fill colours of maze cells; only WALL blocks movement, and the others are read as open.
	 */
	private static final List<Integer> CELLS = List.of(0xFF172234, WALL, 0xFF245A3B, 0xFF72592A);
	/**
	 * Each entry is dx, dy and the key code pressed to make that move.
	 */
	private static final int[][] STEPS = {{1, 0, 7}, {-1, 0, 80}, {0, 1, 22}, {0, -1, 82}};

	@TempDir
	Path dir;
	Minecraft client;
	LabyrinthScreen maze;
	final SoloGamesScreen menu = new SoloGamesScreen(null);

	@BeforeEach
	void open() {
		client = TestGame.start(dir);
		maze = new LabyrinthScreen(menu);
		client.gui.setScreen(maze);
	}

	private static long time(GameScreens.Frame f) {
		// Reads the time as minutes, seconds and a millisecond part: "1:02.345" gives 60000 + 2000
		// + 345 = 62345 ms.
		String[] t = f.after("Time: ").split("[:.]");
		return Long.parseLong(t[0]) * 60000 + Long.parseLong(t[1]) * 1000 + Long.parseLong(t[2]);
	}

	private static GameScreens.Box player(GameScreens.Frame f) {
		// The first fill in the player's colour; fails if the player is not drawn.
		return f.fills.stream().filter(b -> b.color() == 0xFF75F0A6).findFirst().orElseThrow();
	}

	/** Walks to the exit reading the visible maze from each frame (unknown cells count as open); returns the finish frame. */
	private GameScreens.Frame solve(int size) {
		// 0 means unseen, 1 seen and open, 2 wall; the map is kept across steps so cells already
		// seen stay known.
		int[][] map = new int[size][size];
		int x = 1;
		int y = 1;
		// The screen shows at most 21 cells a side, centred on the player and clamped to the maze.
		// For size 31 and x 20, sx = min(31 - 21, 20 - 10) = 10.
		int visible = Math.min(size, 21);
		for (int step = 0; step < 5000; step++) {
			GameScreens.Frame f = frame(maze);
			if (f.shows("Finished!")) {
				return f;
			}
			int sx = Math.max(0, Math.min(size - visible, x - visible / 2));
			int sy = Math.max(0, Math.min(size - visible, y - visible / 2));
			List<GameScreens.Box> cells = f.fills.stream().filter(b -> CELLS.contains(b.color())).toList();
			// The first cell gives the grid's origin and the cell size.
			int ox = cells.get(0).x1();
			int oy = cells.get(0).y1();
			int cell = cells.get(0).x2() - ox;
			cells.forEach(b -> map[sy + (b.y1() - oy) / cell][sx + (b.x1() - ox) / cell] = b.color() == WALL ? 2 : 1);
			// The player's fill sits 2 px inside its cell; these checks keep the tracked x and y
			// in step with the screen.
			assertEquals(x - sx, (player(f).x1() - 2 - ox) / cell);
			assertEquals(y - sy, (player(f).y1() - 2 - oy) / cell);
			int[][] dist = new int[size][size];
			Arrays.stream(dist).forEach(row -> Arrays.fill(row, -1));
			// Distances run outward from the exit at (size - 2, size - 2), so each move goes to a
			// neighbour one step closer.
			dist[size - 2][size - 2] = 0;
			ArrayDeque<int[]> queue = new ArrayDeque<>(List.of(new int[] {size - 2, size - 2}));
			while (!queue.isEmpty()) {
				int[] at = queue.poll();
				for (int[] s : STEPS) {
					int nx = at[0] + s[0];
					int ny = at[1] + s[1];
					// Unseen cells count as passable here, so a route may pass through cells not
					// yet shown.
					if (nx >= 0 && ny >= 0 && nx < size && ny < size && map[ny][nx] != 2 && dist[ny][nx] < 0) {
						dist[ny][nx] = dist[at[1]][at[0]] + 1;
						queue.add(new int[] {nx, ny});
					}
				}
			}
			for (int[] s : STEPS) {
				// Only a cell seen as open is entered; if no neighbour qualifies, the loop renders
				// again without moving.
				if (dist[y + s[1]][x + s[0]] == dist[y][x] - 1 && map[y + s[1]][x + s[0]] == 1) {
					key(maze, s[2]);
					x += s[0];
					y += s[1];
					break;
				}
			}
		}
		// The 5000-step cap makes a stuck walk fail instead of hanging.
		return fail("exit not reached");
	}

	@Test
	void aMazeIsPlayedToTheExitAndItsBestTimeKept() throws Exception {
		click(maze, 240, 102);
		assertTrue(frame(maze).shows("Medium"));
		// Starts a game from the first difficulty button, which spans y 80 to 100.
		click(maze, 240, 90);
		long best = Long.MAX_VALUE;
		for (int run = 0; run < 2; run++) {
			GameScreens.Frame f = solve(15);
			long time = time(f);
			// The first run always sets a best; a later run shows the message only if it is
			// strictly faster.
			assertEquals(time < best, f.shows("New best time!"));
			best = Math.min(best, time);
			// After the first run, y 158 plays again; after the second, y 210 leaves for the menu.
			click(maze, 230, run == 0 ? 158 : 210);
		}
		assertSame(menu, client.gui.screen());
		String saved = Files.readString(TreeUserStorage.other("solo-games.json"));
		// The best time is stored in milliseconds under labyrinthBestEasy.
		assertTrue(saved.contains("\"labyrinthBestEasy\": " + best), saved);
	}

	@Test
	void wallsBlockAndPauseFreezesTheTimerAndOffersContinueRestartAndDifficulty() throws Exception {
		click(maze, 240, 90);
		GameScreens.Box start = player(frame(maze));
		// Both moves are blocked by walls around the start, so the player box must stay the same.
		key(maze, 4);
		key(maze, 26);
		assertEquals(start, player(frame(maze)));
		// The step does nothing because the timer runs on its own; only frames are taken.
		until(() -> time(frame(maze)) >= 200, () -> {
		}, () -> "200 ms played");
		// Key 41 pauses the game here.
		key(maze, 41);
		GameScreens.Frame f = frame(maze);
		long frozen = time(f);
		assertTrue(f.shows("Paused") && frozen >= 200);
		long pausedAt = System.currentTimeMillis();
		until(() -> System.currentTimeMillis() >= pausedAt + 150, () -> {
		}, () -> "150 ms paused");
		// Moves sent while paused change neither the timer nor the position.
		key(maze, 7);
		key(maze, 22);
		f = frame(maze);
		assertEquals(frozen, time(f));
		assertEquals(start, player(f));
		key(maze, 41);
		long resumed = time(frame(maze));
		// The 150 ms spent paused is not counted: the timer resumes from where it stopped.
		assertTrue(resumed >= frozen && resumed < frozen + 150, resumed + " after " + frozen);

		key(maze, 41);
		// The overlay button at y 120 continues the game.
		click(maze, 230, 120);
		assertFalse(frame(maze).shows("Paused"));
		key(maze, 41);
		// The button at y 146 restarts, so the timer starts over below the frozen time.
		click(maze, 230, 146);
		f = frame(maze);
		assertTrue(!f.shows("Paused") && time(f) < frozen);
		key(maze, 41);
		// The button at y 172 leads to the difficulty choice, where Hard is shown.
		click(maze, 230, 172);
		assertTrue(frame(maze).shows("Hard"));
		key(maze, 41);
		assertSame(menu, client.gui.screen());
		// No run was finished, so no best-time file is written.
		assertFalse(Files.exists(TreeUserStorage.other("solo-games.json")));
	}
}
