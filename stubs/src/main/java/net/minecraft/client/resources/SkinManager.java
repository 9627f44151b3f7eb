// Stand-in for Minecraft's SkinManager (implements the mod's accessor, as Mixin would at run time), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.resources;

import com.example.emoteselect.mixin.SkinManagerAccessor;
import com.example.emoteselect.mixin.SkinManagerCacheKeyAccessor;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager implements SkinManagerAccessor {
	/** No texture service is reached here, so every profile resolves to no skin. */
	private final LoadingCache<CacheKey, CompletableFuture<Optional<PlayerSkin>>> skinCache = CacheBuilder.newBuilder()
		.build(CacheLoader.from(key -> CompletableFuture.completedFuture(Optional.empty())));

	public CompletableFuture<Optional<PlayerSkin>> get(GameProfile profile) {
		return skinCache.getUnchecked(new CacheKey(profile.id()));
	}

	public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
		// requireSecure is ignored here; the game drops unsigned textures when it is set.
		CompletableFuture<Optional<PlayerSkin>> skin = get(profile);
		return () -> skin.getNow(Optional.empty()).orElse(null);
	}

	@Override
	public LoadingCache<?, ?> emoteselect$getSkinCache() {
		return skinCache;
	}

	record CacheKey(UUID profileId) implements SkinManagerCacheKeyAccessor {
		@Override
		public UUID emoteselect$getProfileId() {
			return profileId;
		}
	}
}
