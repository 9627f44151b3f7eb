/*
 * Draws an underline marker under the selected tab and slides it between tabs with a cubic
 * ease-out over 190 ms. State persists across frames: draw compares the tab object it receives
 * with the one it last saw. On a change, it restarts the animation from wherever the marker
 * currently is.
 */
package com.example.emoteselect.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class AnimatedTabIndicator {
    private static final long DURATION_NANOS = 190_000_000L;

    private Object selected;
    private float fromX;
    private float fromWidth;
    private float targetX;
    private float targetWidth;
    private long started;
    private boolean initialized;

    public void draw(GuiGraphicsExtractor graphics, Object selectedTab, int x, int width, int y, int color) {
        long now = System.nanoTime();
        if (!this.initialized) {
            this.initialized = true;
            this.selected = selectedTab;
            this.fromX = this.targetX = x;
            this.fromWidth = this.targetWidth = width;
            this.started = now;
        } else if (this.selected != selectedTab) {
            float progress = this.progress(now);
            this.fromX = mix(this.fromX, this.targetX, progress);
            this.fromWidth = mix(this.fromWidth, this.targetWidth, progress);
            this.targetX = x;
            this.targetWidth = width;
            this.selected = selectedTab;
            this.started = now;
        } else if (this.targetX != x || this.targetWidth != width) {
            this.fromX = this.targetX = x;
            this.fromWidth = this.targetWidth = width;
            this.started = now;
        }

        float progress = this.progress(now);
        int left = Math.round(mix(this.fromX, this.targetX, progress));
        // The width is interpolated separately and added to the rounded left edge.
        int right = Math.round(left + mix(this.fromWidth, this.targetWidth, progress));
        if (right > left) {
            // Two fills make a 3 px tall bar whose top and bottom rows are 1 px shorter at each
            // end, rounding the corners.
            graphics.fill(left + 1, y, right - 1, y + 3, color);
            graphics.fill(left, y + 1, right, y + 2, color);
        }
    }

    // Cubic ease-out over the animation duration.
    private float progress(long now) {
        // Example: halfway through, t = 0.5 gives 1 - 0.125 = 0.875.
        float t = Math.max(0.0F, Math.min(1.0F, (float) (now - this.started) / DURATION_NANOS));
        return 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
    }

    private static float mix(float start, float end, float t) {
        return start + (end - start) * t;
    }
}
