/*
 * Draws a fixed 220x132 panel centred on screen with the current countdown length and five
 * buttons, and maps clicks on the same rectangles to preference changes. Rendering and click
 * handling repeat the same coordinates, so moving a button means changing both. The length is read
 * from EmoteSelectPreferences every frame, so each click shows at once. onClose always opens a new
 * settings screen for the timer widget rather than any earlier screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Asks how long the TIMER widget should count down: a preset cycle or steps of one minute. Start
 * runs the timer (which also shows the widget); both Start and Cancel return to the Mods settings
 * with the timer selected.
 */
public final class TimerDurationScreen extends Screen {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 132;

    public TimerDurationScreen() {
        super(Component.literal(ClientTranslations.get("timer.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // A dark rectangle offset 5 and 6 pixels gives the panel a drop shadow.
        g.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        g.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        g.outline(x, y, WIDTH, HEIGHT, theme.accent());
        g.text(font, ClientTranslations.get("timer.title"), x + 16, y + 12, 0xFFFFFFFF);
        // The clock sits between the -1m and +1m buttons, which take the left and right 40 pixels
        // of that row.
        g.centeredText(font, UiOverlayRenderer.clock(EmoteSelectPreferences.timerDurationSeconds()), x + WIDTH / 2, y + 38, theme.warmAccent());
        button(g, x + 16, y + 32, 40, "-1m", mx, my, theme);
        button(g, x + WIDTH - 56, y + 32, 40, "+1m", mx, my, theme);
        button(g, x + 16, y + 62, WIDTH - 32, ClientTranslations.get("timer.preset"), mx, my, theme);
        button(g, x + 16, y + HEIGHT - 30, 90, ClientTranslations.get("common.cancel"), mx, my, theme);
        button(g, x + WIDTH - 106, y + HEIGHT - 30, 90, ClientTranslations.get("timer.start"), mx, my, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        // Only button 1 acts; other buttons keep the default handling.
        if (e.button() != 1) return super.mouseClicked(e, repeated);
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        // Read once before the branches, so a step of 60 applies to the value at click time: 300
        // seconds becomes 240 or 360. Any lower limit is left to the setter.
        int seconds = EmoteSelectPreferences.timerDurationSeconds();
        if (inside(e.x(), e.y(), x + 16, y + 32, 40, 18)) {
            EmoteSelectPreferences.setTimerDurationSeconds(seconds - 60);
        } else if (inside(e.x(), e.y(), x + WIDTH - 56, y + 32, 40, 18)) {
            EmoteSelectPreferences.setTimerDurationSeconds(seconds + 60);
        } else if (inside(e.x(), e.y(), x + 16, y + 62, WIDTH - 32, 18)) {
            EmoteSelectPreferences.cycleTimerDuration();
        } else if (inside(e.x(), e.y(), x + 16, y + HEIGHT - 30, 90, 18)) {
            onClose();
        } else if (inside(e.x(), e.y(), x + WIDTH - 106, y + HEIGHT - 30, 90, 18)) {
            // The timer starts before the screen is replaced, so the settings screen already sees
            // it running.
            EmoteSelectPreferences.startTimer();
            onClose();
        } else {
            return super.mouseClicked(e, repeated);
        }
        return true;
    }

    @Override
    public void onClose() {
        // The default close handling also comes here, so every close ends on the timer settings.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen(UiWidget.TIMER));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, String label, int mx, int my, MenuTheme theme) {
        // The hover test uses the same 18-pixel height as the click tests.
        boolean hovered = inside(mx, my, x, y, w, 18);
        g.fill(x, y, x + w, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, w, 18, hovered ? 0xFFFFFFFF : theme.accent());
        g.centeredText(font, label, x + w / 2, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: a point on the right or bottom edge counts as outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
