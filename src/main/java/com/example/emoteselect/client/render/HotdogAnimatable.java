package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteType;
import com.geckolib.animatable.GeoAnimatable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared animation state for the emote geometry; each render id has its own animation. The layer
 * sets the current emote and animation right before a render pass and clears them after it.
 */
public final class HotdogAnimatable implements GeoAnimatable {
    public static final HotdogAnimatable INSTANCE = new HotdogAnimatable();

    /** Render ids whose animation starts again from the first frame when next drawn. */
    private final Set<Integer> pendingResets = ConcurrentHashMap.newKeySet();
    private EmoteType currentEmote;
    private String currentAnimation;

    private HotdogAnimatable() {
    }

    public void resetAnimation(int renderId) {
        pendingResets.add(renderId);
    }

    public void setCurrentEmote(EmoteType emote) {
        currentEmote = emote;
    }

    public EmoteType currentEmote() {
        return currentEmote;
    }

    public void clearCurrentEmote() {
        currentEmote = null;
        currentAnimation = null;
    }

    public void setCurrentAnimation(String animation) {
        currentAnimation = animation;
    }

    public String currentAnimation() {
        return currentAnimation;
    }
}
