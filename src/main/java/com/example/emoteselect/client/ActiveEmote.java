/*
 * Holds one running emote or cosmetic and turns the current game time into its progress and its
 * elapsed seconds.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

/** One playing emote or cosmetic, started at startTick (game time). */
public record ActiveEmote(EmoteType type, EmoteSettings settings, long startTick) {
    /** 0 at the start, 1 once durationTicks have passed; stays 1 for looping emotes after that. */
    public float progress(long gameTime, float partialTick) {
        // A zero or negative duration would divide by zero, so such settings count as already
        // complete.
        if (settings.durationTicks() <= 0) return 1.0f;
        return Math.min(1.0f, ticks(gameTime, partialTick) / settings.durationTicks());
    }

    public float elapsedSeconds(long gameTime, float partialTick) {
        return ticks(gameTime, partialTick) / 20.0f;
    }

    private float ticks(long gameTime, float partialTick) {
        // partialTick adds the fraction of the current tick. For example, start 100, gameTime 110
        // and partialTick 0.5 give 10.5 ticks, which is progress 0.2625 for a 40-tick duration and
        // 0.525 seconds. A start in the future clamps to 0.
        return Math.max(0.0f, gameTime - startTick + partialTick);
    }
}
