/*
 * Draws the locator bar in its own unscaled coordinate space. render positions it from the HUD
 * preferences and hands over to renderPreview. renderPreview pushes a translate-and-scale, draws
 * the background, track and centre tick, then one marker per visible player or waypoint through
 * marker, and pops. It also works with no player or level, drawing the empty bar.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * The mod's own locator bar, 214 x 40 before scaling: a marker for each other player and/or
 * waypoint (by locatorBarMode) within 90 degrees of the view direction, placed by its bearing,
 * with its name above and its distance below.
 */
public final class LocatorBarRenderer {
    private static final int WIDTH = 214;
    private static final int HEIGHT = 40;
    private static final int CENTER = WIDTH / 2;
    /** Pixels from the centre to a marker straight to the side. */
    private static final int HALF_SPAN = 100;

    private LocatorBarRenderer() {
    }

    /** Default place: centred at the top, 5 px down. */
    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        String id = UiWidget.LOCATOR_BAR.id();
        if (!EmoteSelectPreferences.isUiWidgetEnabled(id) || client.player == null || client.level == null) return;
        float scale = EmoteSelectPreferences.hudScale(id);
        // The default x centres the scaled width: at scale 1.5 on a 480 px wide GUI, (480 - 321) /
        // 2 = 79.
        int x = EmoteSelectPreferences.hudX(id, (graphics.guiWidth() - Math.round(WIDTH * scale)) / 2);
        renderPreview(graphics, client, x, EmoteSelectPreferences.hudY(id, 5), scale);
    }

    public static void renderPreview(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // All later coordinates are bar pixels, since the pose is already moved and scaled.
        graphics.fill(0, 0, WIDTH, HEIGHT, EmoteSelectPreferences.hudTransparent(UiWidget.LOCATOR_BAR.id()) ? 0x66080C14 : 0xDD080C14);
        // Track from x 7 to 208; the + 1 makes the right end reach CENTER + HALF_SPAN.
        graphics.fill(CENTER - HALF_SPAN, 23, CENTER + HALF_SPAN + 1, 25, 0xAA65C7FF);
        graphics.fill(CENTER, 19, CENTER + 1, 29, 0xFFFFFFFF);
        if (client.player != null && client.level != null) {
            EmoteSelectPreferences.LocatorBarMode mode = EmoteSelectPreferences.locatorBarMode();
            if (mode != EmoteSelectPreferences.LocatorBarMode.WAYPOINTS) {
                for (AbstractClientPlayer other : client.level.players()) {
                    if (other != client.player) {
                        marker(graphics, client, other.getName().getString(), other.getX(), other.getZ(), 0xFFFFFFFF);
                    }
                }
            }
            if (mode != EmoteSelectPreferences.LocatorBarMode.PLAYERS) {
                String dimension = client.level.dimension().location().toString();
                for (EmoteSelectPreferences.Waypoint waypoint : EmoteSelectPreferences.waypoints()) {
                    // A waypoint with an empty dimension shows in every dimension.
                    if (waypoint.dimension().isEmpty() || waypoint.dimension().equals(dimension)) {
                        // Aimed at the block's centre; the colour gets full alpha whatever its top
                        // byte holds.
                        marker(graphics, client, waypoint.name(), waypoint.x() + 0.5, waypoint.z() + 0.5, 0xFF000000 | waypoint.color());
                    }
                }
            }
        }
        graphics.pose().popMatrix();
    }

    /**
     * Yaw 0 looks towards +z and grows turning right, so a target 90 degrees to the right sits
     * HALF_SPAN px right of the centre.
     */
    private static void marker(GuiGraphicsExtractor graphics, Minecraft client, String name, double x, double z, int color) {
        double dx = x - client.player.getX();
        double dz = z - client.player.getZ();
        // atan2(-dx, dz) gives 0 for a target at +z and 90 for one at -x, matching the yaw.
        double bearing = Math.toDegrees(Math.atan2(-dx, dz));
        // Java's % keeps the dividend's sign, so 540 is added before the second % to bring any
        // difference into [-180, 180). Bearing 10 with yaw 350 gives -340, then 200, then 20.
        double relative = ((bearing - client.player.getYRot()) % 360.0 + 540.0) % 360.0 - 180.0;
        // Targets behind the player are not drawn.
        if (Math.abs(relative) > 90.0) return;
        // A target 20 degrees to the right gives 107 + round(22.2) = 129.
        int mx = CENTER + (int) Math.round(relative / 90.0 * HALF_SPAN);
        graphics.fill(mx - 2, 21, mx + 3, 27, color);
        graphics.centeredText(client.font, name, mx, 4, color);
        // Horizontal distance only; height is ignored.
        graphics.centeredText(client.font, String.format(Locale.ROOT, "%dm", Math.round(Math.hypot(dx, dz))), mx, 30, 0xFFB8C7E6);
    }
}
