package com.example.emoteselect.client.treenetwork.emote;

import java.util.UUID;

/**
 * An emote start or stop by one player. sequenceId orders a player's events; startedAtMillis is
 * the epoch time the emote began on the sender.
 */
public record TreeEmoteEvent(UUID minecraftUuid, String emoteId, long sequenceId, boolean stop, long startedAtMillis) {
}
