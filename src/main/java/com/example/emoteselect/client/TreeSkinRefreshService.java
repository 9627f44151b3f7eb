/*
 * Forces a player's skin to be fetched again. It drops the synced skin and the cached skin entries
 * held for that UUID, fetches the profile after a short delay and loads its skin. Then, on the
 * client thread, it gives the player's PlayerInfo a fresh skin lookup. Calls for the same UUID
 * share one future until it completes. The future yields false when the profile cannot be fetched
 * or its skin fails to load, and true once the lookup install is scheduled.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.mixin.PlayerInfoSkinLookupAccessor;
import com.example.emoteselect.mixin.PlayerSkinRenderCacheAccessor;
import com.example.emoteselect.mixin.SkinManagerAccessor;
import com.example.emoteselect.mixin.SkinManagerCacheKeyAccessor;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.services.ProfileResult;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.item.component.ResolvableProfile;

public final class TreeSkinRefreshService {
    /**
     * At most one pending refresh per UUID; an entry is removed when its future completes, whether
     * or not it succeeded.
     */
    private static final ConcurrentHashMap<UUID, CompletableFuture<Boolean>> IN_FLIGHT = new ConcurrentHashMap<>();
    /**
     * Runs each task 350 ms after submission on the default async pool, so the fetch starts that
     * long after the caches are cleared.
     */
    private static final Executor PROFILE_EXECUTOR = CompletableFuture.delayedExecutor(350L, TimeUnit.MILLISECONDS);

    private TreeSkinRefreshService() {
    }

    public static CompletableFuture<Boolean> refresh(UUID playerUuid) {
        if (playerUuid == null) {
            return CompletableFuture.completedFuture(false);
        }
        // computeIfAbsent makes a second call during a refresh return the same future instead of
        // starting another fetch.
        return IN_FLIGHT.computeIfAbsent(playerUuid, uuid -> refreshProfile(uuid)
            .whenComplete((result, error) -> IN_FLIGHT.remove(uuid)));
    }

    private static CompletableFuture<Boolean> refreshProfile(UUID playerUuid) {
        Minecraft client = Minecraft.getInstance();
        // The synced skin would take precedence over the fetched one in skinForPlayer, so it is
        // dropped, together with the cache entries, on the calling thread before any fetch.
        TreeSkinOverrideService.clearSynced(playerUuid);
        invalidateSkinManager(client, playerUuid);
        invalidateRenderCache(client, playerUuid);

        return CompletableFuture.supplyAsync(() -> {
            try {
                // Any runtime failure or missing result becomes null, which completes the refresh
                // with false.
                ProfileResult result = client.services().sessionService().fetchProfile(playerUuid, true);
                return result == null ? null : result.profile();
            } catch (RuntimeException exception) {
                return null;
            }
        }, PROFILE_EXECUTOR).thenCompose(profile -> {
            if (profile == null) {
                return CompletableFuture.completedFuture(false);
            }
            // handle turns a failed skin load into false instead of an exceptional future.
            return client.getSkinManager().get(profile).handle((skin, error) -> {
                if (error != null) {
                    return false;
                }
                // The lookup is installed on the client thread; true is returned once that is
                // scheduled, even if installLookup later finds no connection or no entry.
                client.execute(() -> installLookup(client, playerUuid, profile));
                return true;
            });
        });
    }

    private static void installLookup(Minecraft client, UUID playerUuid, GameProfile profile) {
        if (client.getConnection() == null) {
            return;
        }
        PlayerInfo playerInfo = client.getConnection().getPlayerInfo(playerUuid);
        if (playerInfo == null) {
            return;
        }
        // Secure textures are required for every player except the local one.
        boolean requireSecure = !client.isLocalPlayer(playerUuid);
        ((PlayerInfoSkinLookupAccessor) playerInfo).emoteselect$setSkinLookup(
            client.getSkinManager().createLookup(profile, requireSecure));
    }

    private static void invalidateSkinManager(Minecraft client, UUID playerUuid) {
        LoadingCache<?, ?> cache = ((SkinManagerAccessor) client.getSkinManager()).emoteselect$getSkinCache();
        // Keys are copied to an array first so that entries can be invalidated during the loop;
        // only keys that expose a profile id through the accessor are compared.
        for (Object key : cache.asMap().keySet().toArray()) {
            if (key instanceof SkinManagerCacheKeyAccessor accessor && playerUuid.equals(accessor.emoteselect$getProfileId())) {
                ((LoadingCache<Object, ?>) cache).invalidate(key);
            }
        }
    }

    private static void invalidateRenderCache(Minecraft client, UUID playerUuid) {
        PlayerSkinRenderCacheAccessor accessor = (PlayerSkinRenderCacheAccessor) client.playerSkinRenderCache();
        // Both render caches are keyed by ResolvableProfile, so they are cleared the same way.
        invalidateResolvableProfiles(accessor.emoteselect$getRenderInfoCache(), playerUuid);
        invalidateResolvableProfiles(accessor.emoteselect$getDefaultSkinCache(), playerUuid);
    }

    private static void invalidateResolvableProfiles(LoadingCache<?, ?> cache, UUID playerUuid) {
        for (Object key : cache.asMap().keySet().toArray()) {
            // Entries match on the id of the key's partial profile.
            if (key instanceof ResolvableProfile profile && playerUuid.equals(profile.partialProfile().id())) {
                ((LoadingCache<Object, ?>) cache).invalidate(key);
            }
        }
    }
}
