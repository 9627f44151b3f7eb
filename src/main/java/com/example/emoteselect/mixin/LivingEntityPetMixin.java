/*
 * Forces isPickable and isPushable to false for entities that TreePetManager identifies as pets.
 * Other entities keep their normal results. As a result, ray picking passes through pets and
 * collisions do not push them.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.TreePetManager;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityPetMixin {
	@Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
	private void emoteselect$petIsNotPickable(CallbackInfoReturnable<Boolean> cir) {
		if (TreePetManager.isPetEntity((LivingEntity) (Object) this)) {
			cir.setReturnValue(false);
		}
	}

	@Inject(method = "isPushable", at = @At("HEAD"), cancellable = true)
	private void emoteselect$petIsNotPushable(CallbackInfoReturnable<Boolean> cir) {
		if (TreePetManager.isPetEntity((LivingEntity) (Object) this)) {
			cir.setReturnValue(false);
		}
	}
}
