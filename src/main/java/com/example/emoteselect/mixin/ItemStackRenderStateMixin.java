/*
 * Adds fields for the item id, display context and hotbar flag to each render state, which other
 * code sets through ItemModelRenderStateAccess. Submit then uses these fields to reshape the
 * model. At HEAD it may push a pose and apply hand offsets, rotations and a uniform scale from
 * ItemModelPreferences. At TAIL it pops only if it pushed. The transformed flag links the two
 * injections, so a submit never pops a pose it did not push.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.ItemModelPreferences;
import com.example.emoteselect.client.ItemModelRenderStateAccess;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStackRenderState.class)
public abstract class ItemStackRenderStateMixin implements ItemModelRenderStateAccess {
	@Unique
	private Identifier emoteselect$item;
	@Unique
	private ItemDisplayContext emoteselect$context;
	@Unique
	private boolean emoteselect$hotbar;
	/**
	 * True only between a HEAD injection that pushed a pose and the matching TAIL pop.
	 */
	@Unique
	private boolean emoteselect$transformed;

	@Override
	public void emoteselect$setItem(Identifier item, ItemDisplayContext context, boolean hotbar) {
		emoteselect$item = item;
		emoteselect$context = context;
		emoteselect$hotbar = hotbar;
	}

	@Override
	public Identifier emoteselect$item() {
		return emoteselect$item;
	}

	@Override
	public ItemDisplayContext emoteselect$context() {
		return emoteselect$context;
	}

	@Override
	public boolean emoteselect$hotbar() {
		return emoteselect$hotbar;
	}

	@Inject(method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V", at = @At("HEAD"))
	private void emoteselect$applyModelTransform(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int color, CallbackInfo ci) {
		// Reset first so that an early return never keeps a true left over from an earlier submit.
		emoteselect$transformed = false;
		if (emoteselect$item == null || emoteselect$context == null || !EmoteSelectPreferences.isUiWidgetEnabled("item_model")) {
			return;
		}
		float scale = ItemModelPreferences.scale(emoteselect$item, emoteselect$context, emoteselect$hotbar);
		// Offsets and rotations apply only in first person and the two third-person hand contexts;
		// all other contexts get scaling alone.
		boolean hand = emoteselect$context.firstPerson() || emoteselect$context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || emoteselect$context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		ItemModelPreferences.Settings settings = ItemModelPreferences.get(emoteselect$item);
		// Skips the push when nothing would change. Example: a scale of 1.0 in a non-hand context,
		// or a scale of 1.0 in hand with DEFAULT settings.
		if (scale == 1.0F && (!hand || settings.equals(ItemModelPreferences.Settings.DEFAULT))) {
			return;
		}
		poseStack.pushPose();
		emoteselect$transformed = true;
		// Translation comes before the rotations and the scale, so hand offsets are in unscaled
		// units.
		if (hand) {
			poseStack.translate(settings.handX(), settings.handY(), settings.handZ());
			poseStack.rotateDegrees(Axis.XP, settings.rotationX());
			poseStack.rotateDegrees(Axis.YP, settings.rotationY());
			poseStack.rotateDegrees(Axis.ZP, settings.rotationZ());
		}
		poseStack.scale(scale, scale, scale);
	}

	@Inject(method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V", at = @At("TAIL"))
	private void emoteselect$restoreModelTransform(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int color, CallbackInfo ci) {
		if (emoteselect$transformed) {
			poseStack.popPose();
		}
		emoteselect$transformed = false;
	}
}
