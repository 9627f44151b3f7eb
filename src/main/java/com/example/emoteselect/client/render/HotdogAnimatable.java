package com.example.emoteselect.client.render;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Shared animation state for the emote geometry; each render id has its own animation. */
public final class HotdogAnimatable {
    public static final HotdogAnimatable INSTANCE = new HotdogAnimatable();

    /** Render ids whose animation starts again from the first frame when next drawn. */
    private final Set<Integer> pendingResets = ConcurrentHashMap.newKeySet();

    private HotdogAnimatable() {
    }

    public void resetAnimation(int renderId) {
        pendingResets.add(renderId);
    }
}
