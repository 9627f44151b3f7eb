/*
 * The screen edits one death message template. init builds an edit box prefilled from the saved
 * template. extractRenderState paints the panel and three buttons that are plain rectangles, not
 * widgets. mouseClicked hit-tests those rectangles again at the same offsets, so any move in one
 * method must be repeated in the other. Every exit goes through onClose to the parent.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Edits the custom death message template (up to 160 characters). Save stores it, Reset clears it,
 * and both, like Back and Escape, return to the parent.
 */
public final class CustomDeathMessageScreen extends Screen {
    /**
     * The only template key this screen reads, saves and resets.
     */
    private static final String TEMPLATE_ID = "default";
    /**
     * All positions are offsets from the panel's top-left corner, which is centred from these two
     * sizes.
     */
    private static final int WIDTH = 300;
    private static final int HEIGHT = 120;
    private final Screen parent;
    private EditBox input;

    public CustomDeathMessageScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("death_message.title")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Uses the same position and size as the outline drawn at x + 16, y + 46, so the box sits
        // inside its frame.
        input = new EditBox(font, (width - WIDTH) / 2 + 16, (height - HEIGHT) / 2 + 46, WIDTH - 32, 18, Component.literal(ClientTranslations.get("death_message.title")));
        // Typing stops at 160 characters, and the prefilled value is set after the limit.
        input.setMaxLength(160);
        input.setValue(EmoteSelectPreferences.customDeathMessageTemplate(TEMPLATE_ID));
        addRenderableWidget(input);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // A translucent shadow, offset 5 right and 6 down, sits behind the panel.
        g.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        g.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        g.outline(x, y, WIDTH, HEIGHT, theme.accent());
        g.text(font, ClientTranslations.get("death_message.title"), x + 16, y + 12, 0xFFFFFFFF);
        g.text(font, ClientTranslations.get("death_message.hint"), x + 16, y + 30, 0xFF9AA8C7);
        g.outline(x + 16, y + 46, WIDTH - 32, 18, theme.accent());
        // The buttons start 16, 110 and 204 in and are 80 wide, leaving 14 px between them. The
        // last one ends at 284, 16 px from the right edge.
        button(g, x + 16, y + HEIGHT - 30, ClientTranslations.get("common.back"), mx, my, theme);
        button(g, x + 110, y + HEIGHT - 30, ClientTranslations.get("common.reset"), mx, my, theme);
        button(g, x + 204, y + HEIGHT - 30, ClientTranslations.get("common.save"), mx, my, theme);
        // Drawn last, so the edit box widget paints over the panel.
        super.extractRenderState(g, mx, my, pt);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        // Other buttons, and clicks outside the three rectangles, fall through to super, which
        // passes them to widgets such as the edit box.
        if (e.button() == 1) {
            int x = (width - WIDTH) / 2;
            // The top of the button row is 90 px below the panel top when HEIGHT is 120.
            int y = (height - HEIGHT) / 2 + HEIGHT - 30;
            if (inside(e.x(), e.y(), x + 16, y)) {
                onClose();
                return true;
            }
            if (inside(e.x(), e.y(), x + 110, y)) {
                // Clears the saved template; any text typed in the box is discarded.
                EmoteSelectPreferences.resetCustomDeathMessageTemplate(TEMPLATE_ID);
                onClose();
                return true;
            }
            if (inside(e.x(), e.y(), x + 204, y)) {
                // Saves the box text as it stands, including empty text.
                EmoteSelectPreferences.setCustomDeathMessageTemplate(TEMPLATE_ID, input.getValue());
                onClose();
                return true;
            }
        }
        return super.mouseClicked(e, repeated);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    private void button(GuiGraphicsExtractor g, int x, int y, String label, int mx, int my, MenuTheme theme) {
        g.fill(x, y, x + 80, y + 18, inside(mx, my, x, y) ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, 80, 18, theme.accent());
        g.centeredText(font, label, x + 40, y + 5, 0xFFFFFFFF);
    }

    /**
     * Every button is 80x18 and the edges are half-open, so a button at x 16 covers 16 up to but
     * not including 96.
     */
    private static boolean inside(double mx, double my, int x, int y) {
        return mx >= x && my >= y && mx < x + 80 && my < y + 18;
    }
}
