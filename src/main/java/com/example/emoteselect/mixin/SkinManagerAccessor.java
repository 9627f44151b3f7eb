/*
 * Exposes SkinManager's private skinCache field as a wildcard-typed Guava LoadingCache so other
 * code can read it.
 */
package com.example.emoteselect.mixin;

import com.google.common.cache.LoadingCache;

import net.minecraft.client.resources.SkinManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SkinManager.class)
public interface SkinManagerAccessor {
	@Accessor("skinCache")
	LoadingCache<?, ?> emoteselect$getSkinCache();
}
