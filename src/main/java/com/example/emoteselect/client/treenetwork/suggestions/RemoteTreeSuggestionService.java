/*
 * Serves a cached list of suggestions and refreshes it in the background through the tree network
 * backend. Each call returns the current cache at once. Refreshing happens only when the manager
 * is READY and has an identity, only one fetch runs at a time, and fetches start at most every 15
 * seconds. A failed fetch leaves the previous list in place.
 */
package com.example.emoteselect.client.treenetwork.suggestions;

import com.example.emoteselect.client.TreeSuggestion;
import com.example.emoteselect.client.TreeSuggestionService;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.TreeNetworkStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class RemoteTreeSuggestionService implements TreeSuggestionService {
    private volatile List<TreeSuggestion> cached = List.of();
    private volatile long nextRefreshMillis;
    private volatile CompletableFuture<?> inFlight;

    @Override
    public List<TreeSuggestion> suggestions() {
        TreeNetworkManager manager = TreeNetworkManager.instance();
        if (manager.status() != TreeNetworkStatus.READY || manager.identity() == null) {
            return cached;
        }
        long now = System.currentTimeMillis();
        if (now >= nextRefreshMillis && (inFlight == null || inFlight.isDone())) {
            // The deadline is set before the fetch starts, so a failing backend is retried only
            // after 15 s, never on every call.
            nextRefreshMillis = now + 15_000L;
            inFlight = manager.backend().fetchSuggestions(manager.identity(), "new")
                    .thenAccept(result -> cached = List.copyOf(result))
                    .exceptionally(error -> null);
        }
        return cached;
    }
}
