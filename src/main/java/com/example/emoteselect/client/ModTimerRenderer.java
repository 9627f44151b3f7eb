/*
 * Turns the stored end time into whole seconds left and hands the translated line to the shared
 * text widget renderer.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws the countdown of the TIMER widget, e.g. "Timer: 4:59", below the text rows sharing its
 * anchor. It stays at 0:00 once run out, until the timer is stopped.
 */
public final class ModTimerRenderer {
    private ModTimerRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        long end = EmoteSelectPreferences.timerEndMillis();
        // An end of 0 or less means no timer is set. Otherwise 299,001 ms left rounds to 300 s and
        // 299,000 ms to 299 s; past the end, Math.max holds it at 0.
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TIMER.id()) || end <= 0L) return;
        // Rounded up, so a fresh 5 minute timer shows 5:00 rather than 4:59.
        long seconds = Math.max(0L, (end - System.currentTimeMillis() + 999L) / 1000L);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.TIMER.id());
        UiOverlayRenderer.renderTextWidget(graphics, client, UiWidget.TIMER, position, UiOverlayRenderer.textRows(client, position),
                ClientTranslations.get("hud.timer", UiOverlayRenderer.clock(seconds)));
    }
}
