/*
 * Every public method reads the whole store from disk, changes it and writes it back, with nothing
 * cached, so each call sees the last successful write. A missing or malformed file reads as an
 * empty store and write errors are ignored, so callers never get an exception, but a change can be
 * lost without any sign. A profile's settings are the string from
 * EmoteSelectPreferences.exportPreferencesJson, and apply() hands the same string to
 * applyPreferencesJson.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

/**
 * Named snapshots of the client settings (the EmoteSelectPreferences JSON), kept per player in
 * settings/profiles.json. Applying one loads its settings and makes it the current profile.
 */
public final class TreeProfileManager {
    /**
     * Icons and accents are handed out round-robin by profile count and cycled in this order.
     */
    private static final String[] ICONS = {"\u2605", "\u2665", "\u2666", "\u2663", "\u2660", "\u266A", "\u2600", "\u263A"};
    private static final int[] ACCENTS = {0xFF65C7FF, 0xFF75F0A6, 0xFFFFD166, 0xFFFF6B75, 0xFFC38BFF, 0xFFFF8A5C};
    private static final Gson GSON = new Gson();

    private TreeProfileManager() {
    }

    /** Favorites first, otherwise in creation order. */
    public static List<TreeProfile> profiles() {
        // Sorting on !favorite puts favorites (false) first. Because the sort is stable, file
        // order, which is creation order, is kept within each group.
        return read().profiles.stream().sorted(Comparator.comparing(profile -> !profile.favorite())).toList();
    }

    /** The name of the profile applied last, or "none" when it was deleted or none was applied. */
    public static String currentProfileName() {
        Store store = read();
        // The empty current of a fresh store matches no profile, so the "none" label is shown.
        return store.profiles.stream().filter(profile -> profile.id().equals(store.current)).map(TreeProfile::name)
                .findFirst().orElse(ClientTranslations.get("profiles.none"));
    }

    public static void createFromCurrent(String name) {
        Store store = read();
        // The summary holds the enabled widget count and the theme label at creation time, and
        // nothing updates it later.
        int widgets = (int) Arrays.stream(UiWidget.values()).filter(widget -> EmoteSelectPreferences.isUiWidgetEnabled(widget.id())).count();
        String summary = ClientTranslations.get("profiles.summary", widgets, EmoteSelectPreferences.menuTheme().label());
        // n is the count before adding, so the seventh profile gets n = 6: ACCENTS[0] and
        // ICONS[6]. After a delete, the same pair can repeat.
        int n = store.profiles.size();
        store.profiles.add(new TreeProfile(UUID.randomUUID().toString(), name, ACCENTS[n % ACCENTS.length], ICONS[n % ICONS.length], false,
                summary, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), EmoteSelectPreferences.exportPreferencesJson()));
        write(store);
    }

    public static void apply(String id) {
        Store store = read();
        for (TreeProfile profile : store.profiles) {
            // When applyPreferencesJson returns false, the current profile stays as it was and
            // nothing is written.
            if (profile.id().equals(id) && EmoteSelectPreferences.applyPreferencesJson(profile.settings())) {
                store.current = id;
                write(store);
                EmoteSelectClient.showAppliedCosmetics();
            }
        }
    }

    public static void toggleFavorite(String id) {
        // Records are immutable, so every change builds a new profile that copies the untouched
        // fields.
        update(id, p -> new TreeProfile(p.id(), p.name(), p.accent(), p.icon(), !p.favorite(), p.summary(), p.created(), p.settings()));
    }

    public static void rename(String id, String name) {
        update(id, p -> new TreeProfile(p.id(), name, p.accent(), p.icon(), p.favorite(), p.summary(), p.created(), p.settings()));
    }

    public static void cycleIcon(String id) {
        // An icon not in the table gives indexOf -1, and adding 1 gives the first icon. The last
        // icon, at index 7, wraps to 0.
        update(id, p -> new TreeProfile(p.id(), p.name(), p.accent(), ICONS[(Arrays.asList(ICONS).indexOf(p.icon()) + 1) % ICONS.length], p.favorite(), p.summary(), p.created(), p.settings()));
    }

    public static void cycleColor(String id) {
        update(id, p -> {
            // An accent not in the table falls back to the first one.
            int next = ACCENTS[0];
            for (int i = 0; i < ACCENTS.length; i++) {
                if (ACCENTS[i] == p.accent()) {
                    next = ACCENTS[(i + 1) % ACCENTS.length];
                }
            }
            return new TreeProfile(p.id(), p.name(), next, p.icon(), p.favorite(), p.summary(), p.created(), p.settings());
        });
    }

    /** The copy is not a favorite and goes to the end of the list. */
    public static void duplicate(String id) {
        Store store = read();
        store.profiles.stream().filter(profile -> profile.id().equals(id)).findFirst().ifPresent(p -> {
            // The copy gets a new id and the current time but the same settings string.
            store.profiles.add(new TreeProfile(UUID.randomUUID().toString(), ClientTranslations.get("profiles.copy_name", p.name()), p.accent(), p.icon(), false,
                    p.summary(), new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), p.settings()));
            write(store);
        });
    }

    public static void delete(String id) {
        Store store = read();
        // current is left untouched, so deleting the applied profile makes currentProfileName show
        // "none".
        if (store.profiles.removeIf(profile -> profile.id().equals(id))) {
            write(store);
        }
    }

    private static void update(String id, UnaryOperator<TreeProfile> change) {
        Store store = read();
        // An unknown id replaces nothing, but the file is still rewritten.
        store.profiles.replaceAll(profile -> profile.id().equals(id) ? change.apply(profile) : profile);
        write(store);
    }

    private static Path path() {
        return TreeUserStorage.settings("profiles.json");
    }

    private static Store read() {
        try (Reader reader = Files.newBufferedReader(path(), StandardCharsets.UTF_8)) {
            Store store = GSON.fromJson(reader, Store.class);
            // A file without a profiles array is treated like a missing one.
            if (store != null && store.profiles != null) {
                return store;
            }
        } catch (Exception ignored) {
        }
        return new Store();
    }

    private static void write(Store store) {
        try {
            // The folder is created first, so the first save works on a fresh install.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(store), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    /** settings holds the EmoteSelectPreferences JSON taken when the profile was made. */
    public record TreeProfile(String id, String name, int accent, String icon, boolean favorite, String summary, String created, String settings) {
    }

    private static final class Store {
        /**
         * These defaults describe an empty store, used whenever the file cannot be read.
         */
        private String current = "";
        private List<TreeProfile> profiles = new ArrayList<>();
    }
}
