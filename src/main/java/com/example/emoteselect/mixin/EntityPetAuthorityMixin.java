/*
 * Forces isLocalInstanceAuthoritative to return true for any entity that TreePetManager reports as
 * a pet. For other entities the injection returns without cancelling, so the original check runs.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.TreePetManager;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityPetAuthorityMixin {
	@Inject(method = "isLocalInstanceAuthoritative", at = @At("HEAD"), cancellable = true)
	private void emoteselect$treePetsSimulateLocally(CallbackInfoReturnable<Boolean> cir) {
		if (TreePetManager.isPetEntity((Entity) (Object) this)) {
			cir.setReturnValue(true);
		}
	}
}
