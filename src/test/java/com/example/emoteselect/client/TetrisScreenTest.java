/*
 * Plays TetrisScreen by key codes and reads its state back from the filled rectangles of a drawn
 * frame. 7×7 fills left of x 224 belong to the board and the falling piece, and those at x 224 or
 * more belong to the next and hold boxes. Each test opens the game over a SoloGamesScreen parent
 * in a fresh folder, so no high score is saved in solo-games.json at the start.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 480x270: the 10x20 board has 9 px cells from (133, 62); the next box piece starts at (255, 96), the hold one at (255, 166). */
class TetrisScreenTest {
	@TempDir
	Path dir;
	Minecraft client;
	TetrisScreen tetris;
	final SoloGamesScreen menu = new SoloGamesScreen(null);

	@BeforeEach
	void open() {
		client = TestGame.start(dir);
		tetris = new TetrisScreen(menu);
		client.gui.setScreen(tetris);
	}

	/** Board cells (row * 10 + column) drawn in full colour: the first 200 cells are the board, later ones the falling piece. */
	private static Set<Integer> cells(GameScreens.Frame f, boolean piece) {
		// Depends on the board's 200 cells being drawn before the piece, with full alpha marking
		// filled ones; a fill at (161, 72) maps back to row (72 − 63) / 9 = 1, column (161 − 134)
		// / 9 = 3, cell 13.
		List<GameScreens.Box> all = f.fills.stream().filter(b -> b.x2() - b.x1() == 7 && b.y2() - b.y1() == 7 && b.x1() < 224).toList();
		return (piece ? all.subList(200, all.size()) : all.subList(0, 200)).stream().filter(b -> b.color() >>> 24 == 0xFF)
			.map(b -> (b.y1() - 63) / 9 * 10 + (b.x1() - 134) / 9).collect(Collectors.toSet());
	}

	private static int color(GameScreens.Frame f, int top) {
		// Takes the first cell of the box whose top lies in the 34 px band starting at top: 96 for
		// the next box, 166 for hold.
		return f.fills.stream().filter(b -> b.x2() - b.x1() == 7 && b.x1() >= 224 && b.y1() >= top && b.y1() < top + 34).findFirst().orElseThrow().color();
	}

	private static int pieceColor(GameScreens.Frame f) {
		List<GameScreens.Box> all = f.fills.stream().filter(b -> b.x2() - b.x1() == 7 && b.x1() < 224).toList();
		// The last board-area fill is a cell of the falling piece, because the piece is drawn
		// after the board.
		return all.get(all.size() - 1).color();
	}

	@Test
	void movesRotatesDropsAndHoldsAndKeepsTheScoreWhenReplaced() throws Exception {
		// This key adds 1 to the score and moves the piece down one row.
		key(tetris, 22);
		GameScreens.Frame f = frame(tetris);
		assertTrue(f.shows("Score: 1"));
		// The stats column ends within the panel, which spans y 10 to 260.
		assertTrue(f.texts().stream().filter(t -> t.text().startsWith("Best score: ")).findFirst().orElseThrow().y() + 9 <= 260);
		Set<Integer> start = cells(f, true);
		assertEquals(4, start.size());
		// Key 4 shifts every piece cell one column left (index − 1), and key 79 moves it back.
		key(tetris, 4);
		assertEquals(start.stream().map(c -> c - 1).collect(Collectors.toSet()), cells(frame(tetris), true));
		key(tetris, 79);
		assertEquals(start, cells(frame(tetris), true));
		key(tetris, 26);
		// Key 26 leaves the cells unchanged only for the piece drawn in that one colour, so the
		// check holds for whichever piece spawned.
		assertEquals(pieceColor(f) == 0xFFFFD166, cells(frame(tetris), true).equals(start));
		// Taken together, these three keys bring the piece back to its starting cells.
		key(tetris, 82);
		key(tetris, 21);
		key(tetris, 26);
		assertEquals(start, cells(frame(tetris), true));

		int next = color(f, 96);
		// Key 44 drops the piece 18 rows (each cell index + 180) and adds 2 per row, from 1 to 37;
		// the next piece then becomes the falling one.
		key(tetris, 44);
		f = frame(tetris);
		assertTrue(f.shows("Score: 37"));
		assertEquals(start.stream().map(c -> c + 180).collect(Collectors.toSet()), cells(f, false));
		assertEquals(next, pieceColor(f));

		int current = pieceColor(f);
		next = color(f, 96);
		// With nothing held, the hold box draws "-".
		assertTrue(f.shows("-"));
		key(tetris, 225);
		key(tetris, 229);
		f = frame(tetris);
		// After these two keys the old piece sits in hold and the previous next piece is falling.
		assertEquals(current, color(f, 166));
		assertEquals(next, pieceColor(f));
		assertFalse(f.shows("-"));

		client.gui.setScreen(null);
		// Closing the screen saves 37 as the high score.
		assertTrue(Files.readString(TreeUserStorage.other("solo-games.json")).contains("\"tetrisHighScore\": 37"));
	}

