/*
 * Generates getters for PlayerSkinRenderCache's renderInfoCache and defaultSkinCache fields, typed
 * with wildcards so callers can use LoadingCache operations that don't depend on key or value
 * types.
 */
package com.example.emoteselect.mixin;

import com.google.common.cache.LoadingCache;

import net.minecraft.client.renderer.PlayerSkinRenderCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerSkinRenderCache.class)
public interface PlayerSkinRenderCacheAccessor {
    @Accessor("renderInfoCache")
    LoadingCache<?, ?> emoteselect$getRenderInfoCache();

    @Accessor("defaultSkinCache")
    LoadingCache<?, ?> emoteselect$getDefaultSkinCache();
}
