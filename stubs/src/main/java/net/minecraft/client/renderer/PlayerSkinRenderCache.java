// Stand-in for Minecraft's PlayerSkinRenderCache (implements the mod's accessor, as Mixin would at run time), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

import com.example.emoteselect.mixin.PlayerSkinRenderCacheAccessor;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.GameProfile;
import net.minecraft.world.item.component.ResolvableProfile;

public class PlayerSkinRenderCache implements PlayerSkinRenderCacheAccessor {
	private final LoadingCache<ResolvableProfile, GameProfile> renderInfoCache = CacheBuilder.newBuilder().build(CacheLoader.from(ResolvableProfile::partialProfile));
	private final LoadingCache<ResolvableProfile, GameProfile> defaultSkinCache = CacheBuilder.newBuilder().build(CacheLoader.from(ResolvableProfile::partialProfile));

	@Override
	public LoadingCache<?, ?> emoteselect$getRenderInfoCache() {
		return renderInfoCache;
	}

	@Override
	public LoadingCache<?, ?> emoteselect$getDefaultSkinCache() {
		return defaultSkinCache;
	}
}
