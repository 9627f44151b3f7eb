/*
 * Hooks Screen's init, removed and extractRenderState methods: screens whose runtime class lives
 * in the mod's client package get text input focus switched on at init and off at removal, and
 * after a screen extracts its own state the mod's logo and chat popup are added to the same
 * graphics.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.ChatPopup;
import com.example.emoteselect.client.ScreenLogoRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ScreenMixin {
	// Only the mod's own screens get text input focus toggled
	@Inject(
		method = "init(II)V",
		at = @At("TAIL")
	)
	private void emoteselect$enableTextInput(
		int width,
		int height,
		CallbackInfo ci
	) {
		Screen screen = (Screen) (Object) this;
		if (screen.getClass().getName().startsWith("com.example.emoteselect.client.")) {
			Minecraft.getInstance().onTextInputFocusChange(screen, true);
		}
	}

	@Inject(
		method = "removed",
		at = @At("TAIL")
	)
	private void emoteselect$disableTextInput(CallbackInfo ci) {
		Screen screen = (Screen) (Object) this;
		// This uses the same prefix test as init, so focus is turned off only for screens it was
		// turned on for.
		if (screen.getClass().getName().startsWith("com.example.emoteselect.client.")) {
			Minecraft.getInstance().onTextInputFocusChange(screen, false);
		}
	}

	@Inject(
		method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V",
		at = @At("TAIL")
	)
	private void emoteselect$renderChatPopup(
		GuiGraphicsExtractor graphics,
		int mouseX,
		int mouseY,
		float partialTick,
		CallbackInfo ci
	) {
		// This runs at TAIL, so both are added after the screen's own content, and the popup
		// follows the logo.
		ScreenLogoRenderer.render(graphics, Minecraft.getInstance());
		ChatPopup.render(graphics, Minecraft.getInstance());
	}
}
