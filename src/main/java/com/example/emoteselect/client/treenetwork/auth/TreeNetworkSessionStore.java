/*
 * Saves, reads, expires and deletes one anonymous backend session, kept as a small JSON file in
 * the Fabric config directory. Loading turns any read or parse problem into an empty result.
 * Saving writes the whole file each time. Expiring rewrites the stored session with a past expiry
 * so that the next sign-in refreshes it.
 */
package com.example.emoteselect.client.treenetwork.auth;

import com.example.emoteselect.client.treenetwork.backend.TreeAuthSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps the anonymous session in config/treeclient/tree-network-session.json, so the same backend
 * identity is used on the next start.
 */
public final class TreeNetworkSessionStore {
    private TreeNetworkSessionStore() {
    }

    /**
     * Empty when there is no file or it cannot be read.
     */
    static Optional<TreeAuthSession> load() {
        try {
            // A missing field, a bad UUID or malformed JSON throws a RuntimeException, which is
            // caught, so a broken file reads as no session.
            JsonObject json = JsonParser.parseString(Files.readString(path())).getAsJsonObject();
            return Optional.of(new TreeAuthSession(
                    UUID.fromString(json.get("user_id").getAsString()),
                    json.get("access_token").getAsString(),
                    json.get("refresh_token").getAsString(),
                    Instant.ofEpochSecond(json.get("expires_at").getAsLong())));
        } catch (IOException | RuntimeException error) {
            return Optional.empty();
        }
    }

    /**
     * Marks the stored session expired when it holds this refused token, so the next
     * authenticate refreshes it.
     */
    public static void expire(String accessToken) {
        // Nothing changes when the file already holds a different token, so a session stored by a
        // later refresh is not expired by an older refusal.
        load().filter(session -> session.accessToken().equals(accessToken)).ifPresent(session ->
                save(new TreeAuthSession(session.userId(), session.accessToken(), session.refreshToken(), Instant.EPOCH)));
    }

    static void save(TreeAuthSession session) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", session.userId().toString());
        json.addProperty("access_token", session.accessToken());
        json.addProperty("refresh_token", session.refreshToken());
        // Stored in whole seconds; load reads it back in the same unit.
        json.addProperty("expires_at", session.expiresAt().getEpochSecond());
        try {
            // Creates the treeclient folder on the first save.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), json.toString());
        } catch (IOException error) {
            System.out.println("[TREE_NETWORK] Could not save session: " + error.getClass().getSimpleName());
        }
    }

    static void clear() {
        try {
            Files.deleteIfExists(path());
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("treeclient").resolve("tree-network-session.json");
    }
}
