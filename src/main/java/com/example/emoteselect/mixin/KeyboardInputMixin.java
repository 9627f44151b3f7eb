/*
 * Forwards every keyboard callback to EmoteSelectClient.input() before the game handles it.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectClient;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every key the window reports, pressed, held or released, counts as input for the AFK time.
 */
@Mixin(KeyboardHandler.class)
public class KeyboardInputMixin {
	/**
	 * The full descriptor pins the keyPress overload that takes a window handle, an action and a
	 * KeyEvent. The hook never cancels, so the game still handles the key.
	 */
	@Inject(method = "keyPress(JILnet/minecraft/client/input/KeyEvent;)V", at = @At("HEAD"))
	private void emoteselect$input(long window, int action, KeyEvent event, CallbackInfo ci) {
		EmoteSelectClient.input();
	}
}
