/*
 * Replaces the first sprite blit of the HUD crosshair with TreeCrosshairRenderer, passing a flag
 * for target coloring. The flag is true only when all of these hold: the preference is on, the hit
 * result is a living entity other than the player, and that entity is alive, not removed, not a
 * spectator and attackable. The entity must also be within the active item's attack range; an item
 * without that component counts as in range.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.TreeCrosshairRenderer;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Hud.class)
public abstract class HudCrosshairMixin {
	/**
	 * ordinal = 0 limits the redirect to the first blitSprite call in extractCrosshair; later
	 * calls draw unchanged.
	 */
	@Redirect(
		method = "extractCrosshair",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
			ordinal = 0
		)
	)
	private void emoteselect$redEntityCrosshair(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
		TreeCrosshairRenderer.render(graphics, pipeline, sprite, x, y, width, height, shouldUseTargetColor());
	}

	private static boolean shouldUseTargetColor() {
		Minecraft client = Minecraft.getInstance();
		if (!EmoteSelectPreferences.treeCrosshairEntityTargetColor() || client.player == null || !(client.hitResult instanceof EntityHitResult hit)) {
			return false;
		}
		if (!(hit.getEntity() instanceof LivingEntity entity) || entity == client.player || !entity.isAlive() || entity.isRemoved() || entity.isSpectator() || !entity.isAttackable()) {
			return false;
		}

		// A missing ATTACK_RANGE component returns true, so items lacking one still color the
		// crosshair.
		AttackRange range = client.player.getActiveItem().get(DataComponents.ATTACK_RANGE);
		return range == null || range.isInRange(client.player, hit.getLocation());
	}
}
