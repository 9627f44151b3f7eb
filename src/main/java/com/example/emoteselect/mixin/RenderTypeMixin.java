/*
 * Overrides the dynamic transform uniforms for glint render types while the custom glint widget is
 * enabled, returning a slice built from a time-scrolled, tilted texture matrix and a
 * preference-chosen tint.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.UiWidget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.Util;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RenderType.class)
public abstract class RenderTypeMixin {
	@Inject(
		method = "writeDynamicTransforms",
		at = @At("HEAD"),
		cancellable = true
	)
	private void emoteselect$customGlint(
		Matrix4f modelView,
		CallbackInfoReturnable<GpuBufferSlice> cir
	) {
		RenderType self = (RenderType) (Object) this;
		String renderTypeName = self.toString();

		// Matching uses a substring of the render type's string form.
		if (
			!EmoteSelectPreferences.isUiWidgetEnabled(
				UiWidget.CUSTOM_GLINT.id()
			)
			|| !renderTypeName.contains("glint")
		) {
			return;
		}

		float scale;
		// The checks run in order, so a name containing both "armor" and "entity" gets 0.16.
		if (renderTypeName.contains("armor")) {
			scale = 0.16F;
		} else if (renderTypeName.contains("entity")) {
			scale = 0.5F;
		} else {
			scale = 8.0F;
		}

		// Scroll the glint texture over time, tilted and scaled per render type
		long time = (long) (Util.getMillis() * EmoteSelectPreferences.glintSpeed() * 8.0);
		Matrix4f texture = new Matrix4f()
			.translation(
				-(time % 110000L) / 110000.0F,
				(time % 30000L) / 30000.0F,
				0.0F
			)
			.rotateZ((float) Math.toRadians(10.0))
			.scale(scale);

		int color = EmoteSelectPreferences.glintColor();
		// Alpha is forced to 1; for example, 0xFF8000 gives about (1.0, 0.5, 0.0).
		Vector4f tint = new Vector4f(
			((color >>> 16) & 0xFF) / 255.0F,
			((color >>> 8) & 0xFF) / 255.0F,
			(color & 0xFF) / 255.0F,
			1.0F
		);

		// Setting the return value cancels the original method, so this slice replaces its result.
		cir.setReturnValue(
			RenderSystem.getDynamicUniforms().writeTransform(
				modelView,
				tint,
				new Vector3f(),
				texture
			)
		);
	}
}
