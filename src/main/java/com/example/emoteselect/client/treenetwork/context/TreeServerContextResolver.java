/*
 * Turns the current connection into a TreeNetworkContext. It picks the server address and
 * normalizes its case, the default port and a trailing dot, then hashes it behind a fixed prefix.
 * A missing level or address, or a missing hash algorithm, yields the inactive context.
 */
package com.example.emoteselect.client.treenetwork.context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;

import com.example.emoteselect.client.host.TreeHostManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/**
 * Players on the same server get the same context. Only a SHA-256 of the normalized address
 * leaves the client. A hosting player has no current server and takes the address its code
 * shares, which its guests name as theirs; with no level, no server and no hosting there is no context.
 */
public final class TreeServerContextResolver {
    private TreeServerContextResolver() {
    }

    public static TreeNetworkContext resolve(Minecraft client) {
        if (client == null || client.level == null) {
            return TreeNetworkContext.none();
        }
        ServerData server = client.getCurrentServer();
        // A null current server falls back to TreeHostManager.address(), which may itself be null
        // or blank.
        String ip = server != null ? server.ip : TreeHostManager.address();
        if (ip == null || ip.isBlank()) {
            return TreeNetworkContext.none();
        }
        // "Play.Example.org." and "play.example.org:25565" name the same server.
        String address = ip.trim().toLowerCase(Locale.ROOT);
        if (address.endsWith(":25565")) address = address.substring(0, address.length() - 6);
        if (address.endsWith(".")) address = address.substring(0, address.length() - 1);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("server:" + address).getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are kept, giving 32 hex characters; the
            // same normalized address always gives the same hash.
            return new TreeNetworkContext(HexFormat.of().formatHex(digest, 0, 16));
        } catch (NoSuchAlgorithmException error) {
            return TreeNetworkContext.none();
        }
    }
}
