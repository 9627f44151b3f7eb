/*
 * Adds a legacy PvP toggle to the create world screen and carries its value into the new world.
 * The value lives in TreeLegacyPvp, keyed by this screen. The button flips it and relabels itself,
 * and onCreate copies it into the pending world value.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.ClientTranslations;
import com.example.emoteselect.client.TreeLegacyPvp;
import com.example.emoteselect.client.TreeUtilityButton;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreateWorldScreen.class)
public abstract class CreateWorldScreenMixin extends Screen {
	/**
	 * Assigned on every init, so the click handler always relabels the latest button.
	 */
	@Unique
	private TreeUtilityButton emoteselect$legacyPvpButton;

	protected CreateWorldScreenMixin(Component title) {
		super(title);
	}

	/**
	 * An on/off button for legacy PvP in the new world; its state belongs to this screen, so it
	 * survives the screen's own re-inits.
	 */
	@Inject(method = "init()V", at = @At("TAIL"))
	private void emoteselect$addLegacyPvpButton(CallbackInfo ci) {
		// Placed at the left edge, 56 pixels above the bottom; each init rebuilds the label from
		// the stored value.
		emoteselect$legacyPvpButton = this.addRenderableWidget(TreeUtilityButton.text(this.font, 8, this.height - 56, emoteselect$legacyPvpLabel(), () -> {
			TreeLegacyPvp.setCreateScreenValue(this, !TreeLegacyPvp.createScreenValue(this));
			emoteselect$legacyPvpButton.setMessage(Component.literal(emoteselect$legacyPvpLabel()));
		}));
	}

	/**
	 * The chosen value waits until the new world's integrated server runs; the client tick then
	 * writes it into the world.
	 */
	@Inject(method = "onCreate", at = @At("HEAD"))
	private void emoteselect$keepLegacyPvpForNewWorld(CallbackInfo ci) {
		TreeLegacyPvp.setPendingWorldValue(TreeLegacyPvp.createScreenValue(this));
	}

	@Unique
	private String emoteselect$legacyPvpLabel() {
		// The on or off word is translated first, then passed into the label's translation.
		return ClientTranslations.get("create_world.legacy_pvp", ClientTranslations.get(TreeLegacyPvp.createScreenValue(this) ? "common.on" : "common.off"));
	}
}
