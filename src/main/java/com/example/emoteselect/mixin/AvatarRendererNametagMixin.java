/*
 * Replaces a player's name tag at render time whenever any nametag cosmetic is active for that
 * player. The injected code runs at the head of submitNameTag. It gathers the style, modifiers,
 * customized look and music track for the render state's entity id. It then either returns and
 * lets the game draw its own tag, or draws the cosmetic tag itself and cancels the game's.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.NametagCustomizationState;
import com.example.emoteselect.client.NametagEffectRenderer;
import com.example.emoteselect.client.TreeMusicManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A player with a nametag style, a modifier, a customized look or a shared Tree Music track gets
 * that name tag in place of the game's: drawn by NametagEffectRenderer as in the menu's preview, half a block over the name
 * tag attachment and facing the camera. Any other player keeps the game's name tag.
 */
@Mixin(AvatarRenderer.class)
public class AvatarRendererNametagMixin {
	@Inject(method = "submitNameTag(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/CameraRenderState;)V", at = @At("HEAD"), cancellable = true)
	private void emoteselect$drawNametagCosmetics(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
		// There is nothing to draw without a tag or its attachment point, so the game's own method
		// runs as usual.
		if (state.nameTag == null || state.nameTagAttachment == null) {
			return;
		}
		Minecraft client = Minecraft.getInstance();
		// Without a level the game time is 0.
		long gameTime = client.level == null ? 0L : client.level.getGameTime();
		EmoteType style = NametagEffectRenderer.activeStyle(state.id, gameTime);
		NametagEffectRenderer.Modifiers modifiers = NametagEffectRenderer.activeModifiers(state.id, gameTime);
		NametagCustomizationState.Style look = NametagCustomizationState.get(state.id);
		Entity entity = client.level == null ? null : client.level.getEntity(state.id);
		// The music track needs the entity's UUID, so an entity that the level cannot find by id
		// has no track.
		String music = entity == null ? null : TreeMusicManager.nametagTrack(entity.getUUID());
		if (style == null && modifiers.equals(NametagEffectRenderer.NONE) && look.equals(NametagCustomizationState.DEFAULT) && music == null) {
			return;
		}
		// Push and pop keep these transforms from leaking into the rest of the player's rendering.
		poseStack.pushPose();
		poseStack.translate((float) state.nameTagAttachment.x, (float) state.nameTagAttachment.y + 0.5F, (float) state.nameTagAttachment.z);
		poseStack.mulPose(camera.orientation);
		// The negative Y scale flips the text upright, and 0.025 makes one font pixel a fortieth
		// of a block.
		poseStack.scale(0.025F, -0.025F, 0.025F);
		NametagEffectRenderer.drawTag(NametagEffectRenderer.world(poseStack, collector, state.lightCoords, !state.isDiscrete), client.font,
			state.nameTag.getString(), style, modifiers, NametagEffectRenderer.renderTime(client), look, music);
		poseStack.popPose();
		// Cancelling skips the game's own tag, so only the cosmetic one is drawn.
		ci.cancel();
	}
}
