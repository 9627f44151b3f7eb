/*
 * Lets swords be raised to block when TreeLegacyPvp is enabled. Using a sword starts item use and
 * consumes the interaction, and the use duration becomes 72,000 ticks, which is an hour at 20
 * ticks per second. The use animation reports BLOCK. Other items, or a disabled mode, fall through
 * to the normal methods.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.TreeLegacyPvp;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ItemLegacyPvpMixin {
	@Inject(method = "use", at = @At("HEAD"), cancellable = true)
	private void emoteselect$legacySwordBlockUse(Level level, Player player, InteractionHand hand,
											 CallbackInfoReturnable<InteractionResult> cir) {
		ItemStack stack = player.getItemInHand(hand);
		if (!TreeLegacyPvp.enabled(player) || !TreeLegacyPvp.isSword(stack)) {
			return;
		}

		// Starting use here keeps the sword raised; setting CONSUME cancels the original use
		// method.
		player.startUsingItem(hand);
		cir.setReturnValue(InteractionResult.CONSUME);
	}

	@Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
	private void emoteselect$legacySwordBlockDuration(ItemStack stack, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
		// Entities that are not players pass null to enabled.
		if (!TreeLegacyPvp.enabled(entity instanceof Player player ? player : null) || !TreeLegacyPvp.isSword(stack)) {
			return;
		}

		cir.setReturnValue(72_000);
	}

	@Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
	private void emoteselect$legacySwordBlockAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
		// Uses the client-wide check because this method receives no entity or level.
		if (!TreeLegacyPvp.enabledClient() || !TreeLegacyPvp.isSword(stack)) {
			return;
		}

		cir.setReturnValue(ItemUseAnimation.BLOCK);
	}
}
