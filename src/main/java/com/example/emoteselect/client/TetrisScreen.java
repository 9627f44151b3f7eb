/*
 * Runs a falling-block puzzle game inside a client screen. It keeps a 10x20 grid of color indexes,
 * one falling piece, a next piece drawn from a shuffled bag, and an optional held piece. Each
 * frame the render callback advances gravity while playing, then draws the panel, board, sidebar
 * and any pause or game-over overlay, so game time moves only while the screen is drawn. Key and
 * mouse handlers move the piece or change the state, and every move is checked by valid against
 * the cells that cells produces. The score is passed to TreeSoloGameSave on game over, when
 * closing to the parent and when the screen is removed.
 */
package com.example.emoteselect.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TetrisScreen extends Screen {
    private static final int BOARD_W = 10;
    private static final int BOARD_H = 20;
    /**
     * Seven shapes of four {x, y} blocks each, set in a small local grid. The shape index is the
     * piece type, and COLORS uses the same index. The board stores type + 1 so that 0 can mean an
     * empty cell.
     */
    private static final int[][][] SHAPES = {
            {{0,1},{1,1},{2,1},{3,1}}, {{1,0},{2,0},{1,1},{2,1}},
            {{1,0},{0,1},{1,1},{2,1}}, {{1,0},{2,0},{0,1},{1,1}},
            {{0,0},{1,0},{1,1},{2,1}}, {{0,0},{0,1},{1,1},{2,1}},
            {{2,0},{0,1},{1,1},{2,1}}
    };
    private static final int[] COLORS = {0xFF65C7FF, 0xFFFFD166, 0xFFB388FF, 0xFF75F0A6, 0xFFFF6673, 0xFF8EA2FF, 0xFFFF9F43};

    /**
     * READY is only the initial field value, because the constructor calls startGame, which
     * switches to PLAYING straight away.
     */
    private enum State { READY, PLAYING, PAUSED, GAME_OVER }

    private final Screen parent;
    /**
     * Indexed board[y][x] with row 0 at the top. A value of 0 is empty, and 1 to 7 is the piece
     * type plus one of a locked cell.
     */
    private final int[][] board = new int[BOARD_H][BOARD_W];
    /**
     * Holds the types left in the current shuffled set, and drawPieceType refills it once it is
     * empty.
     */
    private final Queue<Integer> bag = new ArrayDeque<>();
    private final Random random = new Random();
    private State state = State.READY;
    private Piece current;
    private int next;
    /**
     * -1 means nothing is held. holdUsed blocks a second hold until the next spawn clears it.
     */
    private int hold = -1;
    private boolean holdUsed;
    private int score;
    private int lines;
    private int level = 1;
    /**
     * Time of the last gravity step. It is reset on start and on resume, so time spent paused does
     * not cause an instant drop.
     */
    private long lastFallMillis;
    /**
     * clearFlashUntil and scorePopUntil are wall-clock deadlines in milliseconds. The draw code
     * compares them with the current time to show the flash and the "+points" label.
     */
    private long clearFlashUntil;
    private int scorePop;
    private long scorePopUntil;

    public TetrisScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("games.tetris")));
        this.parent = parent;
        startGame();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(graphics);
        // Gravity runs from the render callback, so the fall rate follows wall-clock time rather
        // than frame count, and nothing falls while no frames are drawn.
        if (state == State.PLAYING) {
            updateGame();
        }
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        Layout l = layout();
        // Draws a shadow offset by 5,6 behind the panel, then the gradient panel, then a 42-pixel
        // header whose last two rows form an accent line.
        graphics.fill(l.x + 5, l.y + 6, l.x + l.w + 5, l.y + l.h + 6, 0x99000000);
        graphics.fillGradient(l.x, l.y, l.x + l.w, l.y + l.h, theme.panelTop(), theme.panelBottom());
        graphics.outline(l.x, l.y, l.w, l.h, theme.accent());
        graphics.fill(l.x, l.y, l.x + l.w, l.y + 42, 0xEE1A2438);
        graphics.fill(l.x, l.y + 40, l.x + l.w, l.y + 42, theme.accent());
        // The "<" glyph sits inside the 18x24 area that mouseClicked treats as the back control.
        graphics.text(this.font, "<", l.x + 12, l.y + 12, theme.accent());
        graphics.text(this.font, ClientTranslations.get("games.tetris"), l.x + 30, l.y + 10, 0xFFFFFFFF);
        graphics.text(this.font, ClientTranslations.get("solo.score") + ": " + score, l.x + 30, l.y + 27, 0xFF9AA8C7);

        drawBoard(graphics, l, theme);
        drawSidebar(graphics, l, mouseX, mouseY, theme);
        // Overlays are drawn last so that they cover the board and sidebar.
        if (state == State.PAUSED) {
            drawPauseOverlay(graphics, l, mouseX, mouseY, theme);
        } else if (state == State.GAME_OVER) {
            drawGameOverOverlay(graphics, l, mouseX, mouseY, theme);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While paused, every key is consumed. Only key 41 resumes, and it restarts the fall
        // timer.
        if (state == State.PAUSED) {
            if (key == 41) {
                state = State.PLAYING;
                lastFallMillis = System.currentTimeMillis();
                return true;
            }
            return true;
        }
        // After game over, key 41 returns to the parent screen and every other key is swallowed.
        if (state == State.GAME_OVER) {
            if (key == 41) {
                closeToParent();
                return true;
            }
            return true;
        }
        // Because the paused and game-over cases return above, key 41 reaching this point always
        // pauses a running game.
        if (key == 41) {
            state = State.PAUSED;
            return true;
        }
        if (state != State.PLAYING) return true;
        if (key == 4 || key == 80) { move(-1, 0); return true; }
        if (key == 7 || key == 79) { move(1, 0); return true; }
        // Soft drop earns one point only when the piece actually moved down a row.
        if (key == 22 || key == 81) { if (move(0, 1)) score += 1; return true; }
        if (key == 26 || key == 82 || key == 21) { rotate(); return true; }
        if (key == 44) { hardDrop(); return true; }
        if (key == 225 || key == 229) { hold(); return true; }
        // Keys that match no action fall through to the base screen handling.
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // Only button 1 is handled here, and every button-1 click is consumed, even on empty
        // space.
        if (event.button() != 1) return super.mouseClicked(event, repeated);
        Layout l = layout();
        // The back area is tested before the overlay buttons, so it works in every state.
        if (inside(event.x(), event.y(), l.x + 8, l.y + 8, 18, 24)) {
            closeToParent();
            return true;
        }
        if (state == State.PAUSED) {
            // These rectangles must match the ones the overlay draw methods use (offsets 52, 78
            // and 104 at width 112, and 88 and 114 at width 120). Moving a button means changing
            // both places.
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 52, 112, 20)) { state = State.PLAYING; lastFallMillis = System.currentTimeMillis(); return true; }
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 78, 112, 20)) { startGame(); return true; }
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 104, 112, 20)) { closeToParent(); return true; }
        } else if (state == State.GAME_OVER) {
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 88, 120, 20)) { startGame(); return true; }
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 114, 120, 20)) { closeToParent(); return true; }
        }
        return true;
    }

    @Override
    public void onClose() {
        closeToParent();
    }

    @Override
    public void removed() {
        TreeSoloGameSave.setTetrisHighScore(score);
    }

    /**
     * Resets every counter and empties the bag. It then draws the first next before calling spawn,
     * because spawn turns next into the current piece and draws a fresh next.
     */
    private void startGame() {
        for (int y = 0; y < BOARD_H; y++) {
            for (int x = 0; x < BOARD_W; x++) board[y][x] = 0;
        }
        bag.clear();
        score = 0;
        lines = 0;
        level = 1;
        hold = -1;
        holdUsed = false;
        next = drawPieceType();
        spawn();
        state = State.PLAYING;
        lastFallMillis = System.currentTimeMillis();
        System.out.println("[TREE_GAMES] Tetris game started");
    }

    private void updateGame() {
        long now = System.currentTimeMillis();
        // The fall delay starts at 720 ms and shrinks by 55 ms per level, with a floor of 90 ms.
        // Level 1 gives 720, level 5 gives 500, level 12 gives 115, and level 13 onward gives 90.
        long delay = Math.max(90, 720 - (level - 1L) * 55L);
        if (now - lastFallMillis >= delay) {
            // At most one step happens per call. If the piece cannot go down it locks, which also
            // spawns the next piece.
            if (!move(0, 1)) lockPiece();
            // The timer is set to now rather than lastFallMillis + delay, so a long gap between
            // frames does not trigger catch-up drops.
            lastFallMillis = now;
        }
    }

    private void spawn() {
        // New pieces start unrotated at column 3, row -1. Blocks in shape row 1 land in board row
        // 0, and blocks in shape row 0 sit above the board.
        current = new Piece(next, 3, -1, 0);
        next = drawPieceType();
        holdUsed = false;
        // The game ends at once if the spawned piece overlaps locked cells. Cells above the top
        // count as free, so only visible overlaps can end it.
        if (!valid(current, current.x, current.y, current.rotation)) {
            state = State.GAME_OVER;
            TreeSoloGameSave.setTetrisHighScore(score);
            System.out.println("[TREE_GAMES] Tetris game over: score=" + score);
        }
    }

    private int drawPieceType() {
        // Each run of seven draws yields every type exactly once, in shuffled order.
        if (bag.isEmpty()) {
            List<Integer> values = new ArrayList<>();
            for (int i = 0; i < SHAPES.length; i++) values.add(i);
            Collections.shuffle(values, random);
            bag.addAll(values);
        }
        return bag.remove();
    }

    private boolean move(int dx, int dy) {
        // On failure the piece is left untouched, and the false result lets callers detect
        // landing.
        if (valid(current, current.x + dx, current.y + dy, current.rotation)) {
            current.x += dx;
            current.y += dy;
            return true;
        }
        return false;
    }

    private void rotate() {
        // The & 3 wraps rotation 3 back to 0.
        int nextRotation = (current.rotation + 1) & 3;
        // Kicks try the same column first, then one left, one right, two left, two right, and the
        // first fit wins. If none fits, the piece keeps its old rotation and position.
        int[] kicks = {0, -1, 1, -2, 2};
        for (int kick : kicks) {
            if (valid(current, current.x + kick, current.y, nextRotation)) {
                current.x += kick;
                current.rotation = nextRotation;
                return;
            }
        }
    }

    private void hardDrop() {
        // Counts the rows fallen, each worth 2 points. For example, a 12-row drop adds 24.
        int distance = 0;
        while (move(0, 1)) distance++;
        score += distance * 2;
        // scorePop is set even for a zero-row drop, but the sidebar shows the label only when it
        // is above 0.
        scorePop = distance * 2;
        scorePopUntil = System.currentTimeMillis() + 650;
        // The piece locks immediately instead of waiting for the next gravity step.
        lockPiece();
    }

    private void hold() {
        if (holdUsed) return;
        // With the slot empty, the current type is stored and a new piece comes from the queue.
        // spawn clears holdUsed, so the assignment after this branch must run after it to set the
        // flag again.
        if (hold < 0) {
            hold = current.type;
            spawn();
        } else {
            int swap = hold;
            hold = current.type;
            // The held type re-enters unrotated at the spawn position, and the next queue is left
            // unchanged.
            current = new Piece(swap, 3, -1, 0);
            // A blocked swap ends the game in the same way a blocked spawn does.
            if (!valid(current, current.x, current.y, current.rotation)) {
                state = State.GAME_OVER;
                TreeSoloGameSave.setTetrisHighScore(score);
            }
        }
        holdUsed = true;
    }

    private void lockPiece() {
        // Cells above row 0 are dropped rather than written, so a piece locked partly above the
        // board loses those blocks.
        for (Cell cell : cells(current, current.x, current.y, current.rotation)) {
            if (cell.y >= 0 && cell.y < BOARD_H && cell.x >= 0 && cell.x < BOARD_W) {
                board[cell.y][cell.x] = current.type + 1;
            }
        }
        // Lines are cleared before spawning, so the new piece is checked against the compacted
        // board.
        clearLines();
        spawn();
    }

    private void clearLines() {
        int cleared = 0;
        // Rows are scanned from the bottom. A full row is removed by copying every row above it
        // down by one and blanking row 0.
        for (int y = BOARD_H - 1; y >= 0; y--) {
            boolean full = true;
            for (int x = 0; x < BOARD_W; x++) {
                if (board[y][x] == 0) { full = false; break; }
            }
            if (!full) continue;
            cleared++;
            for (int yy = y; yy > 0; yy--) {
                System.arraycopy(board[yy - 1], 0, board[yy], 0, BOARD_W);
            }
            for (int x = 0; x < BOARD_W; x++) board[0][x] = 0;
            // This cancels the loop's y-- so that the same index, which now holds the row from
            // above, is checked again. Without it, two adjacent full rows would leave one behind.
            y++;
        }
        if (cleared <= 0) return;
        // Points depend on how many rows clear at once and on the level before this clear. For
        // example, three rows at level 2 give 500 * 2 = 1000, and four or more rows use 800.
        int gained = switch (cleared) {
            case 1 -> 100;
            case 2 -> 300;
            case 3 -> 500;
            default -> 800;
        } * level;
        score += gained;
        lines += cleared;
        // The level rises every 10 lines: 9 lines give level 1, 10 give level 2, and 25 give level
        // 3.
        level = 1 + lines / 10;
        clearFlashUntil = System.currentTimeMillis() + 180;
        scorePop = gained;
        scorePopUntil = System.currentTimeMillis() + 800;
    }

    private boolean valid(Piece piece, int px, int py, int rotation) {
        for (Cell cell : cells(piece, px, py, rotation)) {
            // The side walls and the floor are hard limits, but negative y is allowed so pieces
            // can spawn or rotate partly above the board. Such cells skip the board lookup, which
            // would otherwise index out of range.
            if (cell.x < 0 || cell.x >= BOARD_W || cell.y >= BOARD_H) return false;
            if (cell.y >= 0 && board[cell.y][cell.x] != 0) return false;
        }
        return true;
    }

    private List<Cell> cells(Piece piece, int px, int py, int rotation) {
        List<Cell> out = new ArrayList<>(4);
        // Each block turns a quarter turn per rotation step through (x, y) -> (2 - y, x), then is
        // offset by px, py. For example, block (0,1) at rotation 1 becomes (1,0), and the row
        // blocks of type 0 become the column x = 1 for rows 0 to 3. Type 1 is never rotated.
        for (int[] block : SHAPES[piece.type]) {
            int x = block[0];
            int y = block[1];
            if (piece.type != 1) {
                for (int i = 0; i < rotation; i++) {
                    int nx = 2 - y;
                    int ny = x;
                    x = nx;
                    y = ny;
                }
            }
            out.add(new Cell(px + x, py + y));
        }
        return out;
    }

    private int ghostY() {
        // Finds the lowest row the piece could fall to without moving it, and the board uses this
        // to draw the landing preview.
        int y = current.y;
        while (valid(current, current.x, y + 1, current.rotation)) y++;
        return y;
    }

    private void drawBoard(GuiGraphicsExtractor graphics, Layout l, MenuTheme theme) {
        // The board background and outline extend 4 pixels past the grid on every side.
        graphics.fill(l.boardX - 4, l.boardY - 4, l.boardX + l.cell * BOARD_W + 4, l.boardY + l.cell * BOARD_H + 4, 0xCC070B14);
        graphics.outline(l.boardX - 4, l.boardY - 4, l.cell * BOARD_W + 8, l.cell * BOARD_H + 8, theme.accent());
        for (int y = 0; y < BOARD_H; y++) {
            for (int x = 0; x < BOARD_W; x++) {
                // Empty cells get a faint fill and outline, while filled cells use COLORS[value -
                // 1].
                drawCell(graphics, l, x, y, board[y][x] == 0 ? 0x33263246 : COLORS[board[y][x] - 1], board[y][x] == 0 ? 0x224B5875 : 0xAAFFFFFF);
            }
        }
        // The ghost is drawn first, so the live piece covers it where they overlap. Both are
        // hidden after game over.
        if (current != null && state != State.GAME_OVER) {
            for (Cell cell : cells(current, current.x, ghostY(), current.rotation)) {
                // Masking with 0x55FFFFFF keeps the color channels and lowers alpha to 0x55, since
                // every COLORS entry has alpha FF.
                if (cell.y >= 0) drawCell(graphics, l, cell.x, cell.y, COLORS[current.type] & 0x55FFFFFF, 0x668EA2FF);
            }
            for (Cell cell : cells(current, current.x, current.y, current.rotation)) {
                if (cell.y >= 0) drawCell(graphics, l, cell.x, cell.y, COLORS[current.type], 0xCCFFFFFF);
            }
        }
        // Brightens the whole grid for 180 ms after a line clear.
        if (System.currentTimeMillis() < clearFlashUntil) {
            graphics.fill(l.boardX, l.boardY, l.boardX + l.cell * BOARD_W, l.boardY + l.cell * BOARD_H, 0x22FFFFFF);
        }
    }

    private void drawCell(GuiGraphicsExtractor graphics, Layout l, int x, int y, int color, int outline) {
        int px = l.boardX + x * l.cell;
        int py = l.boardY + y * l.cell;
        // Insetting by one pixel on each side leaves a 2-pixel gap between neighboring cells.
        graphics.fill(px + 1, py + 1, px + l.cell - 1, py + l.cell - 1, color);
        graphics.outline(px + 1, py + 1, l.cell - 2, l.cell - 2, outline);
    }

    private void drawSidebar(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY, MenuTheme theme) {
        int x = l.sideX;
        drawTextBox(graphics, x, l.boardY, l.sideW(), ClientTranslations.get("solo.next"), Integer.toString(level), theme);
        drawMiniPiece(graphics, x + 16, l.boardY + 34, l.cell, next);
        // The hold box shows "-" when the slot is empty. Otherwise the detail is an empty string,
        // which drawTextBox skips because it is blank.
        drawTextBox(graphics, x, l.boardY + 70, l.sideW(), ClientTranslations.get("solo.hold"), hold < 0 ? "-" : "", theme);
        if (hold >= 0) drawMiniPiece(graphics, x + 16, l.boardY + 104, l.cell, hold);
        int y = l.boardY + 136;
        graphics.text(this.font, ClientTranslations.get("solo.score") + ": " + score, x, y, 0xFFFFFFFF);
        graphics.text(this.font, ClientTranslations.get("solo.lines") + ": " + lines, x, y + 16, 0xFF9AA8C7);
        graphics.text(this.font, ClientTranslations.get("solo.level") + ": " + level, x, y + 32, 0xFFFFD166);
        // The best score is shown as a maximum, so a run that beats the saved value shows as the
        // best while it is still being played.
        graphics.text(this.font, ClientTranslations.get("solo.best_score") + ": " + Math.max(TreeSoloGameSave.tetrisHighScore(), score), x, y + 48, 0xFF75F0A6);
        if (System.currentTimeMillis() < scorePopUntil && scorePop > 0) {
            // The "+points" label is centered above the board for as long as scorePopUntil allows.
            graphics.centeredText(this.font, "+" + scorePop, l.boardX + l.cell * BOARD_W / 2, l.boardY - 17, 0xFFFFD166);
        }
    }

    private void drawTextBox(GuiGraphicsExtractor graphics, int x, int y, int w, String title, String detail, MenuTheme theme) {
        graphics.fill(x, y, x + w, y + 60, 0xAA111722);
        graphics.outline(x, y, w, 60, theme.accent());
        graphics.text(this.font, title, x + 8, y + 8, 0xFFFFD166);
        if (!detail.isBlank()) graphics.text(this.font, detail, x + 8, y + 24, 0xFF9AA8C7);
    }

    private void drawMiniPiece(GuiGraphicsExtractor graphics, int x, int y, int cell, int type) {
        // The preview always uses the unrotated shape, and each block shrinks by 2 pixels so the
        // blocks show gaps.
        for (int[] block : SHAPES[type]) {
            graphics.fill(x + block[0] * cell, y + block[1] * cell, x + (block[0] + 1) * cell - 2, y + (block[1] + 1) * cell - 2, COLORS[type]);
        }
    }

    private void drawPauseOverlay(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY, MenuTheme theme) {
        drawOverlay(graphics, l, ClientTranslations.get("solo.pause"), theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 52, 112, ClientTranslations.get("solo.continue"), mouseX, mouseY, theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 78, 112, ClientTranslations.get("solo.restart"), mouseX, mouseY, theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 104, 112, ClientTranslations.get("games.solo_games"), mouseX, mouseY, theme);
    }

    private void drawGameOverOverlay(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY, MenuTheme theme) {
        drawOverlay(graphics, l, ClientTranslations.get("solo.game_over"), theme);
        graphics.centeredText(this.font, ClientTranslations.get("solo.score") + ": " + score, l.overlayX() + 60, l.overlayY() + 32, 0xFFFFFFFF);
        graphics.centeredText(this.font, ClientTranslations.get("solo.best_score") + ": " + Math.max(TreeSoloGameSave.tetrisHighScore(), score), l.overlayX() + 60, l.overlayY() + 48, 0xFF75F0A6);
        drawButton(graphics, l.overlayX(), l.overlayY() + 88, 120, ClientTranslations.get("solo.play_again"), mouseX, mouseY, theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 114, 120, ClientTranslations.get("common.back"), mouseX, mouseY, theme);
    }

    private void drawOverlay(GuiGraphicsExtractor graphics, Layout l, String title, MenuTheme theme) {
        graphics.fill(0, 0, this.width, this.height, 0x77000000);
        // The panel is 152x156 and starts 16 pixels left of overlayX. Titles centered at overlayX
        // + 60 line up with the middle of the 120-wide button column.
        graphics.fill(l.overlayX() - 16, l.overlayY() - 14, l.overlayX() + 136, l.overlayY() + 142, 0xEE111722);
        graphics.outline(l.overlayX() - 16, l.overlayY() - 14, 152, 156, theme.accent());
        graphics.centeredText(this.font, title, l.overlayX() + 60, l.overlayY() + 8, 0xFFFFFFFF);
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int w, String label, int mouseX, int mouseY, MenuTheme theme) {
        // Hover uses the same inside test and 20-pixel height as the click checks.
        boolean hovered = inside(mouseX, mouseY, x, y, w, 20);
        graphics.fill(x, y, x + w, y + 20, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, w, 20, hovered ? 0xFFFFFFFF : theme.accent());
        graphics.centeredText(this.font, trim(label, w - 8), x + w / 2, y + 6, 0xFFFFFFFF);
    }

    private void closeToParent() {
        TreeSoloGameSave.setTetrisHighScore(score);
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private Layout layout() {
        // For example, a 854x480 screen gives h = 300, cell = max(6, min(11, 67)) = 11, board
        // 110x220, w = 270, x = 292, and panel height max(282, 250) = 282, so y = 99.
        int h = Math.min(this.height - 24, 300);
        int cell = Math.max(6, Math.min((h - 62) / BOARD_H, (this.width - 180) / BOARD_W));
        int boardW = cell * BOARD_W;
        int boardH = cell * BOARD_H;
        int w = Math.min(this.width - 24, boardW + 160);
        int x = (this.width - w) / 2;
        int y = Math.max(8, (this.height - Math.max(boardH + 62, 250)) / 2);
        // The board sits 18 pixels from the panel's left edge and 52 pixels below its top, under
        // the header. sideX = x + 34 + boardW places the sidebar 16 pixels right of the board.
        return new Layout(x, y, w, Math.max(boardH + 62, 250), x + 18, y + 52, cell, x + 34 + boardW);
    }

    private String trim(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) return text;
        // Cuts the text so that it plus "..." fits in maxWidth. The max(0, …) guard covers widths
        // narrower than the ellipsis.
        return this.font.plainSubstrByWidth(text, Math.max(0, maxWidth - this.font.width("..."))) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The test is half-open, so the right and bottom edges are outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * The type is fixed for the piece's life, while position and rotation are changed in place by
     * move, rotate and the drop methods.
     */
    private static final class Piece {
        private final int type;
        private int x;
        private int y;
        private int rotation;

        private Piece(int type, int x, int y, int rotation) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.rotation = rotation;
        }
    }

    /**
     * Board coordinates of one block. y can be negative for blocks above the top row.
     */
    private record Cell(int x, int y) { }

    private record Layout(int x, int y, int w, int h, int boardX, int boardY, int cell, int sideX) {
        /**
         * The sidebar width fills the rest of the panel, less an 18-pixel margin, but never drops
         * below 92.
         */
        int sideW() { return Math.max(92, w - (sideX - x) - 18); }
        /**
         * overlayX and overlayY place a 120x120 area centered on the panel, and all overlay
         * offsets are measured from it.
         */
        int overlayX() { return x + w / 2 - 60; }
        int overlayY() { return y + h / 2 - 60; }
    }
}
