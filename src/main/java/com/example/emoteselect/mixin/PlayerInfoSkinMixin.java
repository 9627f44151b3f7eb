/*
 * Replaces the result of PlayerInfo.getSkin after the game has computed it. The game's skin and
 * the player's profile id go to TreeSkinOverrideService.skinForPlayer, and whatever that returns
 * is what callers get.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.TreeSkinOverrideService;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerInfo.class)
public abstract class PlayerInfoSkinMixin {
	/**
	 * A player's skin as drawn: the local Tree skin for this player, a skin another player synced,
	 * or the game's own.
	 */
	@Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
	private void emoteselect$treeSkin(CallbackInfoReturnable<PlayerSkin> cir) {
		// The double cast is needed because the mixin class is not a PlayerInfo at compile time;
		// at runtime this is the PlayerInfo instance.
		cir.setReturnValue(TreeSkinOverrideService.skinForPlayer(((PlayerInfo) (Object) this).getProfile().id(), cir.getReturnValue()));
	}
}
