/*
 * Wraps the server hash; none() returns one shared instance with the empty hash, for which
 * active() is false.
 */
package com.example.emoteselect.client.treenetwork.context;

/**
 * The server the player is on, as a hash that names its realtime channel. The empty hash means
 * no server.
 */
public record TreeNetworkContext(String hash) {
    private static final TreeNetworkContext NONE = new TreeNetworkContext("");

    public static TreeNetworkContext none() {
        return NONE;
    }

    public boolean active() {
        return !hash.isEmpty();
    }
}
