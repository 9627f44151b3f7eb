/*
 * Moves a first-person shield sideways, down and forward before the arm and item are submitted,
 * but only when the side shield visual effect is enabled. The offset is mirrored for the off hand
 * by flipping the sign of x.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.VisualEffect;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class ItemInHandRendererMixin {
	@Inject(method = "submitArmWithItem", at = @At("HEAD"))
	private void emoteselect$sideShield(PlayerRenderState player, FirstPersonHandsAndItemsRenderState handState, float partialTick,
									float pitch, InteractionHand hand, float swingProgress, ItemStack stack,
									float equippedProgress, PoseStack poseStack, SubmitNodeCollector collector, int light, CallbackInfo ci) {
		if (!EmoteSelectPreferences.isVisualEffectEnabled(VisualEffect.SIDE_SHIELD) || !stack.is(Items.SHIELD)) {
			return;
		}

		// Example: the main hand translates by (0.32, -0.12, 0.18) and the off hand by (-0.32,
		// -0.12, 0.18). The translation is applied at HEAD, so everything the method draws
		// afterward uses it.
		float side = hand == InteractionHand.OFF_HAND ? -1.0F : 1.0F;
		poseStack.translate(side * 0.32F, -0.12F, 0.18F);
	}
}
