/*
 * Runs a single-player maze game inside a client screen. The player picks a difficulty, a random
 * maze is carved into a square boolean grid, and arrow or WASD keys walk a marker from the
 * top-left open cell to the bottom-right goal while a timer runs. A small state enum drives
 * everything: rendering, key handling and click handling each branch on it, and start() is the
 * only way from selection into PLAYING. The timer lives in two millisecond stamps that pausing and
 * finishing freeze and resuming shifts. Layout is recomputed from the window size on every frame
 * and every click, so drawn buttons and their hit boxes stay aligned as long as both use the same
 * offsets.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class LabyrinthScreen extends Screen {
    private final Screen parent;
    /**
     * One generator per screen, shared by every maze carved while this screen is open.
     */
    private final Random random = new Random();

    /**
     * Starts on difficulty selection, and open stays null and size 0 until the first start().
     */
    private State state = State.SELECT_DIFFICULTY;
    private Difficulty difficulty = Difficulty.EASY;
    /**
     * Indexed [y][x]; true marks a walkable cell. Carving opens only cells inside the outer ring,
     * so the border stays false.
     */
    private boolean[][] open;
    private int size;
    private int playerX;
    private int playerY;
    /**
     * Wall-clock start of the run. Resuming moves it forward by the paused span, so elapsed time
     * excludes pauses.
     */
    private long startMillis;
    /**
     * Moment the clock was frozen by pausing or finishing; 0 while playing.
     */
    private long stopMillis;
    /**
     * Holds the save call's result when the run finished; each start clears it.
     */
    private boolean newBest;

    public LabyrinthScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("games.labyrinth")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        Layout l = layout();

        // Drop shadow offset 5 px right and 6 px down, then the themed panel and a 42 px header
        // band whose last 2 px form the accent rule.
        graphics.fill(l.x + 5, l.y + 6, l.x + l.w + 5, l.y + l.h + 6, 0x99000000);
        graphics.fillGradient(l.x, l.y, l.x + l.w, l.y + l.h, theme.panelTop(), theme.panelBottom());
        graphics.outline(l.x, l.y, l.w, l.h, theme.accent());
        graphics.fill(l.x, l.y, l.x + l.w, l.y + 42, 0xEE1A2438);
        graphics.fill(l.x, l.y + 40, l.x + l.w, l.y + 42, theme.accent());
        // This back arrow is the target of the 18x24 hit box checked first in mouseClicked.
        graphics.text(font, "<", l.x + 12, l.y + 12, theme.accent());
        graphics.text(font, ClientTranslations.get("games.labyrinth"), l.x + 30, l.y + 10, 0xFFFFFFFF);
        graphics.text(font, ClientTranslations.get("solo.time") + ": " + timeText(currentElapsed()), l.x + 30, l.y + 27, 0xFF9AA8C7);

        // Returning here is required before the first game, because open is still null and
        // drawMaze would fail.
        if (state == State.SELECT_DIFFICULTY) {
            drawDifficultySelect(graphics, l, mouseX, mouseY, theme);
            return;
        }

        drawMaze(graphics, l, theme);
        drawHud(graphics, l, theme);
        // Overlays are drawn after the maze and HUD so they sit on top of both.
        if (state == State.PAUSED) {
            drawPause(graphics, l, mouseX, mouseY, theme);
        } else if (state == State.FINISHED) {
            drawFinished(graphics, l, mouseX, mouseY, theme);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Escape
        if (key == 41) {
            // Pausing stores the pause moment in stopMillis. Resuming shifts startMillis by the
            // paused span, e.g. a 5000 ms pause adds 5000 to startMillis.
            if (state == State.PLAYING) {
                stopMillis = System.currentTimeMillis();
                state = State.PAUSED;
            } else if (state == State.PAUSED) {
                state = State.PLAYING;
                startMillis += System.currentTimeMillis() - stopMillis;
                stopMillis = 0L;
            } else {
                closeToParent();
            }
            return true;
        }
        // Outside PLAYING, every other key is swallowed, which also stops movement after
        // finishing.
        if (state != State.PLAYING) {
            return true;
        }
        // W / Up
        if (key == 26 || key == 82) {
            return move(0, -1);
        }
        // S / Down
        if (key == 22 || key == 81) {
            return move(0, 1);
        }
        // A / Left
        if (key == 4 || key == 80) {
            return move(-1, 0);
        }
        // D / Right
        if (key == 7 || key == 79) {
            return move(1, 0);
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // Only button 1 is handled here; other buttons go to the superclass.
        if (event.button() != 1) {
            return super.mouseClicked(event, repeated);
        }
        Layout l = layout();
        // The back hit box works in every state and is tested before the state-specific buttons.
        if (inside(event.x(), event.y(), l.x + 8, l.y + 8, 18, 24)) {
            closeToParent();
            return true;
        }
        if (state == State.SELECT_DIFFICULTY) {
            for (int i = 0; i < Difficulty.values().length; i++) {
                // Must stay aligned with drawDifficultySelect: same x, same 32 px row step, same
                // width, same 20 px height.
                if (inside(event.x(), event.y(), l.x + 36, l.y + 68 + i * 32, l.w - 72, 20)) {
                    start(Difficulty.values()[i]);
                    return true;
                }
            }
        } else if (state == State.PAUSED) {
            // Offsets 48, 74 and 100 with width 124 mirror the three buttons in drawPause. This
            // one resumes the same way Escape does.
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 48, 124, 20)) {
                state = State.PLAYING;
                startMillis += System.currentTimeMillis() - stopMillis;
                stopMillis = 0L;
                return true;
            }
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 74, 124, 20)) {
                // Restart carves a fresh maze at the same difficulty and resets the clock.
                start(difficulty);
                return true;
            }
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 100, 124, 20)) {
                // The old grid is kept, and currentElapsed reports 0 in this state.
                state = State.SELECT_DIFFICULTY;
                return true;
            }
        } else if (state == State.FINISHED) {
            // Offsets 86, 112 and 138 with width 132 mirror the buttons in drawFinished.
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 86, 132, 20)) {
                start(difficulty);
                return true;
            }
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 112, 132, 20)) {
                state = State.SELECT_DIFFICULTY;
                return true;
            }
            if (inside(event.x(), event.y(), l.overlayX(), l.overlayY() + 138, 132, 20)) {
                closeToParent();
                return true;
            }
        }
        // Button-1 clicks that hit nothing are still consumed.
        return true;
    }

    @Override
    public void onClose() {
        closeToParent();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Resets every per-run field and enters PLAYING. The player begins on (1,1), the cell where
     * carving starts, and the clock starts only after the maze is built.
     */
    private void start(Difficulty value) {
        difficulty = value;
        size = value.size;
        // A fresh grid each time, so no cells from a previous maze remain open.
        open = new boolean[size][size];
        generateMaze();
        playerX = 1;
        playerY = 1;
        startMillis = System.currentTimeMillis();
        stopMillis = 0L;
        newBest = false;
        state = State.PLAYING;
        System.out.println("[TREE_GAMES] Maze generated: difficulty=" + value.key);
    }

    private void generateMaze() {
        carve(1, 1);
        // The goal is (size-2, size-2), e.g. (13,13) on the 15-cell grid, and it is set open here
        // explicitly.
        open[size - 2][size - 2] = true;
    }

    /**
     * Depth-first recursive backtracking over odd coordinates. It opens the current cell, then
     * tries the four two-step neighbours in random order; for each one still closed and inside the
     * border, it opens the wall cell halfway and recurses. Because every size is odd, all odd
     * cells from 1 to size-2 get visited, and exactly one path joins any two of them. Nesting can
     * reach at most the number of odd cells, 15 x 15 = 225 on the 31 grid.
     */
    private void carve(int x, int y) {
        open[y][x] = true;
        List<int[]> directions = new ArrayList<>(List.of(new int[]{2, 0}, new int[]{-2, 0}, new int[]{0, 2}, new int[]{0, -2}));
        Collections.shuffle(directions, random);
        for (int[] direction : directions) {
            int nx = x + direction[0];
            int ny = y + direction[1];
            // Rejects targets on or past the border ring and cells already visited. With (1,1) as
            // the seed, targets always stay on odd coordinates.
            if (nx <= 0 || ny <= 0 || nx >= size - 1 || ny >= size - 1 || open[ny][nx]) {
                continue;
            }
            // direction/2 gives the wall cell in between; e.g. stepping (2,0) from (3,5) opens
            // (4,5) before recursing into (5,5).
            open[y + direction[1] / 2][x + direction[0] / 2] = true;
            carve(nx, ny);
        }
    }

    /**
     * Always returns true, so the key counts as handled even when a wall blocks the step.
     */
    private boolean move(int dx, int dy) {
        int nx = playerX + dx;
        int ny = playerY + dy;
        // Bounds are checked before indexing open, so a step off the grid is ignored just like a
        // wall.
        if (nx < 0 || ny < 0 || nx >= size || ny >= size || !open[ny][nx]) {
            return true;
        }
        playerX = nx;
        playerY = ny;
        // Reaching the goal freezes the clock and enters FINISHED. It then hands the time to the
        // save, whose boolean result decides whether the new-best line is shown.
        if (playerX == size - 2 && playerY == size - 2) {
            stopMillis = System.currentTimeMillis();
            state = State.FINISHED;
            long elapsed = stopMillis - startMillis;
            newBest = TreeSoloGameSave.setLabyrinthBestMillis(difficulty.key, elapsed);
            System.out.println("[TREE_GAMES] Labyrinth finished: time=" + elapsed);
        }
        return true;
    }

    private long currentElapsed() {
        if (state == State.SELECT_DIFFICULTY) {
            return 0L;
        }
        // Paused and finished both freeze at stopMillis. Math.max keeps the shown time from
        // going negative.
        if (state == State.FINISHED || state == State.PAUSED) {
            return Math.max(0L, stopMillis - startMillis);
        }
        return Math.max(0L, System.currentTimeMillis() - startMillis);
    }

    private void drawDifficultySelect(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY, MenuTheme theme) {
        graphics.centeredText(font, ClientTranslations.get("games.labyrinth"), l.x + l.w / 2, l.y + 52, 0xFFFFFFFF);
        for (int i = 0; i < Difficulty.values().length; i++) {
            drawButton(graphics, l.x + 36, l.y + 68 + i * 32, l.w - 72, Difficulty.values()[i].label(), mouseX, mouseY, theme);
        }
    }

    private void drawMaze(GuiGraphicsExtractor graphics, Layout l, MenuTheme theme) {
        // A window of visible cells, centred on the player and clamped to the grid. E.g. size 31
        // gives visible 21 and half 10: at playerX 29, startX is min(10, 19) = 10, showing columns
        // 10 to 30, and at playerX 3 it clamps to 0. On the 15 grid, visible is 15 and the whole
        // maze shows.
        int visible = Math.min(size, Math.max(9, l.mazeCells));
        int half = visible / 2;
        int startX = Math.max(0, Math.min(size - visible, playerX - half));
        int startY = Math.max(0, Math.min(size - visible, playerY - half));
        graphics.fill(l.mazeX - 4, l.mazeY - 4, l.mazeX + visible * l.cell + 4, l.mazeY + visible * l.cell + 4, 0xCC070B14);
        graphics.outline(l.mazeX - 4, l.mazeY - 4, visible * l.cell + 8, visible * l.cell + 8, theme.accent());
        // The scissor clips every fill to the window; the disableScissor call at the end must stay
        // paired with it.
        graphics.enableScissor(l.mazeX, l.mazeY, l.mazeX + visible * l.cell, l.mazeY + visible * l.cell);
        for (int y = 0; y < visible; y++) {
            for (int x = 0; x < visible; x++) {
                int gx = startX + x;
                int gy = startY + y;
                int color = open[gy][gx] ? 0xFF172234 : 0xFF090D15;
                // Start and goal cells get their own tint, overriding the floor or wall colour.
                if (gx == 1 && gy == 1) {
                    color = 0xFF245A3B;
                }
                if (gx == size - 2 && gy == size - 2) {
                    color = 0xFF72592A;
                }
                graphics.fill(l.mazeX + x * l.cell, l.mazeY + y * l.cell, l.mazeX + (x + 1) * l.cell, l.mazeY + (y + 1) * l.cell, color);
            }
        }
        // The player's grid position is converted to window coordinates and inset 2 px on each
        // side.
        int px = l.mazeX + (playerX - startX) * l.cell;
        int py = l.mazeY + (playerY - startY) * l.cell;
        graphics.fill(px + 2, py + 2, px + l.cell - 2, py + l.cell - 2, 0xFF75F0A6);
        graphics.outline(px + 2, py + 2, l.cell - 4, l.cell - 4, 0xFFFFFFFF);
        graphics.disableScissor();
    }

    private void drawHud(GuiGraphicsExtractor graphics, Layout l, MenuTheme theme) {
        // The HUD column sits 18 px right of the full maze area, which is sized by mazeCells
        // rather than visible.
        int x = l.mazeX + l.mazeCells * l.cell + 18;
        graphics.text(font, difficulty.label(), x, l.mazeY, 0xFFFFD166);
        graphics.text(font, ClientTranslations.get("solo.time"), x, l.mazeY + 24, 0xFF9AA8C7);
        graphics.text(font, timeText(currentElapsed()), x, l.mazeY + 40, 0xFFFFFFFF);
        long best = TreeSoloGameSave.labyrinthBestMillis(difficulty.key);
        graphics.text(font, ClientTranslations.get("solo.best_time"), x, l.mazeY + 70, 0xFF9AA8C7);
        // A stored best of 0 or less is shown as a dash.
        graphics.text(font, best <= 0L ? "-" : timeText(best), x, l.mazeY + 86, 0xFF75F0A6);
    }

    private void drawPause(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY, MenuTheme theme) {
        drawOverlay(graphics, l, ClientTranslations.get("solo.pause"), theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 48, 124, ClientTranslations.get("solo.continue"), mouseX, mouseY, theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 74, 124, ClientTranslations.get("solo.restart"), mouseX, mouseY, theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 100, 124, ClientTranslations.get("solo.difficulty"), mouseX, mouseY, theme);
    }

    private void drawFinished(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY, MenuTheme theme) {
        drawOverlay(graphics, l, ClientTranslations.get("solo.finished"), theme);
        graphics.centeredText(font, ClientTranslations.get("solo.time") + ": " + timeText(currentElapsed()), l.overlayX() + 66, l.overlayY() + 32, 0xFFFFFFFF);
        long best = TreeSoloGameSave.labyrinthBestMillis(difficulty.key);
        graphics.centeredText(font, ClientTranslations.get("solo.best_time") + ": " + timeText(best), l.overlayX() + 66, l.overlayY() + 48, 0xFF75F0A6);
        if (newBest) {
            graphics.centeredText(font, ClientTranslations.get("solo.new_best"), l.overlayX() + 66, l.overlayY() + 64, 0xFFFFD166);
        }
        drawButton(graphics, l.overlayX(), l.overlayY() + 86, 132, ClientTranslations.get("solo.new_maze"), mouseX, mouseY, theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 112, 132, ClientTranslations.get("solo.difficulty"), mouseX, mouseY, theme);
        drawButton(graphics, l.overlayX(), l.overlayY() + 138, 132, ClientTranslations.get("common.back"), mouseX, mouseY, theme);
    }

    private void drawOverlay(GuiGraphicsExtractor graphics, Layout l, String title, MenuTheme theme) {
        // Dims the whole screen, then draws a 164x186 box starting at overlayX-16, overlayY-14;
        // the title is centred at overlayX+66.
        graphics.fill(0, 0, width, height, 0x77000000);
        graphics.fill(l.overlayX() - 16, l.overlayY() - 14, l.overlayX() + 148, l.overlayY() + 172, 0xEE111722);
        graphics.outline(l.overlayX() - 16, l.overlayY() - 14, 164, 186, theme.accent());
        graphics.centeredText(font, title, l.overlayX() + 66, l.overlayY() + 8, 0xFFFFFFFF);
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int w, String label, int mouseX, int mouseY, MenuTheme theme) {
        // Every button is 20 px tall, matching the heights tested in mouseClicked. Labels are
        // trimmed to 8 px less than the width.
        boolean hovered = inside(mouseX, mouseY, x, y, w, 20);
        graphics.fill(x, y, x + w, y + 20, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, w, 20, hovered ? 0xFFFFFFFF : theme.accent());
        graphics.centeredText(font, trim(label, w - 8), x + w / 2, y + 6, 0xFFFFFFFF);
    }

    /**
     * Formats as mm:ss.mmm. E.g. 125432 gives 2 minutes, 125 % 60 = 5 seconds and 432 ms, so
     * "02:05.432". Minutes are not wrapped and can grow past two digits.
     */
    private String timeText(long millis) {
        long minutes = millis / 60000L;
        long seconds = (millis / 1000L) % 60L;
        long ms = millis % 1000L;
        return String.format("%02d:%02d.%03d", minutes, seconds, ms);
    }

    private void closeToParent() {
        // Returns to the screen that was passed to the constructor.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    /**
     * The panel is at most 500x330, with at least 12 px of margin per side, and is never placed
     * above y 8. The maze area is the smaller of panel width minus 130 (room for the HUD) and
     * height minus 68 (below the header). E.g. a 640x360 window gives a 500x330 panel at (70,15)
     * and mazeSpace min(370, 262) = 262, so size 21 gets a cell of 262/21 = 12 px.
     */
    private Layout layout() {
        int panelW = Math.min(width - 24, 500);
        int panelH = Math.min(height - 24, 330);
        int x = (width - panelW) / 2;
        int y = Math.max(8, (height - panelH) / 2);
        int mazeSpace = Math.min(panelW - 130, panelH - 68);
        // mazeCells is size clamped to 9..21, using 15 before any game exists; cells never shrink
        // below 5 px.
        int mazeCells = Math.max(9, Math.min(size <= 0 ? 15 : size, 21));
        int cell = Math.max(5, mazeSpace / mazeCells);
        return new Layout(x, y, panelW, panelH, x + 18, y + 58, cell, mazeCells);
    }

    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Cuts the text to whatever fits beside the "..." suffix, then appends the suffix; the fit
        // width floors at 0.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open rectangle: left and top edges count as inside, right and bottom edges do not.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    private enum State {
        SELECT_DIFFICULTY,
        PLAYING,
        FINISHED,
        PAUSED
    }

    /**
     * key names the save slot and the log entry, labelKey is a translation key, and size is the
     * grid side. All three sizes are odd, which keeps the goal on the odd lattice that carving
     * uses.
     */
    private enum Difficulty {
        EASY("Easy", "solo.easy", 15),
        MEDIUM("Medium", "solo.medium", 21),
        HARD("Hard", "solo.hard", 31);

        private final String key;
        private final String labelKey;
        private final int size;

        Difficulty(String key, String labelKey, int size) {
            this.key = key;
            this.labelKey = labelKey;
            this.size = size;
        }

        private String label() {
            return ClientTranslations.get(labelKey);
        }
    }

    /**
     * overlayX starts a 132 px column centred on the panel; overlayY sits 72 px above the panel's
     * vertical centre.
     */
    private record Layout(int x, int y, int w, int h, int mazeX, int mazeY, int cell, int mazeCells) {
        int overlayX() {
            return x + w / 2 - 66;
        }

        int overlayY() {
            return y + h / 2 - 72;
        }
    }
}
