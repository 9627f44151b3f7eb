/*
 * Overrides attack timing when TreeLegacyPvp.enabled is true for this player: attack strength
 * always reads as full, sweep attacks never trigger, and both methods that reset the attack
 * strength ticker are cancelled. When it returns false, each of the four injections returns
 * without changes and vanilla behaviour runs.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.TreeLegacyPvp;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerLegacyPvpMixin {

    @Inject(method = "getAttackStrengthScale", at = @At("HEAD"), cancellable = true)
    private void emoteselect$legacyAttackStrength(float baseTime, CallbackInfoReturnable<Float> cir) {
        // The cast through Object is needed because the mixin class is not a Player subtype at
        // compile time, although at runtime this is the Player instance.
        if (TreeLegacyPvp.enabled((Player) (Object) this)) {
            cir.setReturnValue(1.0f);
        }
    }

    @Inject(method = "isSweepAttack", at = @At("HEAD"), cancellable = true)
    private void emoteselect$disableLegacySweep(boolean fullyCharged, boolean critical, boolean sprintKnockback,
                                                CallbackInfoReturnable<Boolean> cir) {
        if (TreeLegacyPvp.enabled((Player) (Object) this)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Cancelling both reset methods keeps the ticker from restarting after a swing. This matches
     * getAttackStrengthScale returning 1.0 here, so no cooldown ever applies.
     */
    @Inject(method = "resetAttackStrengthTicker", at = @At("HEAD"), cancellable = true)
    private void emoteselect$keepLegacyAttackReady(CallbackInfo ci) {
        if (TreeLegacyPvp.enabled((Player) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "resetOnlyAttackStrengthTicker", at = @At("HEAD"), cancellable = true)
    private void emoteselect$keepLegacyAttackOnlyReady(CallbackInfo ci) {
        if (TreeLegacyPvp.enabled((Player) (Object) this)) {
            ci.cancel();
        }
    }
}
