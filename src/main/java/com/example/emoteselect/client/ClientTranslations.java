/*
 * Loads the mod's English text map once, when the class initialises, and looks texts up by key,
 * formatting them with String.format when arguments are given. Any load failure leaves an empty
 * map, so every lookup falls back.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/** The mod's own English texts, read once from assets/emoteselect/lang/en_us.json. */
public final class ClientTranslations {
    private static final Map<String, String> TEXTS = load();

    private ClientTranslations() {
    }

    /** The text for key, or the key itself when it is missing. */
    public static String get(String key) {
        // A call with only a key resolves to this overload rather than the varargs one, so a % in
        // the text is returned unchanged.
        return TEXTS.getOrDefault(key, key);
    }

    public static String get(String key, Object... args) {
        // A missing key is used as the format string itself. Formatting uses Locale.ROOT, so
        // numbers look the same in every locale.
        return String.format(Locale.ROOT, get(key), args);
    }

    public static String getOrDefault(String key, String fallback) {
        return TEXTS.getOrDefault(key, fallback);
    }

    public static String getOrDefault(String key, String fallback, Object... args) {
        return String.format(Locale.ROOT, getOrDefault(key, fallback), args);
    }

    private static Map<String, String> load() {
        try (InputStream in = ClientTranslations.class.getResourceAsStream("/assets/emoteselect/lang/en_us.json")) {
            // A missing resource gives an empty map instead of an error.
            if (in == null) return Map.of();
            Map<String, String> texts = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
            return texts == null ? Map.of() : texts;
        } catch (Exception e) {
            return Map.of();
        }
    }
}
