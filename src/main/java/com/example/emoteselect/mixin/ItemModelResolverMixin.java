/*
 * Feeds the item render state from the resolver: the registry key, the display context and the
 * hotbar flag from HudHotbarMixin are written before the state is filled. The cast only works if
 * ItemStackRenderState implements ItemModelRenderStateAccess at runtime; otherwise it throws
 * ClassCastException.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.ItemModelRenderContext;
import com.example.emoteselect.client.ItemModelRenderStateAccess;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs at the head of updateForTopItem and reads the hotbar flag at that moment, so hotbar items
 * must be resolved after ItemModelRenderContext.hotbar(true) and before hotbar(false).
 */
@Mixin(ItemModelResolver.class)
public abstract class ItemModelResolverMixin {
	/**
	 * Tags each filled render state with its item, display context and whether the hotbar is being
	 * drawn, so ItemStackRenderStateMixin can apply the item's model settings on submit.
	 */
	@Inject(method = "updateForTopItem", at = @At("HEAD"))
	private void emoteselect$tagItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext context, Level level, ItemOwner owner, int seed, CallbackInfo ci) {
		((ItemModelRenderStateAccess) output).emoteselect$setItem(BuiltInRegistries.ITEM.getKey(stack.getItem()), context, ItemModelRenderContext.hotbar());
	}
}
