/*
 * Keeps a Tetris high score and a best labyrinth time per difficulty as properties of that JSON
 * object. Reads go through data(), which loads the file for the current save path and reloads
 * whenever TreeUserStorage returns a different path. Setters write only when the value improves.
 * Read and write errors are swallowed, and a missing or unreadable file gives an empty record.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Solo game records live in one JSON file per player, read once and cached while that player's
 * file is in use. Each write saves the whole object.
 */
public final class TreeSoloGameSave {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cached record and the path it was loaded from; when the path changes, data() reloads.
     */
    private static JsonObject data;
    private static Path dataFile;

    private TreeSoloGameSave() {
    }

    public static int tetrisHighScore() {
        return intValue("tetrisHighScore", 0);
    }

    public static void setTetrisHighScore(int score) {
        // Only a higher score is written; an equal or lower score leaves the file untouched.
        if (score > tetrisHighScore()) {
            setInt("tetrisHighScore", score);
        }
    }

    public static long labyrinthBestMillis(String difficulty) {
        // The key appends the difficulty, so "Hard" gives labyrinthBestHard; 0 means no time has
        // been recorded.
        return longValue("labyrinthBest" + difficulty, 0L);
    }

    public static boolean setLabyrinthBestMillis(String difficulty, long millis) {
        long old = labyrinthBestMillis(difficulty);
        // Lower is better: with old 0 any positive time is stored; with old 5000, 4200 is stored
        // and true is returned, while 6000 is not; a time of 0 or less is never stored.
        if (millis > 0L && (old <= 0L || millis < old)) {
            setLong("labyrinthBest" + difficulty, millis);
            return true;
        }
        return false;
    }

    private static int intValue(String key, int fallback) {
        JsonObject json = data();
        return json.has(key) ? json.get(key).getAsInt() : fallback;
    }

    private static long longValue(String key, long fallback) {
        JsonObject json = data();
        return json.has(key) ? json.get(key).getAsLong() : fallback;
    }

    private static void setInt(String key, int value) {
        data().addProperty(key, value);
        save();
    }

    private static void setLong(String key, long value) {
        data().addProperty(key, value);
        save();
    }

    private static JsonObject data() {
        // saveFile() is called on each access, so a change of save path switches to that file's
        // record.
        if (data != null && saveFile().equals(dataFile)) {
            return data;
        }
        // The path is recorded before reading, so a failed or missing read still caches an empty
        // object for it, and the next save writes only the values set since.
        dataFile = saveFile();
        try {
            Path file = saveFile();
            if (Files.isRegularFile(file)) {
                JsonObject loaded = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
                // Gson yields null for empty input, and that case also starts an empty record.
                data = loaded == null ? new JsonObject() : loaded;
                return data;
            }
        } catch (Exception ignored) {
        }
        data = new JsonObject();
        return data;
    }

    private static void save() {
        try {
            Path file = saveFile();
            // Parent directories are created first, and the whole object replaces the file's
            // content.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data()), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    private static Path saveFile() {
        return TreeUserStorage.other("solo-games.json");
    }
}