	@Test
	void pauseHoldsTheGameAndItsButtonsContinueRestartAndLeave() {
		key(tetris, 41);
		GameScreens.Frame f = frame(tetris);
		assertTrue(f.shows("Paused"));
		key(tetris, 4);
		key(tetris, 44);
		// While paused, the move and drop keys leave the piece where it was.
		assertEquals(cells(f, true), cells(frame(tetris), true));
		key(tetris, 41);
		assertFalse(frame(tetris).shows("Paused"));

		key(tetris, 41);
		click(tetris, 230, 135);
		// After Continue, a drop from spawn covers 19 rows at 2 each, scoring 38; the first test's
		// drop scored 36 because its first key had already moved the piece one row.
		key(tetris, 44);
		f = frame(tetris);
		assertTrue(f.shows("Score: 38") && !f.shows("Paused"));

		key(tetris, 41);
		// Restart clears the board and the score and leaves the game unpaused.
		click(tetris, 230, 161);
		f = frame(tetris);
		assertTrue(f.shows("Score: 0") && cells(f, false).isEmpty() && !f.shows("Paused"));

		key(tetris, 44);
		key(tetris, 41);
		click(tetris, 230, 187);
		assertSame(menu, client.gui.screen());
		// The leave button returns to the menu instance, with the high score at 38.
		assertEquals(38, TreeSoloGameSave.tetrisHighScore());
	}

	@Test
	void gameOverSavesTheHighScoreWhichIsShownAfterARestart() throws Exception {
		// Drops pieces, at most 60 times, until the frame shows Game over.
		for (int i = 0; i < 60 && !frame(tetris).shows("Game over"); i++) {
			key(tetris, 44);
		}
		GameScreens.Frame f = frame(tetris);
		assertTrue(f.shows("Game over"));
		String score = f.after("Score: ");
		key(tetris, 44);
		// After game over a drop changes nothing.
		assertEquals(score, frame(tetris).after("Score: "));
		assertTrue(Files.readString(TreeUserStorage.other("solo-games.json")).contains("\"tetrisHighScore\": " + score));

		// This button starts a new game at 0 and shows the saved best.
		click(tetris, 240, 170);
		f = frame(tetris);
		assertTrue(f.shows("Score: 0") && f.shows("Best score: " + score) && !f.shows("Game over"));

		// A restart on the same folder reads the saved best back, while TestGame.start, which
		// picks a new player UUID, shows a best of 0.
		client = GameScreens.restart(dir, client);
		client.gui.setScreen(new TetrisScreen(menu));
		assertTrue(frame(client.gui.screen()).shows("Best score: " + score));
		client = TestGame.start(dir);
		client.gui.setScreen(new TetrisScreen(menu));
		assertTrue(frame(client.gui.screen()).shows("Best score: 0"));
		key(client.gui.screen(), 41);
		// Pausing twice resumes the game.
		key(client.gui.screen(), 41);
		assertFalse(frame(client.gui.screen()).shows("Paused"));
	}
}
