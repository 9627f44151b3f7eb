/*
 * Resolves per-user file paths under the game folder, keyed by the current player's UUID, and
 * copies older files into them. Each path is computed at call time, so one taken before a player
 * exists points into the legacy folder.
 */
package com.example.emoteselect.client;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * Per-user folders under <gameDir>/treeclient/users/<player UUID>/, or users/legacy/ while no
 * player exists (the same key EmoteSelectPreferences uses).
 */
public final class TreeUserStorage {
    private TreeUserStorage() {
    }

    public static Path settings(String file) {
        return userDirectory().resolve("settings").resolve(file);
    }

    public static Path other(String file) {
        return userDirectory().resolve("other").resolve(file);
    }

    public static Path skins(String name) {
        return userDirectory().resolve("skins").resolve(name);
    }

    /** Copies from to to (never over an existing file), creating the folders; the source stays. */
    public static void migrateFile(Path from, Path to) {
        try {
            Files.createDirectories(to.getParent());
            // Without copy options an existing target makes this throw; that is ignored like every
            // other failure, so the caller cannot tell whether anything was copied.
            Files.copy(from, to);
        } catch (Exception ignored) {
        }
    }

    private static Path userDirectory() {
        Minecraft client = Minecraft.getInstance();
        String user = client.player == null ? "legacy" : client.player.getUUID().toString();
        return client.gameDirectory.toPath().resolve("treeclient").resolve("users").resolve(user);
    }
}
