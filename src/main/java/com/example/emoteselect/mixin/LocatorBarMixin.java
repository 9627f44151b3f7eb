/*
 * Replaces locator bar waypoint icons with the tracked player's face when the player-head widget
 * is on. Before each waypoint's blit, an injection looks up the waypoint UUID in the connection's
 * player list. If a player is found, it marks VanillaLocatorBarState and, when the widget is
 * enabled, stores that player's skin texture. The redirect of the same blit then draws a dark
 * frame plus the face and hat layers, or the original sprite when nothing was stored. The texture
 * field carries state from the injection to the redirect and is cleared at both ends.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.UiWidget;
import com.example.emoteselect.client.VanillaLocatorBarState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.contextualbar.LocatorBar;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.waypoints.PartialTickSupplier;
import net.minecraft.world.waypoints.TrackedWaypoint;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocatorBar.class)
public abstract class LocatorBarMixin {
	@Shadow
	private Minecraft minecraft;

	/**
	 * Set by the capture injection and used by the redirect for the same blit; null means draw the
	 * normal sprite.
	 */
	private Identifier emoteselect$playerHeadTexture;

	@Inject(method = "lambda$extractRenderState$1", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V"))
	private void emoteselect$capturePlayerHead(Entity entity, Level level, PartialTickSupplier partialTickSupplier, GuiGraphicsExtractor graphics, int top, TrackedWaypoint waypoint, CallbackInfo ci) {
        // Cleared first so that a waypoint without a player never reuses the previous waypoint's
        // texture.
        emoteselect$playerHeadTexture = null;
        if (minecraft.getConnection() == null) {
            return;
        }
		// Only the UUID side of the waypoint id can resolve to a player entry.
		waypoint.id().left().ifPresent(uuid -> {
			PlayerInfo info = minecraft.getConnection().getPlayerInfo(uuid);
			if (info != null) {
                VanillaLocatorBarState.markPlayerWaypoint();
				if (EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.PLAYER_HEAD_LOCATORBAR.id())) {
					emoteselect$playerHeadTexture = info.getSkin().body().texturePath();
				}
			}
		});
    }

    @Redirect(method = "lambda$extractRenderState$1", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V"))
	private void emoteselect$renderPlayerHead(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
		if (emoteselect$playerHeadTexture == null) {
			graphics.blitSprite(pipeline, sprite, x, y, width, height, color);
			return;
		}
		// One-pixel border. Example: a 9x9 icon at (10, 5) fills from (9, 4) to (20, 15) with 0xCC
		// alpha, which is 80% opaque black.
		graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xCC000000);
		// Scales the 8x8 face region at (8, 8) of the 64x64 skin to the icon size; the next blit
		// draws the hat region at (40, 8) over it.
		graphics.blit(RenderPipelines.GUI_TEXTURED, emoteselect$playerHeadTexture, x, y, 8.0F, 8.0F, width, height, 8, 8, 64, 64);
        graphics.blit(RenderPipelines.GUI_TEXTURED, emoteselect$playerHeadTexture, x, y, 40.0F, 8.0F, width, height, 8, 8, 64, 64);
        // Cleared after drawing so the texture is used for exactly one icon.
        emoteselect$playerHeadTexture = null;
    }
}
