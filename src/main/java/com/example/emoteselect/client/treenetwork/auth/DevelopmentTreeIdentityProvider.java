/*
 * Builds an unverified Tree Network identity from a backend session and the local Minecraft
 * account. session() reuses the stored session while it has more than 90 seconds left. Otherwise
 * it refreshes the session, and if the backend refuses the refresh it signs in anonymously. Every
 * new or refreshed session is saved through TreeNetworkSessionStore. authenticate combines the
 * session's user id and token with the Minecraft UUID and name, read once the session is ready.
 */
package com.example.emoteselect.client.treenetwork.auth;

import com.example.emoteselect.client.treenetwork.backend.TreeAuthSession;
import com.example.emoteselect.client.treenetwork.backend.TreeBackendClient;

import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

public final class DevelopmentTreeIdentityProvider implements TreeIdentityProvider {
    private final TreeBackendClient backend;

    public DevelopmentTreeIdentityProvider(TreeBackendClient backend) {
        this.backend = backend;
    }

    @Override
    public CompletableFuture<TreeIdentity> authenticate() {
        return session().thenApply(session -> new TreeIdentity(
                session.userId(),
                getMinecraftUuid(),
                getMinecraftName(),
                session.accessToken(),
                false
        ));
    }

    @Override
    public UUID getMinecraftUuid() {
        // The in-world player is preferred. Outside a world, the logged-in user's profile is used,
        // and with no user the nil UUID is returned.
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) return client.player.getUUID();
        return client.getUser() == null ? new UUID(0L, 0L) : client.getUser().getProfileId();
    }

    @Override
    public String getMinecraftName() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) return client.player.getName().getString();
        return client.getUser() == null ? "" : client.getUser().getName();
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    private CompletableFuture<TreeAuthSession> session() {
        return TreeNetworkSessionStore.load().map(existing -> {
                    // A session that expires within 90 seconds is refreshed early. For example,
                    // one with 60 seconds left goes to refreshSession.
                    if (existing.expiresAt().isAfter(Instant.now().plusSeconds(90L))) {
                        return CompletableFuture.completedFuture(existing);
                    }
                    return backend.refreshSession(existing.refreshToken())
                            .thenApply(refreshed -> {
                                // Saving the refreshed session lets the next load reuse the new
                                // tokens instead of the old refresh token.
                                TreeNetworkSessionStore.save(refreshed);
                                return refreshed;
                            })
                            .exceptionallyCompose(error -> {
                                // A refresh the auth server refuses (an HTTP error) discards the
                                // stored session before a new one is requested. When the server
                                // cannot be reached, the session is kept and the failure passes on,
                                // so a later call tries again.
                                Throwable cause = error.getCause() == null ? error : error.getCause();
                                // This relies on the message text the backend client puts on HTTP
                                // failures. A null message becomes "null" through String.valueOf
                                // and is treated as the server being unreachable.
                                if (!String.valueOf(cause.getMessage()).startsWith("Tree Network backend HTTP ")) {
                                    return CompletableFuture.failedFuture(cause);
                                }
                                TreeNetworkSessionStore.clear();
                                return createSession();
                            });
                })
                .orElseGet(this::createSession);
    }

    private CompletableFuture<TreeAuthSession> createSession() {
        return backend.authenticateAnonymously().thenApply(session -> {
            TreeNetworkSessionStore.save(session);
            return session;
        });
    }
}
