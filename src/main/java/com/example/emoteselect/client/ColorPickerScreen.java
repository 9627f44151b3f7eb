/*
 * Edits a 24-bit colour held in rgb, shown as a preview square, a hex code, eight palette swatches
 * and three sliders. A click on a slider row starts a drag: draggingChannel remembers the channel
 * until release, and mouseDragged keeps setting that channel from the pointer's x position.
 * extractRenderState and mouseClicked each compute the panel origin, so their layout offsets must
 * stay in step. Only Done calls the consumer.
 */
package com.example.emoteselect.client;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Picks an opaque colour with red, green and blue sliders or a palette swatch. Done hands the colour
 * (with full alpha) to the consumer and returns to the parent; Cancel, Escape and onClose return
 * without a change.
 */
public final class ColorPickerScreen extends Screen {
    private static final int WIDTH = 260;
    private static final int HEIGHT = 190;
    private static final int TRACK_X = 34;
    private static final int TRACK_W = 180;
    private static final int[] PALETTE = {
            0xFFFFFFFF, 0xFF000000, 0xFFFF5555, 0xFFFFAA00, 0xFFFFFF55, 0xFF55FF55, 0xFF65C7FF, 0xFFFF55FF
    };
    private final Screen parent;
    private final String title;
    private final IntConsumer onPick;
    private int rgb;
    private int draggingChannel = -1;

    public ColorPickerScreen(Screen parent, String title, int initialColor, IntConsumer onPick) {
        super(Component.literal(title));
        this.parent = parent;
        this.title = title;
        this.onPick = onPick;
        // Drops any alpha from the initial colour; 0xFF alpha is added back in previews and on
        // Done.
        this.rgb = initialColor & 0xFFFFFF;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        g.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        g.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        g.outline(x, y, WIDTH, HEIGHT, theme.accent());
        g.text(font, title, x + 16, y + 12, 0xFFFFFFFF);
        g.fill(x + 16, y + 32, x + 64, y + 80, 0xFF000000 | rgb);
        g.outline(x + 16, y + 32, 48, 48, 0xFFFFFFFF);
        g.text(font, String.format(Locale.ROOT, "#%06X", rgb), x + 76, y + 36, theme.text());
        for (int i = 0; i < PALETTE.length; i++) {
            // Swatches are 14 px squares spaced 20 px apart from x + 76; mouseClicked tests the
            // same rectangles.
            g.fill(x + 76 + i * 20, y + 56, x + 90 + i * 20, y + 70, PALETTE[i]);
            g.outline(x + 76 + i * 20, y + 56, 14, 14, 0xAAFFFFFF);
        }
        String[] names = {"R", "G", "B"};
        for (int channel = 0; channel < 3; channel++) {
            // Channels 0, 1 and 2 are red, green and blue, each row 20 px below the last.
            int rowY = y + 96 + channel * 20;
            int value = channel(channel);
            g.text(font, names[channel], x + 16, rowY, theme.text());
            g.fill(x + TRACK_X, rowY + 2, x + TRACK_X + TRACK_W, rowY + 6, 0xFF344259);
            // The knob sits value/255 of the way along the 180 px track, so 128 lands at
            // round(90.35) = 90 px.
            int knob = x + TRACK_X + Math.round(value / 255.0F * TRACK_W);
            // Shift binds tighter than |, so the filled part of the track is opaque pure red,
            // green or blue.
            g.fill(x + TRACK_X, rowY + 2, knob, rowY + 6, 0xFF000000 | 0xFF << (16 - channel * 8));
            g.fill(knob - 2, rowY - 2, knob + 3, rowY + 10, 0xFFFFD166);
            g.text(font, Integer.toString(value), x + TRACK_X + TRACK_W + 8, rowY, theme.text());
        }
        button(g, x + 16, y + HEIGHT - 28, ClientTranslations.get("common.cancel"), mx, my, theme);
        button(g, x + WIDTH - 116, y + HEIGHT - 28, ClientTranslations.get("common.done"), mx, my, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        // Only button 1 picks swatches, starts drags or presses buttons; other buttons fall
        // through to Screen.
        if (e.button() != 1) return super.mouseClicked(e, repeated);
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        for (int i = 0; i < PALETTE.length; i++) {
            if (inside(e.x(), e.y(), x + 76 + i * 20, y + 56, 14, 14)) {
                // A swatch replaces all three channels at once, with the palette alpha stripped.
                rgb = PALETTE[i] & 0xFFFFFF;
                return true;
            }
        }
        for (int channel = 0; channel < 3; channel++) {
            // The hit row reaches 4 px past each end of the track, so both ends are easy to grab.
            if (inside(e.x(), e.y(), x + TRACK_X - 4, y + 94 + channel * 20, TRACK_W + 8, 14)) {
                draggingChannel = channel;
                setChannel(channel, e.x());
                return true;
            }
        }
        if (inside(e.x(), e.y(), x + 16, y + HEIGHT - 28, 100, 18)) {
            // Cancel leaves the consumer uncalled.
            onClose();
            return true;
        }
        if (inside(e.x(), e.y(), x + WIDTH - 116, y + HEIGHT - 28, 100, 18)) {
            // Full alpha is added, so the consumer always gets an opaque ARGB colour.
            onPick.accept(0xFF000000 | rgb);
            Minecraft.getInstance().gui.setScreen(parent);
            return true;
        }
        return super.mouseClicked(e, repeated);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // Without an active drag, moves are passed on. During a drag the pointer may leave the
        // row, and setChannel clamps the value.
        if (draggingChannel < 0) return super.mouseDragged(e, dx, dy);
        setChannel(draggingChannel, e.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Any release ends a drag, whichever button it was.
        draggingChannel = -1;
        return super.mouseReleased(e);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int channel(int channel) {
        // Shifts first, then masks: for rgb 0x336699, channel 1 gives 0x66.
        return rgb >> (16 - channel * 8) & 0xFF;
    }

    private void setChannel(int channel, double mouseX) {
        int left = (width - WIDTH) / 2 + TRACK_X;
        // The pointer's share of the track is clamped to 0..1 and scaled to 0..255. A point 90 px
        // past the left end is 0.5, which gives 127.5 and rounds to 128; anything left of the
        // track gives 0.
        int value = (int) Math.round(Math.max(0.0, Math.min(1.0, (mouseX - left) / TRACK_W)) * 255.0);
        int shift = 16 - channel * 8;
        // Clears the channel's byte, then ORs in the new value; & binds tighter than |. Setting
        // green to 0xFF in 0x336699 gives 0x33FF99.
        rgb = rgb & ~(0xFF << shift) | value << shift;
    }

    private void button(GuiGraphicsExtractor g, int x, int y, String label, int mx, int my, MenuTheme theme) {
        boolean hovered = inside(mx, my, x, y, 100, 18);
        g.fill(x, y, x + 100, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, 100, 18, hovered ? 0xFFFFFFFF : theme.accent());
        g.centeredText(font, label, x + 50, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Bounds are half-open, so the right and bottom edges are outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
