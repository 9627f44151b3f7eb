/*
 * Brackets hotbar drawing with a flag in ItemModelRenderContext. The flag is set when
 * extractItemHotbar starts and cleared when it returns, so item models resolved in between can
 * tell that they belong to the hotbar.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.ItemModelRenderContext;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudHotbarMixin {
	/**
	 * Items drawn while the hotbar is drawn take the hotbar scale of their model settings.
	 */
	@Inject(method = "extractItemHotbar", at = @At("HEAD"))
	private void emoteselect$startHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
		// Set before the method body runs, so every item the hotbar resolves reads true from
		// ItemModelRenderContext.hotbar().
		ItemModelRenderContext.hotbar(true);
	}

	@Inject(method = "extractItemHotbar", at = @At("RETURN"))
	private void emoteselect$endHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
		// Cleared on return, so items drawn anywhere else after the hotbar read false again.
		ItemModelRenderContext.hotbar(false);
	}
}
