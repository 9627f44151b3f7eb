/*
 * Applies full brightness by raising the client's gamma option to its maximum while a player is in
 * a level, visuals are enabled and the FULL_BRIGHT effect is on. It puts the earlier gamma back
 * once any of those stops holding. tick is meant to be called repeatedly, and static fields keep
 * the state between calls so the old gamma is saved only on the first active call.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;

public final class VisualEffectsRenderer {
    private static final double MIN_GAMMA = 0.0D;
    private static final double MAX_GAMMA = 1.0D;
    private static boolean fullBrightApplied;
    private static double previousGamma = 1.0D;

    private VisualEffectsRenderer() {
    }

    public static void tick(Minecraft client) {
        boolean active = client.player != null
                && client.level != null
                && EmoteSelectPreferences.visualsEnabled();
        boolean fullBright = active && EmoteSelectPreferences.isVisualEffectEnabled(VisualEffect.FULL_BRIGHT);

        updateFullBright(client, fullBright);
    }

    private static void updateFullBright(Minecraft client, boolean active) {
        if (client == null || client.options == null) {
            return;
        }
        double currentGamma = client.options.gamma().get();
        if (active) {
            // The gamma is saved only on the switch to active; for example, 0.4 is saved, gamma is
            // set to 1.0, and turning the effect off restores 0.4.
            if (!fullBrightApplied) {
                previousGamma = clampGamma(currentGamma);
                fullBrightApplied = true;
            }
            // Writes the option only when it is below maximum, so a steady active state does not
            // set it again on every call.
            if (currentGamma < MAX_GAMMA) {
                client.options.gamma().set(MAX_GAMMA);
            }
        } else if (fullBrightApplied) {
            client.options.gamma().set(clampGamma(previousGamma));
            fullBrightApplied = false;
        }
    }

    private static double clampGamma(double value) {
        // NaN or infinite values fall back to 1.0; any other value is clamped into 0 to 1.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 1.0D;
        }
        return Math.max(MIN_GAMMA, Math.min(MAX_GAMMA, value));
    }
}
