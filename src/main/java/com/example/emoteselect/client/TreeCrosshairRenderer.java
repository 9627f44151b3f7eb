/*
 * Draws a configurable crosshair in place of the given sprite, building every shape from filled
 * rectangles and reading all settings from EmoteSelectPreferences on each call. render falls back
 * to the sprite when the feature is off; otherwise it centers on the sprite box and calls
 * renderConfigured, which the preview overloads reuse with an integer scale. renderConfigured
 * derives scaled sizes and colors, draws an optional outline pass beneath the main shape, then an
 * optional center dot. drawShape dispatches on the preset string to drawRect, drawCircle or drawX,
 * and inverted rectangles go through drawInvertedRect, whose texture setup is attempted until it
 * succeeds or fails once.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the configurable Tree crosshair.
 *
 * The color-inversion mode draws a white 1x1 dynamic texture through the
 * crosshair pipeline.
 */
public final class TreeCrosshairRenderer {
	private static final Identifier INVERT_PIXEL = Identifier.fromNamespaceAndPath("emoteselect", "tree_crosshair_invert_pixel");
	/**
	 * Becomes true only after registration and upload both succeed; later calls then skip setup
	 * entirely.
	 */
	private static boolean invertTextureRegistered;
	/**
	 * Latches a failed setup so it is not retried; inverted rectangles are then drawn as opaque
	 * white fills.
	 */
	private static boolean invertTextureFailed;

	private TreeCrosshairRenderer() {
	}

	/**
	 * pipeline and sprite are used only when the custom crosshair is off. The center uses integer
	 * division, so x 10 and width 15 give centerX 17.
	 */
	public static void render(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, boolean redEntityTarget) {
		if (!EmoteSelectPreferences.treeCrosshairEnabled()) {
			graphics.blitSprite(pipeline, sprite, x, y, width, height);
			return;
		}

		int centerX = x + width / 2;
		int centerY = y + height / 2;
		renderConfigured(graphics, centerX, centerY, EmoteSelectPreferences.treeCrosshairScale(), redEntityTarget);
	}

