/*
 * Draws a keystrokes overlay of eight keys: W, then A S D, then two wide mouse-button keys, then
 * Shift and Space, each lit while its bound key mapping is held. render is the gated entry point
 * that reads enabled state, position and scale from preferences, while renderAt takes them as
 * arguments so the position editor can preview unsaved values. All sizes derive from the scale.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class KeystrokesRenderer {
    private KeystrokesRenderer() {
    }

    /**
     * The widget is square and grows linearly with scale. For example, at scale 1.5 it is 129 by 129.
     */
    public static int width(float scale) {
        return Math.round(86F * scale);
    }

    public static int height(float scale) {
        return Math.round(86F * scale);
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.KEYSTROKES.id())) {
            return;
        }

        renderAt(graphics, client, EmoteSelectPreferences.keystrokesX(), EmoteSelectPreferences.keystrokesY(), EmoteSelectPreferences.keystrokesScale(), true);
    }

    public static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale, boolean live) {
        // At scale 1 a key is 18 pixels, the gap 3 and a wide key 2 * 18 + 3 = 39, so a wide key
        // spans two keys plus the gap between them and the rows line up; the gap never drops below
        // 2.
        int key = Math.round(18F * scale);
        int gap = Math.max(2, Math.round(3F * scale));
        int wide = key * 2 + gap;
        // Every key, wide or not, is one key tall.
        int height = key;
        // With live false no key shows pressed, because each down flag is ANDed with it.
        drawKey(graphics, client, x + key + gap, y, key, height, "W", live && client.options.keyUp.isDown(), scale);
        drawKey(graphics, client, x, y + key + gap, key, height, "A", live && client.options.keyLeft.isDown(), scale);
        drawKey(graphics, client, x + key + gap, y + key + gap, key, height, "S", live && client.options.keyDown.isDown(), scale);
        drawKey(graphics, client, x + (key + gap) * 2, y + key + gap, key, height, "D", live && client.options.keyRight.isDown(), scale);

        // The third row starts two key pitches down, which at scale 1 is y + 42, and the last row
        // is at y + 63.
        int row = y + (key + gap) * 2;
        drawKey(graphics, client, x, row, wide, height, "LK", live && client.options.keyAttack.isDown(), scale);
        drawKey(graphics, client, x + wide + gap, row, wide, height, "RK", live && client.options.keyUse.isDown(), scale);
        row += key + gap;
        drawKey(graphics, client, x, row, wide, height, "Shift", live && client.options.keyShift.isDown(), scale);
        drawKey(graphics, client, x + wide + gap, row, wide, height, "Space", live && client.options.keyJump.isDown(), scale);
    }

    private static void drawKey(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, int width, int height, String label, boolean down, float scale) {
        // A pressed key gets a solid blue fill with white border and text; otherwise the fill
        // alpha follows the transparency preference and the text follows the configured text
        // colour.
        int fill = down ? 0xEE2B6BFF : EmoteSelectPreferences.hudTransparent(UiWidget.KEYSTROKES.id()) ? 0x66080C14 : 0xDD080C14;
        int border = down ? 0xFFFFFFFF : 0xAA65C7FF;
        // Drop shadow offset 2 pixels right and down, drawn first so the key covers most of it.
        graphics.fill(x + 2, y + 2, x + width + 2, y + height + 2, 0x66000000);
        graphics.fill(x, y, x + width, y + height, fill);
        graphics.outline(x, y, width, height, border);
        // The label's vertical offset grows with scale but never drops below 4 pixels.
        graphics.centeredText(client.font, label, x + width / 2, y + Math.max(4, Math.round(6F * scale)), down ? 0xFFFFFFFF : EmoteSelectPreferences.hudTextColor(UiWidget.KEYSTROKES.id()));
    }
}
