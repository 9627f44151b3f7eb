/*
 * Stores per-item render adjustments as JSON keyed by item identifier string, and answers scale
 * queries for each display context. The map is read from disk on the first `get` or `set` and then
 * kept in memory. Each `set` rewrites the whole file. `Settings` holds nine values that are
 * clamped on load and whenever an indexed value is replaced.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

public final class ItemModelPreferences {
    private static final Path FILE = FabricLoader.getInstance().getGameDir().resolve("config/treeclient/item-models.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Settings>>() {
    }.getType();

    /**
     * Stays null until `load` runs, and after that is never null. Entries equal to
     * `Settings.DEFAULT` are removed on `set`.
     */
    private static Map<String, Settings> entries;

    private ItemModelPreferences() {
    }

    public static Settings get(Identifier item) {
        load();
        return entries.getOrDefault(item.toString(), Settings.DEFAULT);
    }

    public static void set(Identifier item, Settings settings) {
        load();
        // Storing the default means deleting the key, so resetting an item removes it from the
        // saved file.
        if (settings.equals(Settings.DEFAULT)) {
            entries.remove(item.toString());
        } else {
            entries.put(item.toString(), settings);
        }
        save();
    }

    public static void reset(Identifier item) {
        set(item, Settings.DEFAULT);
    }

    public static float scale(Identifier item, ItemDisplayContext context, boolean hotbar) {
        Settings settings = get(item);
        // GUI renders are scaled only when the hotbar flag is set. Ground and the four hand
        // contexts use their own scales, and every other context uses 1.
        if (context == ItemDisplayContext.GUI) return hotbar ? settings.hotbarScale() : 1.0f;
        if (context == ItemDisplayContext.GROUND) return settings.groundScale();
        if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            return settings.handScale();
        }
        return 1.0f;
    }

    private static synchronized void load() {
        // The map is assigned before any reading, so a missing file, a bad file or a read failure
        // leaves whatever was read so far and is never retried.
        if (entries != null) return;
        entries = new HashMap<>();
        if (!Files.isRegularFile(FILE)) return;
        try (Reader reader = Files.newBufferedReader(FILE)) {
            Map<String, Settings> saved = GSON.fromJson(reader, MAP_TYPE);
            if (saved != null) {
                saved.forEach((id, value) -> {
                    // Keys that do not parse as identifiers and null values are dropped, and every
                    // kept value is clamped before use.
                    if (Identifier.tryParse(id) != null && value != null) entries.put(id, value.clamped());
                });
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("[TREE_ITEM_MODEL] Could not load local item settings");
        }
    }

    private static synchronized void save() {
        // Parent directories are created first. On an I/O failure only a message is printed, and
        // the in-memory map stays as it is.
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(entries, MAP_TYPE, writer);
            }
        } catch (IOException exception) {
            System.err.println("[TREE_ITEM_MODEL] Could not save local item settings");
        }
    }

    /**
     * Index order for `value` and `with`: 0 to 2 are the hotbar, ground and hand scales, 3 to 5
     * the hand offsets, and 6 to 8 the rotations.
     */
    public record Settings(
            float hotbarScale,
            float groundScale,
            float handScale,
            float handX,
            float handY,
            float handZ,
            float rotationX,
            float rotationY,
            float rotationZ
    ) {
        public static final Settings DEFAULT = new Settings(1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

        public Settings clamped() {
            // Scales are limited to 0.5 through 5, offsets to -2 through 2, and rotations to -180
            // through 180.
            return new Settings(
                    clamp(hotbarScale, 0.5f, 5.0f),
                    clamp(groundScale, 0.5f, 5.0f),
                    clamp(handScale, 0.5f, 5.0f),
                    clamp(handX, -2.0f, 2.0f),
                    clamp(handY, -2.0f, 2.0f),
                    clamp(handZ, -2.0f, 2.0f),
                    clamp(rotationX, -180.0f, 180.0f),
                    clamp(rotationY, -180.0f, 180.0f),
                    clamp(rotationZ, -180.0f, 180.0f)
            );
        }

        public float value(int index) {
            return switch (index) {
                case 0 -> hotbarScale;
                case 1 -> groundScale;
                case 2 -> handScale;
                case 3 -> handX;
                case 4 -> handY;
                case 5 -> handZ;
                case 6 -> rotationX;
                case 7 -> rotationY;
                case 8 -> rotationZ;
                // An index outside 0 to 8 reads as 0.
                default -> 0.0f;
            };
        }

        /**
         * Copies the nine values, replaces one, and clamps the result. For example, `with(0,
         * 7.0f)` gives a hotbar scale of 5. An index outside 0 to 8 changes nothing, but the copy
         * is still clamped.
         */
        public Settings with(int index, float value) {
            float[] values = {hotbarScale, groundScale, handScale, handX, handY, handZ, rotationX, rotationY, rotationZ};
            if (index >= 0 && index < values.length) values[index] = value;
            return new Settings(
                    values[0], values[1], values[2], values[3], values[4],
                    values[5], values[6], values[7], values[8]
            ).clamped();
        }

        // Non-finite values fall back to the default: 1 for scales (min 0.5), 0 for offsets and rotations
        private static float clamp(float value, float min, float max) {
            return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : min == 0.5f ? 1.0f : 0.0f;
        }
    }
}
