/*
 * Holds the one pose adjustment that GeckoLib emote passes need inside a player render layer.
 */
package com.example.emoteselect.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

/** Moves a GeckoLib pass into the player's model space. */
public final class PlayerSpaceTransform {
    private PlayerSpaceTransform() {
    }

    /**
     * A layer's pose is the player model's, which the player renderer turned upside down and
     * moved by 1.501 blocks; the geometry is built on the feet, y up, so both are undone here.
     */
    public static void applyPlayerSpace(PoseStack poseStack) {
        // Translating before scaling means each point is flipped first, so y 0 maps to 1.501.
        poseStack.translate(0.0f, 1.501f, 0.0f);
        poseStack.scale(-1.0f, -1.0f, 1.0f);
    }
}
