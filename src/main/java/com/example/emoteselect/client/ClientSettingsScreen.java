/*
 * Draws a centred, fixed-size panel with two buttons that cycle the menu font and menu theme held
 * in EmoteSelectPreferences. extractRenderState and mouseClicked each work out the panel and
 * button positions from the screen size on their own, so an offset changed in one must also be
 * changed in the other. Font and theme are read again every frame, so a click's change shows in
 * the next frame.
 */
package com.example.emoteselect.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Small settings panel for the menu font and theme. */
public class ClientSettingsScreen extends Screen {
    /**
     * The panel size centres the panel; the button size is shared by drawing and hit-testing.
     */
    private static final int WIDTH = 230;
    private static final int HEIGHT = 124;
    private static final int BUTTON_WIDTH = 178;
    private static final int BUTTON_HEIGHT = 28;

    protected ClientSettingsScreen() {
        super(Component.literal(ClientTranslations.get("settings.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        // The translucent shadow, offset by 5 and 6 pixels, is drawn first so the panel covers all
        // of it except the offset edges.
        graphics.fill(left + 5, top + 6, left + WIDTH + 5, top + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(left, top, left + WIDTH, top + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(left, top, WIDTH, HEIGHT, theme.accent());
        graphics.fill(left, top, left + WIDTH, top + 36, theme.header());
        // A 2-pixel accent line covering the last two rows of the 36-pixel header.
        graphics.fill(left, top + 34, left + WIDTH, top + 36, theme.accent());
        drawText(graphics, ClientTranslations.get("settings.title"), left + 18, top + 13, theme.text());

        drawButton(graphics, left + 26, top + 49, ClientTranslations.get("settings.font", EmoteSelectPreferences.menuFont().label()), mouseX, mouseY, theme);
        drawButton(graphics, left + 26, top + 83, ClientTranslations.get("settings.theme", theme.label()), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only events whose button index is 1 can cycle a setting; all others go straight to the
        // default handling.
        if (event.button() != 1) return super.mouseClicked(event, doubleClick);
        // left already includes the 26-pixel inset, so it matches the x that drawButton receives.
        int left = (width - WIDTH) / 2 + 26;
        int top = (height - HEIGHT) / 2;
        if (inside(event.x(), event.y(), left, top + 49, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.cycleMenuFont();
            return true;
        }
        if (inside(event.x(), event.y(), left, top + 83, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.cycleMenuTheme();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? theme.accent() : 0xCC171C29);
        graphics.outline(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? theme.text() : theme.accent());
        // Text sits 10 pixels down inside the 28-pixel button; a hovered button forces white text
        // over the accent fill.
        drawCenteredText(graphics, label, x + BUTTON_WIDTH / 2, y + 10, hovered ? 0xFFFFFFFF : theme.text());
    }

    private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        // SHADOW uses the shadow flag, BOLD draws the text twice 1 pixel apart to thicken it, and
        // any other font draws it plain.
        switch (EmoteSelectPreferences.menuFont()) {
            case SHADOW -> graphics.text(this.font, text, x, y, color, true);
            case BOLD -> {
                graphics.text(this.font, text, x, y, color);
                graphics.text(this.font, text, x + 1, y, color);
            }
            default -> graphics.text(this.font, text, x, y, color);
        }
    }

    private void drawCenteredText(GuiGraphicsExtractor graphics, String text, int centreX, int y, int color) {
        drawText(graphics, text, centreX - this.font.width(text) / 2, y, color);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: a button at x 26 with width 178 covers 26 to 203, and 204 is outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