	private static void renderConfigured(GuiGraphicsExtractor graphics, int centerX, int centerY, float scale, boolean entityTarget) {
		// Each size is multiplied by scale and rounded half up; width, height and thickness are
		// kept at least 1 and gap at least 0. For example, width 5 at scale 1.5 gives 7.5, which
		// rounds to 8.
		int width = Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairWidth() * scale));
		int height = Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairHeight() * scale));
		int thickness = Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairThickness() * scale));
		int gap = Math.max(0, Math.round(EmoteSelectPreferences.treeCrosshairGap() * scale));
		boolean invert = EmoteSelectPreferences.treeCrosshairInverted();
		boolean entityMode = entityTarget && EmoteSelectPreferences.treeCrosshairEntityTargetColor();
		// Inversion is turned off while the entity-target color applies, so that color takes
		// precedence over inverting.
		boolean forceVisibleInvert = invert && !entityMode;
		// Converts the opacity fraction to an alpha byte: 0.5 gives 127.5, which rounds to 128;
		// withAlpha clamps anything outside 0 to 255.
		int effectiveOpacity = Math.round(EmoteSelectPreferences.treeCrosshairOpacity() * 255.0F);
		int color = entityMode ? EmoteSelectPreferences.treeCrosshairEntityTargetColorValue() : animatedColor();
		color = withAlpha(color, effectiveOpacity);
		if (forceVisibleInvert) {
			color = withAlpha(0xFFFFFFFF, effectiveOpacity);
		}
		String preset = EmoteSelectPreferences.treeCrosshairPreset();
		int outlineColor = withAlpha(EmoteSelectPreferences.treeCrosshairOutlineColor(), effectiveOpacity);
		// The outline is drawn first, with its thickness raised by at least 1, so the main shape
		// painted over it leaves a border; inversion mode draws no outline.
		if (!forceVisibleInvert && EmoteSelectPreferences.treeCrosshairOutline()) {
			int outlineThickness = thickness + Math.max(1, EmoteSelectPreferences.treeCrosshairOutlineThickness());
			drawShape(graphics, centerX, centerY, width, height, outlineThickness, gap, outlineColor, preset, false);
		}
		drawShape(graphics, centerX, centerY, width, height, thickness, gap, color, preset, forceVisibleInvert);
		if (EmoteSelectPreferences.treeCrosshairCenterDot()) {
			int dotSize = Math.max(1, Math.round(EmoteSelectPreferences.treeCrosshairCenterDotSize() * scale));
			if (!forceVisibleInvert && EmoteSelectPreferences.treeCrosshairOutline()) {
				// The dot's outline grows by twice the outline thickness, and by at least 2. For
				// example, dot 2 with outline 1 gives a 4-pixel square starting at centerX - 2.
				int outlineSize = dotSize + Math.max(2, EmoteSelectPreferences.treeCrosshairOutlineThickness() * 2);
				drawRect(graphics, centerX - outlineSize / 2, centerY - outlineSize / 2, outlineSize, outlineSize, outlineColor, false);
			}
			drawRect(graphics, centerX - dotSize / 2, centerY - dotSize / 2, dotSize, dotSize, color, forceVisibleInvert);
		}
	}

	public static void renderPreview(GuiGraphicsExtractor graphics, int centerX, int centerY, int scale) {
		renderPreview(graphics, centerX, centerY, scale, false);
	}

	/**
	 * Scales below 1 are raised to 1, so a zero or negative preview scale still draws at the
	 * configured size.
	 */
	public static void renderPreview(GuiGraphicsExtractor graphics, int centerX, int centerY, int scale, boolean entityTarget) {
		renderConfigured(graphics, centerX, centerY, Math.max(1, scale), entityTarget);
	}

	/**
	 * With rainbow off, the base color is returned unchanged. With it on, the hue cycles once per
	 * period in milliseconds: speed 1 gives 2400, while speed 20 gives 120, which is raised to the
	 * 240 floor. Saturation is 0.72 and brightness 1; alpha is forced opaque here and replaced
	 * later by withAlpha.
	 */
	public static int animatedColor() {
		int baseColor = EmoteSelectPreferences.treeCrosshairColor();
		if (!EmoteSelectPreferences.treeCrosshairRainbow()) {
			return baseColor;
		}
		float speed = EmoteSelectPreferences.treeCrosshairRainbowSpeed();
		long period = Math.max(240L, Math.round(2400.0F / speed));
		float hue = (float) (System.currentTimeMillis() % period) / period;
		int rgb = Color.HSBtoRGB(hue, 0.72F, 1.0F);
		return 0xFF000000 | (rgb & 0x00FFFFFF);
	}

	private static void drawShape(GuiGraphicsExtractor graphics, int centerX, int centerY, int width, int height, int thickness, int gap, int color, String preset, boolean invert) {
		// Preset names must match exactly; any other string, including "", gets the default
		// four-arm cross, and a null preset makes the String switch throw.
		switch (preset) {
			// A square of side 2*thickness+1 centered on the point, so thickness 2 gives 5x5
			// starting at centerX - 2.
			case "DOT" ->
					drawRect(graphics, centerX - thickness, centerY - thickness, thickness * 2 + 1, thickness * 2 + 1, color, invert);
			case "CIRCLE" ->
					drawCircle(graphics, centerX, centerY, Math.max(4, gap + width / 2), thickness, color, false, invert);
			case "CIRCLE_DOT" -> {
				drawCircle(graphics, centerX, centerY, Math.max(4, gap + width / 2), thickness, color, false, invert);
				drawRect(graphics, centerX - thickness, centerY - thickness, thickness * 2 + 1, thickness * 2 + 1, color, invert);
			}
			case "T_SHAPE" -> {
				// One bar above the center, lifted by gap, plus a horizontal bar whose top edge
				// sits on centerY; there is no bottom arm.
				drawRect(graphics, centerX - thickness / 2, centerY - gap - height, thickness, height, color, invert);
				drawRect(graphics, centerX - width / 2, centerY, width, thickness, color, invert);
			}
			case "X_SHAPE" ->
					drawX(graphics, centerX, centerY, Math.max(width, height), thickness, color, invert);
			default -> {
				// Four arms, each pushed out from the center by gap: the vertical arms are height
				// long and the horizontal arms are width long.
				drawRect(graphics, centerX - thickness / 2, centerY - gap - height, thickness, height, color, invert);
				drawRect(graphics, centerX - thickness / 2, centerY + gap + 1, thickness, height, color, invert);
				drawRect(graphics, centerX - gap - width, centerY - thickness / 2, width, thickness, color, invert);
				drawRect(graphics, centerX + gap + 1, centerY - thickness / 2, width, thickness, color, invert);
			}
		}
	}

	private static void drawCircle(GuiGraphicsExtractor graphics, int centerX, int centerY, int radius, int thickness, int color, boolean filled, boolean invert) {
		// Approximates the ring by stamping thickness-sized squares at radius*6 points, with at
		// least 20, so radius 5 gives 30 stamps.
		int segments = Math.max(20, radius * 6);
		for (int i = 0; i < segments; i++) {
			double angle = (Math.PI * 2.0D * i) / segments;
			int x = centerX + Mth.floor(Math.cos(angle) * radius);
			int y = centerY + Mth.floor(Math.sin(angle) * radius);
			drawRect(graphics, x - thickness / 2, y - thickness / 2, thickness, thickness, color, invert);
		}
		if (filled) {
			drawRect(graphics, centerX - thickness, centerY - thickness, thickness * 2, thickness * 2, color, invert);
		}
	}

	private static void drawX(GuiGraphicsExtractor graphics, int centerX, int centerY, int radius, int thickness, int color, boolean invert) {
		// Stamps squares along both diagonals from -radius to radius, making 2*(2*radius+1)
		// stamps; the radius is the larger of width and height.
		for (int i = -radius; i <= radius; i++) {
			drawRect(graphics, centerX + i - thickness / 2, centerY + i - thickness / 2, thickness, thickness, color, invert);
			drawRect(graphics, centerX + i - thickness / 2, centerY - i - thickness / 2, thickness, thickness, color, invert);
		}
	}

	private static void drawRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
		drawRect(graphics, x, y, width, height, color, false);
	}

	private static void drawRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color, boolean invert) {
		// Sizes are raised to 1, so zero or negative values still draw one pixel.
		int safeWidth = Math.max(1, width);
		int safeHeight = Math.max(1, height);
		if (invert) {
			drawInvertedRect(graphics, x, y, safeWidth, safeHeight);
			return;
		}
		graphics.fill(x, y, x + safeWidth, y + safeHeight, color);
	}

	private static void drawInvertedRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
		// Without the texture, the fill is opaque white, ignoring color and opacity.
		if (!ensureInvertTexture()) {
			graphics.fill(x, y, x + width, y + height, 0xFFFFFFFF);
			return;
		}
		// Stretches the single texel over the rectangle: a UV region of 1x1 on a 1x1 texture
		// scaled to width by height.
		graphics.blit(RenderPipelines.CROSSHAIR, INVERT_PIXEL, x, y, 0.0F, 0.0F, width, height, 1, 1);
	}

	private static boolean ensureInvertTexture() {
		if (invertTextureRegistered) {
			return true;
		}
		if (invertTextureFailed) {
			return false;
		}
		try {
			NativeImage image = new NativeImage(1, 1, false);
			image.setPixelABGR(0, 0, 0xFFFFFFFF);
			DynamicTexture texture = new DynamicTexture(() -> "tree_crosshair_invert_pixel", image);
			// The texture is registered under INVERT_PIXEL before upload so that blit can resolve
			// it by that identifier.
			Minecraft.getInstance().getTextureManager().register(INVERT_PIXEL, texture);
			texture.upload();
			invertTextureRegistered = true;
			return true;
		} catch (Throwable throwable) {
			invertTextureFailed = true;
			System.err.println("[TreeClient] Inverted crosshair texture setup failed; falling back to static crosshair: " + throwable);
			return false;
		}
	}

	private static int withAlpha(int color, int alpha) {
		// Clamps alpha and replaces the top byte, so 0x12FF0000 with alpha 128 becomes 0x80FF0000.
		return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
	}
}
