/*
 * Shows an info panel for one UiWidget with a translated title, word-wrapped body text, an on/off
 * toggle bound to that widget's stored enabled flag, and a back button. Drawing and click handling
 * each work out the same centred 318x172 panel origin and the same button rectangles, so moving a
 * button means changing both methods. Both the back button and closing the screen open a new
 * UiSettingsScreen instead of returning to an earlier screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class UtilityInfoScreen extends Screen {
    private static final int WIDTH = 318;
    private static final int HEIGHT = 172;
    private final String titleKey;
    private final String bodyKey;
    private final UiWidget widget;

    public UtilityInfoScreen(UiWidget widget, String titleKey, String bodyKey, String storage) {
        super(Component.literal(ClientTranslations.get(titleKey)));
        this.widget = widget;
        this.titleKey = titleKey;
        this.bodyKey = bodyKey;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 40, theme.header());
        graphics.fill(x, y + 38, x + WIDTH, y + 40, theme.accent());
        graphics.text(this.font, ClientTranslations.get(this.titleKey), x + 18, y + 14, theme.text());

        int toggleX = x + WIDTH - 92;
        int toggleY = y + 11;
        boolean enabled = EmoteSelectPreferences.isUiWidgetEnabled(this.widget.id());
        // The toggle label and outline are read from the preference every frame, so a click shows
        // up on the next frame; when enabled the outline turns green instead of the theme accent.
        button(graphics, toggleX, toggleY, 74, ClientTranslations.get(enabled ? "common.on" : "common.off"), mouseX, mouseY,
                enabled ? 0xff75f0a6 : theme.accent());
        wrap(graphics, ClientTranslations.get(this.bodyKey), x + 18, y + 58, WIDTH - 36, 0xffffffff);
        button(graphics, x + WIDTH - 112, y + HEIGHT - 28, 94, ClientTranslations.get("common.back"), mouseX, mouseY,
                theme.accent());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button index 1 is handled here; other buttons go straight to the default handling.
        if (event.button() != 1) {
            return super.mouseClicked(event, doubleClick);
        }
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        // Same rectangle as the drawn toggle: 74 wide and the fixed button height of 18, placed at
        // toggleX and toggleY.
        if (inside(event.x(), event.y(), x + WIDTH - 92, y + 11, 74, 18)) {
            EmoteSelectPreferences.toggleUiWidget(this.widget.id());
            return true;
        }
        if (inside(event.x(), event.y(), x + WIDTH - 112, y + HEIGHT - 28, 94, 18)) {
            Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Greedy word wrap with a 13-pixel line step: words are added to the current line while it
     * still fits maxWidth. A word that alone is wider than maxWidth first flushes any pending
     * line, is then cut into the longest prefixes that fit, each drawn on its own line, and its
     * leftover part is handled as an ordinary word. The text is split on single spaces only.
     */
    private void wrap(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color) {
        String[] words = text.split(" ");
        String line = "";
        int cy = y;
        for (String word : words) {
            String rest = word;
            while (this.font.width(rest) > maxWidth) {
                int split = fitPrefixLength(rest, maxWidth);
                String part = rest.substring(0, split);
                if (!line.isEmpty()) {
                    graphics.text(this.font, line, x, cy, color);
                    cy += 13;
                    line = "";
                }
                graphics.text(this.font, part, x, cy, color);
                cy += 13;
                rest = rest.substring(split);
            }

            String candidate = line.isEmpty() ? rest : line + " " + rest;
            // The isEmpty check keeps an empty line from being drawn; after the loop above, a word
            // alone always fits, so it is kept when the line is empty.
            if (this.font.width(candidate) > maxWidth && !line.isEmpty()) {
                graphics.text(this.font, line, x, cy, color);
                cy += 13;
                line = rest;
            } else {
                line = candidate;
            }
        }
        if (!line.isEmpty()) {
            graphics.text(this.font, line, x, cy, color);
        }
    }

    /**
     * Returns the length of the longest prefix that fits, but at least 1 even if one character is
     * already too wide; this keeps the caller's loop shortening the word, so it ends.
     */
    private int fitPrefixLength(String text, int maxWidth) {
        int length = 1;
        while (length < text.length() && this.font.width(text.substring(0, length + 1)) <= maxWidth) {
            length++;
        }
        return length;
    }

    /**
     * Buttons are always 18 high, with the label drawn 5 pixels down to centre one line of text.
     */
    private void button(GuiGraphicsExtractor graphics, int x, int y, int w, String label, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, w, 18);
        graphics.fill(x, y, x + w, y + 18, hovered ? 0xee263246 : 0xcc171c29);
        graphics.outline(x, y, w, 18, hovered ? 0xffffffff : accent);
        graphics.centeredText(this.font, label, x + w / 2, y + 5, 0xffffffff);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }
}
