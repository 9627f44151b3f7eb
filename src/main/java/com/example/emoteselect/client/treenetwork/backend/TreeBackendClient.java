/*
 * Declares the asynchronous calls the client makes to the Tree Network backend: anonymous sign-in,
 * session refresh, profile and appearance upserts, appearance fetches and suggestion fetches, all
 * keyed by a TreeIdentity. The forum methods have defaults that return an already failed future
 * through unsupported. A backend without a forum therefore still compiles, and callers see an
 * UnsupportedOperationException when they join the future. accessToken lets callers ask for the
 * token to send with each request instead of reading it from the identity directly.
 */
package com.example.emoteselect.client.treenetwork.backend;

import com.example.emoteselect.client.TreeSuggestion;
import com.example.emoteselect.client.TreeSuggestionComment;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * The Tree Network backend. Every call completes asynchronously; failures complete the future
 * exceptionally. The forum calls fail unless a client implements them.
 */
public interface TreeBackendClient {
    /**
     * Yields a new session without any prior credentials.
     */
    CompletableFuture<TreeAuthSession> authenticateAnonymously();

    CompletableFuture<TreeAuthSession> refreshSession(String refreshToken);

    /**
     * The access token to send for the identity now: a backend that keeps the session fresh
     * answers with the refreshed one.
     */
    default CompletableFuture<String> accessToken(TreeIdentity identity) {
        // The default hands back the token already stored in the identity, in an already completed
        // future, without looking at its expiry.
        return CompletableFuture.completedFuture(identity.accessToken());
    }

    CompletableFuture<Void> upsertProfile(TreeIdentity identity, String clientVersion, int protocolVersion);

    CompletableFuture<Void> upsertAppearance(TreeIdentity identity, TreeAppearanceState state);

    CompletableFuture<List<TreeAppearanceState>> fetchAppearance(TreeIdentity identity, Collection<UUID> minecraftUuids);

    CompletableFuture<List<TreeSuggestion>> fetchSuggestions(TreeIdentity identity, String feed);

    /**
     * The paged overload; unlike the single-feed call above, it has a failing default.
     */
    default CompletableFuture<List<TreeSuggestion>> fetchSuggestions(TreeIdentity identity, String order, String category, String status, int offset, int limit) {
        return unsupported();
    }

    default CompletableFuture<List<TreeSuggestionComment>> fetchSuggestionComments(TreeIdentity identity, String suggestionId) {
        return unsupported();
    }

    default CompletableFuture<List<String>> fetchOwnSuggestionVotes(TreeIdentity identity, List<String> suggestionIds) {
        return unsupported();
    }

    default CompletableFuture<Void> setSuggestionVote(TreeIdentity identity, String suggestionId, boolean voted) {
        return unsupported();
    }

    default CompletableFuture<TreeSuggestion> createSuggestion(TreeIdentity identity, String title, String body, String category) {
        return unsupported();
    }

    default CompletableFuture<TreeSuggestionComment> addSuggestionComment(TreeIdentity identity, String suggestionId, String body) {
        return unsupported();
    }

    default CompletableFuture<Void> deleteSuggestion(TreeIdentity identity, String suggestionId) {
        return unsupported();
    }

    /**
     * One shared failure for every forum default, carrying the message that whoever reports the
     * exception will show.
     */
    private static <T> CompletableFuture<T> unsupported() {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("Suggestions are not available on this backend"));
    }
}
