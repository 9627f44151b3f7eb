/*
 * Supplies a Tree Network identity asynchronously and reports the local Minecraft UUID, name and
 * whether the identity is verified.
 */
package com.example.emoteselect.client.treenetwork.auth;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface TreeIdentityProvider {
    CompletableFuture<TreeIdentity> authenticate();

    UUID getMinecraftUuid();

    String getMinecraftName();

    boolean isVerified();
}
