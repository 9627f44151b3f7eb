/*
 * Creates a folder when it is missing and asks the platform to open it.
 */
package com.example.emoteselect.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.util.Util;

/** Opens the mod's folders in the system's file manager. */
public final class TreeExternalLinks {
    private TreeExternalLinks() {
    }

    /** The folder is created first, so an empty library or gallery still opens. */
    public static void openPath(Path dir) {
        try {
            // Also creates missing parent folders, and does nothing if the folder already exists.
            Files.createDirectories(dir);
        } catch (IOException error) {
            // A failure is only logged, and the open is still attempted.
            System.err.println("[TreeClient] Could not create " + dir + ": " + error);
        }
        Util.getPlatform().openPath(dir);
    }
}
