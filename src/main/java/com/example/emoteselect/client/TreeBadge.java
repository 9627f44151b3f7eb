/*
 * Measures, draws and hit-tests a yellow label 11 pixels high whose width is the text width plus
 * 8, so callers can place it and test clicks with the same numbers.
 */
package com.example.emoteselect.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Small pill-shaped label (such as "beta") drawn over a corner of a button. */
public final class TreeBadge {
    private static final int HEIGHT = 11;

    private TreeBadge() {
    }

    public static int width(Font font, String text) {
        // 4 pixels of padding on each side: text 20 pixels wide gives a 28-pixel badge.
        return font.width(text) + 8;
    }

    public static int height() {
        return HEIGHT;
    }

    public static void draw(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, boolean hovered) {
        int width = width(font, text);
        graphics.fill(x, y, x + width, y + HEIGHT, hovered ? 0xFFFFE08A : 0xFFFFD166);
        graphics.outline(x, y, width, HEIGHT, 0xFF1A2438);
        // The text starts 4 pixels in and 2 down, drawn without shadow in the outline colour.
        graphics.text(font, text, x + 4, y + 2, 0xFF1A2438, false);
    }

    /** Half-open bounds, like the buttons' hit tests. */
    public static boolean inside(int mouseX, int mouseY, int x, int y, int width) {
        // Callers pass width(font, text) so the hit area matches the drawn badge.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + HEIGHT;
    }
}
