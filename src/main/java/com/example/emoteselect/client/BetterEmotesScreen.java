/*
 * Draws a centred panel with two option buttons and a Back button, and maps clicks on the same
 * rectangles to preference changes. The capturing flag links the methods: the second button sets
 * it, and the next mouse click or key press is then stored as the cancel input instead of being
 * handled normally. Leaving the screen always opens UiSettingsScreen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Better Emotes options: who sees this player's emotes, and the key or mouse button that cancels
 * an emote. After a click on the cancel button, the next key or mouse button pressed is taken
 * (Escape keeps the old one).
 */
public final class BetterEmotesScreen extends Screen {
    private static final int WIDTH = 240;
    private static final int HEIGHT = 124;
    private boolean capturing;

    public BetterEmotesScreen() {
        super(Component.literal(ClientTranslations.get("widget.better_emotes")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        // The panel is centred. mouseClicked recomputes x and y the same way, so the button
        // offsets there must match the ones used here.
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // The shadow is offset 5 px right and 6 px down. It is drawn before the panel so the panel
        // covers most of it.
        g.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        g.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        g.outline(x, y, WIDTH, HEIGHT, theme.accent());
        g.text(font, ClientTranslations.get("widget.better_emotes"), x + 16, y + 12, 0xFFFFFFFF);
        button(g, x + 16, y + 34, ClientTranslations.get("better_emotes.visibility",
                ClientTranslations.get(EmoteSelectPreferences.friendsOnlyEmotes() ? "better_emotes.friends" : "better_emotes.everyone")), mx, my, theme);
        button(g, x + 16, y + 60, capturing ? ClientTranslations.get("better_emotes.press")
                : ClientTranslations.get("better_emotes.cancel_input", EmoteSelectPreferences.cancelEmoteInputLabel()), mx, my, theme);
        button(g, x + 16, y + HEIGHT - 30, ClientTranslations.get("common.back"), mx, my, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        // This check comes before the button tests, so any mouse button, even outside the buttons,
        // becomes the new cancel input, stored as "mouse:" plus the button number.
        if (capturing) {
            capturing = false;
            EmoteSelectPreferences.setCancelEmoteInput("mouse:" + e.button());
            return true;
        }
        // Only button 1 reaches the hit tests; other buttons go to the default Screen handling.
        if (e.button() != 1) return super.mouseClicked(e, repeated);
        int x = (width - WIDTH) / 2 + 16;
        int y = (height - HEIGHT) / 2;
        if (inside(e.x(), e.y(), x, y + 34)) {
            EmoteSelectPreferences.toggleEmoteVisibility();
        } else if (inside(e.x(), e.y(), x, y + 60)) {
            capturing = true;
        } else if (inside(e.x(), e.y(), x, y + HEIGHT - 30)) {
            onClose();
        } else {
            return super.mouseClicked(e, repeated);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (!capturing) return super.keyPressed(e);
        capturing = false;
        // Capture ends on any key, but key code 41 is not stored; every other key is saved as
        // "key:" plus its code.
        if (e.key() != 41) EmoteSelectPreferences.setCancelEmoteInput("key:" + e.key());
        return true;
    }

    @Override
    public void onClose() {
        // Always returns to UiSettingsScreen rather than to the screen that opened this one.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Buttons are WIDTH - 32 = 208 px wide and 18 px tall, which leaves 16 px margins on both
     * sides of the panel.
     */
    private void button(GuiGraphicsExtractor g, int x, int y, String label, int mx, int my, MenuTheme theme) {
        boolean hovered = inside(mx, my, x, y);
        g.fill(x, y, x + WIDTH - 32, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, WIDTH - 32, 18, hovered ? 0xFFFFFFFF : theme.accent());
        g.centeredText(font, label, x + (WIDTH - 32) / 2, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mx, double my, int x, int y) {
        // Bounds are half-open, so a point exactly on the right or bottom edge is outside.
        return mx >= x && my >= y && mx < x + WIDTH - 32 && my < y + 18;
    }
}
