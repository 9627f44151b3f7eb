/*
 * Brings a skin image to 64 x 64. A full-size image is passed through unchanged. A 64 x 32 image
 * is copied into the top half of a new image, and its left limbs are filled by mirroring the right
 * ones. Any other size is rejected, and the input is consumed whenever it is not returned.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Skins are stored 64 x 64. A legacy 64 x 32 skin gets its left arm and leg from the right ones,
 * mirrored, as the game does; any other size is refused.
 */
public final class TreeSkinImageNormalizer {
    /** Per face of a 4 x 12 x 4 limb: source x, y, target x, y, width, height within the limb. */
    private static final int[][] LIMB_FACES = {
        {4, 0, 4, 0, 4, 4}, {8, 0, 8, 0, 4, 4},
        {0, 4, 8, 4, 4, 12}, {4, 4, 4, 4, 4, 12}, {8, 4, 0, 4, 4, 12}, {12, 4, 12, 4, 4, 12}
    };

    private TreeSkinImageNormalizer() {
    }

    public static NativeImage normalize(NativeImage image, String label) {
        if (image.getWidth() == 64 && image.getHeight() == 64) {
            return image;
        }
        if (image.getWidth() != 64 || image.getHeight() != 32) {
            String size = image.getWidth() + "x" + image.getHeight();
            // The image is closed before throwing, so the caller must not use or close it after a
            // rejected call.
            image.close();
            throw new IllegalArgumentException("Unsupported skin size " + size + ": " + label);
        }
        NativeImage full = new NativeImage(64, 64, true);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                full.setPixel(x, y, image.getPixel(x, y));
            }
        }
        image.close();
        // The right leg at (0, 16) becomes the left leg at (16, 48), and the right arm at (40, 16)
        // becomes the left arm at (32, 48).
        mirrorLimb(full, 0, 16, 16, 48);
        mirrorLimb(full, 40, 16, 32, 48);
        return full;
    }

    private static void mirrorLimb(NativeImage image, int u, int v, int toU, int toV) {
        for (int[] face : LIMB_FACES) {
            for (int dy = 0; dy < face[5]; dy++) {
                for (int dx = 0; dx < face[4]; dx++) {
                    // Each face is copied with its columns reversed, and, as the face table lists,
                    // the side at x 0 and the side at x 8 swap places.
                    image.setPixel(toU + face[2] + face[4] - 1 - dx, toV + face[3] + dy, image.getPixel(u + face[0] + dx, v + face[1] + dy));
                }
            }
        }
    }
}
