/*
 * Copies the looping flag and tick duration of an emote type into a settings record through load.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

/** How long an emote runs; a looping (infinite) emote never expires. */
public record EmoteSettings(boolean infinite, int durationTicks) {
    public static EmoteSettings load(EmoteType type) {
        return new EmoteSettings(type.infinite(), type.durationTicks());
    }
}
