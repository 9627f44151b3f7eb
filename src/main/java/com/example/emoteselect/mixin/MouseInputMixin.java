/*
 * Hooks the three mouse callbacks at their head, and each one only notifies
 * EmoteSelectClient.input(). None of them cancels, so the game's own handling always follows.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectClient;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mouse buttons, the wheel and moving the mouse count as input for the AFK time.
 */
@Mixin(MouseHandler.class)
public class MouseInputMixin {
	/**
	 * Called for presses and releases alike; the action value is not inspected.
	 */
	@Inject(method = "onButton(JLnet/minecraft/client/input/MouseButtonInfo;I)V", at = @At("HEAD"))
	private void emoteselect$button(long window, MouseButtonInfo button, int action, CallbackInfo ci) {
		EmoteSelectClient.input();
	}

	/**
	 * Any scroll counts, whatever its direction or size.
	 */
	@Inject(method = "onScroll(JDD)V", at = @At("HEAD"))
	private void emoteselect$scroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
		EmoteSelectClient.input();
	}

	/**
	 * Every reported cursor position counts; x and y are not compared with earlier values, so even
	 * a tiny move counts as input.
	 */
	@Inject(method = "onMove(JDD)V", at = @At("HEAD"))
	private void emoteselect$move(long window, double x, double y, CallbackInfo ci) {
		EmoteSelectClient.input();
	}
}
