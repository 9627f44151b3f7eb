/*
 * render() is the in-game entry point. It gives up unless the widget is on and a track plays,
 * works out the position from the saved scale and layout, and then calls renderAt(). renderAt()
 * draws at any point, and with live false it always draws the placeholder, whatever is playing.
 * width() and height() give the scaled size that positioning needs.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The MUSIC_NOW_PLAYING widget: a 160 x 30 box (before scaling) with the track's icon, title and
 * mod. Live, it shows the playing track; otherwise, and when nothing plays, a placeholder.
 */
public final class TreeMusicNowPlayingHudRenderer {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 30;

    private TreeMusicNowPlayingHudRenderer() {
    }

    /** In game only while a track plays, at its free layout or else 4 px in from its anchor. */
    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        String id = UiWidget.MUSIC_NOW_PLAYING.id();
        // Both checks come before any drawing, so a disabled widget or silence costs nothing.
        if (!EmoteSelectPreferences.isUiWidgetEnabled(id) || TreeMusicManager.activeTrack() == null) return;
        float scale = EmoteSelectPreferences.hudScale(id);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(id);
        // The scaled size is passed to UiPosition so that anchoring uses the box's real on-screen
        // size. hudX and hudY then take the saved value or this anchored one.
        renderAt(graphics, client, EmoteSelectPreferences.hudX(id, position.x(graphics.guiWidth(), width(scale), 4)),
                EmoteSelectPreferences.hudY(id, position.y(graphics.guiHeight(), height(scale), 4)), scale, true);
    }

    public static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale, boolean live) {
        String id = UiWidget.MUSIC_NOW_PLAYING.id();
        TreeMusicTrack track = live ? TreeMusicManager.activeTrack() : null;
        // Translating and then scaling lets everything below use unscaled 0..160 by 0..30
        // coordinates. The pop at the end restores the pose for other HUD drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // The transparent setting picks the other background fill.
        graphics.fill(0, 0, WIDTH, HEIGHT, EmoteSelectPreferences.hudTransparent(id) ? 0x66080C14 : 0xDD080C14);
        int color = EmoteSelectPreferences.hudTextColor(id);
        if (track != null) {
            graphics.item(track.stack(), 6, 7);
            // Text is cut to WIDTH - 32 = 128 px. Starting at x 28, it ends at 156, inside the 160
            // px box and clear of the icon at x 6.
            graphics.text(client.font, client.font.plainSubstrByWidth(track.title(), WIDTH - 32), 28, 6, color);
            graphics.text(client.font, client.font.plainSubstrByWidth(track.modName(), WIDTH - 32), 28, 17, 0xFF9AA8C7);
        } else {
            graphics.text(client.font, ClientTranslations.get("music.hud.title"), 28, 6, color);
            graphics.text(client.font, ClientTranslations.get("music.hud.nothing"), 28, 17, 0xFF9AA8C7);
        }
        graphics.pose().popMatrix();
    }

    public static int width(float scale) {
        // A scale of 1.5 gives 240, and 0.75 gives 120.
        return Math.round(WIDTH * scale);
    }

    public static int height(float scale) {
        return Math.round(HEIGHT * scale);
    }
}
