/*
 * At the start of each extract call, adds or removes one post-processing effect id in the
 * renderer's requested list. The effect is kept only while a level is rendered with a player and
 * level present, no screen is open, visuals are enabled and the color saturation widget is on. In
 * every other frame, all matching ids are removed, so the effect switches off as soon as any
 * condition fails.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.UiWidget;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererVisualPostMixin {
	private static final String TREE_NAMESPACE = "emoteselect";
	private static final String VISUAL_EFFECTS_PATH = "visual_effects";
	private static final Identifier VISUAL_EFFECTS_ID = Identifier.fromNamespaceAndPath(TREE_NAMESPACE, VISUAL_EFFECTS_PATH);

	@Shadow
	@Final
	private List<Identifier> requestedPostEffects;

	@Inject(method = "extract", at = @At("HEAD"))
	private void emoteselect$updateVisualPostEffect(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
		Minecraft client = Minecraft.getInstance();
		boolean visualPost = renderLevel
			&& client.player != null
			&& client.level != null
			&& client.gui.screen() == null
			&& EmoteSelectPreferences.visualsEnabled()
			&& EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.COLOR_SATURATION.id());

		if (visualPost) {
			// The list persists between frames, so this check stops the id from being appended
			// again every frame.
			if (!requestedPostEffects.contains(VISUAL_EFFECTS_ID)) {
				requestedPostEffects.add(VISUAL_EFFECTS_ID);
			}
			return;
		}

		// removeIf drops every matching entry, so a duplicate added earlier is cleared too.
		requestedPostEffects.removeIf(GameRendererVisualPostMixin::isTreeVisualPostEffect);
	}

	/**
	 * Null-tolerant test for ids whose namespace and path equal those of VISUAL_EFFECTS_ID.
	 */
	private static boolean isTreeVisualPostEffect(Identifier id) {
		return id != null
			&& TREE_NAMESPACE.equals(id.getNamespace())
			&& VISUAL_EFFECTS_PATH.equals(id.getPath());
	}
}
