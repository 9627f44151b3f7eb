/*
 * Keeps the skin library as .png files with optional .json sidecars beside them. list reads every
 * skin through read, which turns the sidecar into a TreeSkin and uses defaults for missing keys.
 * Each update method re-reads the sidecar, changes its keys and writes the whole object back, so
 * keys it does not touch survive. A TreeSkin is a snapshot: after an update the caller must list
 * again to see the new marks.
 */
package com.example.emoteselect.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.stream.Stream;

/**
 * The skin library folder: every .png is a skin; a .json sidecar of the same name keeps its
 * display name, model, favourite and active marks.
 */
public final class TreeSkinLibrary {
    public record TreeSkin(Path file, String displayName, boolean slim, boolean favorite, boolean active) {
    }

    private TreeSkinLibrary() {
    }

    /**
     * Sorted by file name, so the order is stable; empty when the folder does not exist.
     */
    public static List<TreeSkin> list(Path dir, boolean favoritesOnly) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            // The extension test ignores case, so .PNG files count too; sorting whole paths within
            // one folder orders them by file name.
            return files.filter(file -> file.getFileName().toString().toLowerCase().endsWith(".png") && Files.isRegularFile(file))
                    .sorted()
                    .map(TreeSkinLibrary::read)
                    .filter(skin -> !favoritesOnly || skin.favorite())
                    .toList();
        } catch (IOException error) {
            // A folder that cannot be listed reads as empty, the same as a missing one.
            return List.of();
        }
    }

    /**
     * Marks this skin active and every other one inactive; null leaves none active.
     */
    public static void setActive(TreeSkin active, Path dir) {
        for (TreeSkin skin : list(dir, false)) {
            // Skins are matched by file path, not by record equality, so a record with outdated
            // marks or name still selects its file.
            boolean wanted = active != null && skin.file().equals(active.file());
            // Only sidecars whose mark differs are rewritten.
            if (skin.active() != wanted) {
                JsonObject json = sidecar(skin.file());
                json.addProperty("active", wanted);
                write(skin.file(), json);
            }
        }
    }

    public static void toggleFavorite(TreeSkin skin) {
        JsonObject json = sidecar(skin.file());
        // The new mark is the opposite of the one the record carries, not of what the file holds
        // now.
        json.addProperty("favorite", !skin.favorite());
        write(skin.file(), json);
    }

    public static void rename(TreeSkin skin, String displayName) {
        JsonObject json = sidecar(skin.file());
        json.addProperty("displayName", displayName);
        write(skin.file(), json);
    }

    /**
     * Trimmed, without control characters, at most 32 characters; empty means no valid name.
     */
    public static String cleanDisplayName(String name) {
        // Control characters are removed rather than replaced, so two words separated only by a
        // tab run together.
        String clean = name == null ? "" : name.replaceAll("\\p{Cntrl}", "").trim();
        // The name is trimmed again after the cut, so a cut that lands on a space leaves no
        // trailing blank; 40 characters give at most 32.
        return clean.length() > 32 ? clean.substring(0, 32).trim() : clean;
    }

    /**
     * The sidecar of a saved online skin; a skin saved again keeps its favourite and active marks.
     */
    public static void writeSavedMetadata(Path png, SkinBrowseService.SkinResult result, String displayName, String sha256) {
        // Reading the existing sidecar first keeps its favourite, active and other keys; the
        // display name is always rewritten.
        JsonObject json = sidecar(png);
        json.addProperty("name", result.name());
        json.addProperty("uuid", result.uuid());
        json.addProperty("model", result.model());
        json.addProperty("sourceUrl", result.skinUrl());
        json.addProperty("sha256", sha256);
        json.addProperty("savedAt", Instant.now().toString());
        // An empty cleaned name falls back to the online skin's name.
        json.addProperty("displayName", cleanDisplayName(displayName).isEmpty() ? result.name() : cleanDisplayName(displayName));
        write(png, json);
    }

    private static void write(Path file, JsonObject json) {
        try {
            Files.writeString(sidecarPath(file), json.toString());
        } catch (IOException error) {
            // Failures are only logged, so callers cannot see that the change was lost.
            System.err.println("[TreeClient/Skins] Could not save skin metadata for " + file.getFileName());
        }
    }

    private static TreeSkin read(Path file) {
        JsonObject json = sidecar(file);
        String name = file.getFileName().toString();
        // Without a stored name, the file name minus its four-character extension is shown:
        // steve.png gives steve.
        String displayName = json.has("displayName") ? json.get("displayName").getAsString() : name.substring(0, name.length() - 4);
        return new TreeSkin(file, displayName,
                json.has("model") && "slim".equalsIgnoreCase(json.get("model").getAsString()),
                json.has("favorite") && json.get("favorite").getAsBoolean(),
                json.has("active") && json.get("active").getAsBoolean());
    }

    /**
     * An empty object when the sidecar is missing or unreadable.
     */
    private static JsonObject sidecar(Path file) {
        try {
            // Parse errors and a sidecar that is not a JSON object are runtime exceptions, so they
            // also give an empty object.
            return JsonParser.parseString(Files.readString(sidecarPath(file))).getAsJsonObject();
        } catch (IOException | RuntimeException error) {
            return new JsonObject();
        }
    }

    private static Path sidecarPath(Path file) {
        String name = file.getFileName().toString();
        // Cuts the last four characters, so the path must end in a four-character extension such
        // as .png; a.png maps to a.json.
        return file.resolveSibling(name.substring(0, name.length() - 4) + ".json");
    }
}
