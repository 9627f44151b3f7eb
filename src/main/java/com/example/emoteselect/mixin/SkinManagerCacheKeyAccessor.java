/*
 * Reads the profileId UUID from SkinManager's nested CacheKey class, which is targeted by its name
 * string.
 */
package com.example.emoteselect.mixin;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.resources.SkinManager$CacheKey")
public interface SkinManagerCacheKeyAccessor {
	@Accessor("profileId")
	UUID emoteselect$getProfileId();
}
