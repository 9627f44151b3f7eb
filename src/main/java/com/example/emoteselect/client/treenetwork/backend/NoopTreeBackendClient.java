/*
 * Stands in for the tree backend client without doing any network work. Every method returns an
 * already-completed future, so callers that chain on the results continue at once with empty or
 * fixed data.
 */
package com.example.emoteselect.client.treenetwork.backend;

import com.example.emoteselect.client.TreeSuggestion;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class NoopTreeBackendClient implements TreeBackendClient {
   @Override
   public CompletableFuture<TreeAuthSession> authenticateAnonymously() {
      // Each call builds a new session from the same fixed arguments, with Instant.EPOCH as its
      // time value.
      return CompletableFuture.completedFuture(new TreeAuthSession(new UUID(0L, 0L), "", "", Instant.EPOCH));
   }

   @Override
   public CompletableFuture<TreeAuthSession> refreshSession(String refreshToken) {
      // The refresh token is ignored, so refreshing yields the same fixed session as anonymous
      // sign-in.
      return this.authenticateAnonymously();
   }

   @Override
   public CompletableFuture<Void> upsertProfile(TreeIdentity identity, String clientVersion, int protocolVersion) {
      // Completes with null, the only value a Void future can carry, and sends no profile data.
      return CompletableFuture.completedFuture(null);
   }

   @Override
   public CompletableFuture<Void> upsertAppearance(TreeIdentity identity, TreeAppearanceState state) {
      return CompletableFuture.completedFuture(null);
   }

   @Override
   public CompletableFuture<List<TreeAppearanceState>> fetchAppearance(TreeIdentity identity, Collection<UUID> minecraftUuids) {
      // Returns an immutable empty list whatever UUIDs are requested, so no appearance is found
      // for any of them.
      return CompletableFuture.completedFuture(List.of());
   }

   @Override
   public CompletableFuture<List<TreeSuggestion>> fetchSuggestions(TreeIdentity identity, String feed) {
      // The feed name is ignored, and every feed yields no suggestions.
      return CompletableFuture.completedFuture(List.of());
   }
}
