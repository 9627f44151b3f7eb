/*
 * Server-side legacy PvP hooks for living entities. When the mode is enabled for the server, each
 * hit from a living attacker first clears the invulnerability ticks and hurt timers. Damage that a
 * legacy sword block covers is halved.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.TreeLegacyPvp;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityLegacyPvpMixin {
	@Shadow
	public int hurtTime;

	@Shadow
	public int hurtDuration;

	@Shadow
	protected float lastHurt;

	@Inject(method = "hurtServer", at = @At("HEAD"))
	private void emoteselect$acceptLegacyPlayerHits(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
		if (!TreeLegacyPvp.enabled(level.getServer()) || !(source.getEntity() instanceof LivingEntity)) {
			return;
		}

		LivingEntity self = (LivingEntity) (Object) this;
		// Zeroing these before the original hurtServer runs makes it handle the hit as if no
		// recent hit had happened.
		self.setInvulnerableTime(0);
		this.hurtTime = 0;
		this.hurtDuration = 0;
		this.lastHurt = 0.0F;
	}

	@Inject(method = "applyItemBlocking", at = @At("HEAD"), cancellable = true)
	private void emoteselect$legacySwordBlockDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
		LivingEntity self = (LivingEntity) (Object) this;
		if (!TreeLegacyPvp.isLegacySwordBlocking(self, level) || !TreeLegacyPvp.isLegacyBlockableDamage(source)) {
			return;
		}

		// Example: 6.0 damage while blocking returns 3.0, and the normal blocking logic is
		// skipped.
		cir.setReturnValue(amount * 0.5F);
	}
}
