/*
 * Subclasses give row labels through rows() and act on click(row). This class draws those rows
 * plus a final Back row and maps clicks back to them with the same geometry. rows() is called on
 * every frame and every click, so labels can show state that click() has just changed.
 */
package com.example.emoteselect.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A small panel of option rows, each switched or cycled by a click, and a Back button; Esc and
 * Back close it to the game.
 */
abstract class TreeOptionsScreen extends Screen {
    private static final int WIDTH = 260;
    private static final int ROW = 24;

    TreeOptionsScreen(String titleKey) {
        super(Component.literal(ClientTranslations.get(titleKey)));
    }

    /** The rows' labels, top to bottom. */
    abstract List<String> rows();

    abstract void click(int row);

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        List<String> rows = rows();
        int x = (this.width - WIDTH) / 2;
        // A panel of 3 rows is 40 + 4 * 24 = 136 px high. It is centred vertically but never
        // placed above y = 8.
        int y = top(rows.size());
        graphics.fillGradient(x, y, x + WIDTH, y + height(rows.size()), theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, height(rows.size()), theme.accent());
        graphics.text(this.font, getTitle().getString(), x + 14, y + 12, theme.text());
        // Running to i == size adds the Back row after the subclass rows.
        for (int i = 0; i <= rows.size(); i++) {
            int rowY = y + 32 + i * ROW;
            boolean hovered = mouseX >= x + 14 && mouseX < x + WIDTH - 14 && mouseY >= rowY && mouseY < rowY + 20;
            graphics.fill(x + 14, rowY, x + WIDTH - 14, rowY + 20, hovered ? 0xEE263246 : 0xCC171C29);
            graphics.outline(x + 14, rowY, WIDTH - 28, 20, i == rows.size() ? theme.warmAccent() : theme.accent());
            graphics.text(this.font, i == rows.size() ? ClientTranslations.get("common.back") : rows.get(i), x + 22, rowY + 6, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        int rows = rows().size();
        int x = (this.width - WIDTH) / 2;
        int y = top(rows);
        // The button test is part of the loop condition, so any button other than 1 skips straight
        // to Screen's handling.
        for (int i = 0; event.button() == 1 && i <= rows; i++) {
            int rowY = y + 32 + i * ROW;
            if (event.x() >= x + 14 && event.x() < x + WIDTH - 14 && event.y() >= rowY && event.y() < rowY + 20) {
                // Index rows is the Back row. Every lower index goes to the subclass.
                if (i == rows) {
                    onClose();
                } else {
                    click(i);
                }
                return true;
            }
        }
        return super.mouseClicked(event, repeated);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    static String onOff(boolean value) {
        return ClientTranslations.get(value ? "common.on" : "common.off");
    }

    private int height(int rows) {
        // The + 1 is the Back row, and the 40 px covers the title and the padding above the first
        // row.
        return 40 + (rows + 1) * ROW;
    }

    private int top(int rows) {
        return Math.max(8, (this.height - height(rows)) / 2);
    }
}
