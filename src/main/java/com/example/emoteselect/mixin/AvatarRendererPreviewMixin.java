/*
 * Passes every extracted player render state to ClientEmoteState.capturePreview after the game has
 * filled it in, so the previewed cosmetic stays tied to that state until it is drawn.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.ClientEmoteState;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A menu card extracts the player inside ClientEmoteState.withPreviewCosmetic, but the game draws
 * the extracted state later. Handing the state to capturePreview keeps the previewed cosmetic with
 * it, so the emote layer and the model pose read the preview, not the player's real cosmetics.
 */
@Mixin(AvatarRenderer.class)
public class AvatarRendererPreviewMixin {
	/**
	 * Injected at TAIL so that capturePreview sees the finished state. It runs for every player
	 * extraction, not only for menu cards, and capturePreview decides what to keep.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
	private void emoteselect$capturePreview(Avatar avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
		ClientEmoteState.capturePreview(state);
	}
}
