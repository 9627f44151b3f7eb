/*
 * Keeps the latest known appearance of each remote player, keyed by Minecraft UUID, in a plain
 * HashMap with no locking. accept merges incoming states by timestamp, and retainOnly, remove and
 * clear prune entries as players go away.
 */
package com.example.emoteselect.client.treenetwork.cache;

import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Remote players' appearances by Minecraft UUID. Used on the client thread only.
 */
public final class TreeNetworkCache {
    private final Map<UUID, TreeAppearanceState> states = new HashMap<>();

    /**
     * A state older than the one held is ignored, so a late fetch cannot undo a newer broadcast.
     */
    public void accept(TreeAppearanceState state) {
        TreeAppearanceState held = states.get(state.minecraftUuid());
        // An equal timestamp still replaces, so a repeat of the same update wins: a held state at
        // t=5 is replaced by one at t=5 or t=6 but kept against one at t=4.
        if (held == null || !state.updatedAt().isBefore(held.updatedAt())) {
            states.put(state.minecraftUuid(), state);
        }
    }

    public TreeAppearanceState get(UUID uuid) {
        return states.get(uuid);
    }

    public void retainOnly(Collection<UUID> uuids) {
        states.keySet().retainAll(uuids);
    }

    public void remove(UUID uuid) {
        states.remove(uuid);
    }

    public void clear() {
        states.clear();
    }

    public int size() {
        return states.size();
    }
}
