/*
 * Builds the client's network settings: a Supabase URL, a public key and three on/off flags. URL
 * and key are taken as a pair from the first complete source among a local properties file, JVM
 * system properties, environment variables and a bundled classpath resource. Each flag is read
 * separately from a system property or environment variable. A source travels internally as a
 * three-element string array indexed by the constants below, and status lines go to standard
 * output with consecutive repeats suppressed.
 */
package com.example.emoteselect.client.treenetwork;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public record TreeNetworkConfig(
        String supabaseUrl,
        String publicKey,
        boolean enabled,
        boolean realtimeEnabled,
        boolean debugLogging
) {

    private static final String LOCAL_CONFIG_DIR = "treeclient";
    private static final String LOCAL_CONFIG_FILE = "tree-network.properties";
    private static final String BUILT_IN_CONFIG = "/assets/emoteselect/tree-network-defaults.properties";
    /**
     * Positions within the url, key, source-label array built by source().
     */
    private static final int CONFIG_URL = 0;
    private static final int CONFIG_KEY = 1;
    private static final int CONFIG_SOURCE = 2;
    /**
     * Key of the most recently printed message, shared by every load, so a repeated load logs a
     * message again only if a different one was printed in between.
     */
    private static String lastConfigLog = "";

    public static TreeNetworkConfig load() {
        return load(localConfigPath());
    }

    /**
     * Takes the local file path as a parameter, so a caller can point it somewhere other than the
     * Fabric config directory.
     */
    static TreeNetworkConfig load(Path localPath) {
        String[] source = resolveConfig(localPath);
        boolean enabled = bool("tree.network.enabled", "TREE_NETWORK_ENABLED", true);
        boolean realtime = bool("tree.network.realtime", "TREE_NETWORK_REALTIME", true);
        boolean debug = bool("tree.network.debug", "TREE_NETWORK_DEBUG", false);
        // On rejection the URL and key are discarded and enabled is forced off, but the realtime
        // and debug flags are kept; the source is not logged in that case.
        if (isForbiddenKey(source[CONFIG_KEY])) {
            logOnce("rejected-forbidden-key", "Refusing to start: configured Supabase key looks like a secret/service-role key");
            return new TreeNetworkConfig("", "", false, realtime, debug);
        }
        logSource(source[CONFIG_SOURCE]);
        return new TreeNetworkConfig(source[CONFIG_URL], source[CONFIG_KEY], enabled, realtime, debug);
    }

    public boolean usable() {
        // A blank key passes isForbiddenKey because that method returns false on blank input, so
        // it is the blank checks that catch it here.
        return enabled && !blank(supabaseUrl) && !blank(publicKey) && !isForbiddenKey(publicKey);
    }

    public Optional<String> disabledReason() {
        // Checks run in this order, so a disabled config with a missing URL reports "disabled"
        // rather than the missing-config reason.
        if (!enabled) return Optional.of("disabled");
        if (isForbiddenKey(publicKey)) return Optional.of("unsafe Supabase key rejected");
        if (blank(supabaseUrl) || blank(publicKey)) return Optional.of("missing public Supabase config");
        return Optional.empty();
    }

    private static boolean bool(String property, String env, boolean fallback) {
        String value = firstNonBlank(System.getProperty(property), System.getenv(env));
        // A system property wins over the environment variable. Boolean.parseBoolean accepts only
        // "true", ignoring case, so TREE_NETWORK_ENABLED=yes yields false, while an unset or
        // whitespace-only value yields the fallback.
        return blank(value) ? fallback : Boolean.parseBoolean(value);
    }

    private static String firstNonBlank(String first, String second) {
        return !blank(first) ? first.trim() : !blank(second) ? second.trim() : "";
    }

    // Local file first, then JVM properties, then environment, then the bundled defaults.
    private static String[] resolveConfig(Path localPath) {
        String[] local = loadLocalConfig(localPath);
        if (complete(local[CONFIG_URL], local[CONFIG_KEY]) || isForbiddenKey(local[CONFIG_KEY])) return local;
        String propertyUrl = trim(System.getProperty("tree.supabase.url"));
        String propertyKey = trim(System.getProperty("tree.supabase.public_key"));
        // A lone URL or lone key is ignored and lookup moves on, because a source counts only when
        // both values are non-blank.
        if (complete(propertyUrl, propertyKey)) return source(propertyUrl, propertyKey, "jvm");
        String environmentUrl = trim(System.getenv("TREE_SUPABASE_URL"));
        String environmentKey = trim(System.getenv("TREE_SUPABASE_PUBLIC_KEY"));
        if (complete(environmentUrl, environmentKey)) return source(environmentUrl, environmentKey, "environment");
        return loadBuiltInConfig();
    }

    private static String[] loadBuiltInConfig() {
        Properties properties = new Properties();
        try (var input = TreeNetworkConfig.class.getResourceAsStream(BUILT_IN_CONFIG)) {
            if (input == null) {
                logOnce("built-in-missing", "Built-in public configuration missing");
                return source("", "", "missing");
            }
            // Properties.load on a stream decodes ISO 8859-1, whereas the local file is read
            // through a reader using UTF-8.
            properties.load(input);
        } catch (IOException error) {
            logOnce("built-in-error", "Could not load built-in public configuration: " + error.getClass().getSimpleName());
            return source("", "", "missing");
        }
        String url = trim(properties.getProperty("supabase.url", ""));
        String key = trim(properties.getProperty("supabase.public_key", ""));
        return complete(url, key) ? source(url, key, "built-in public") : source("", "", "missing");
    }

    // Creates an empty template file when none exists yet.
    private static String[] loadLocalConfig(Path path) {
        Properties properties = new Properties();
        try {
            Files.createDirectories(path.getParent());
            // On first run this writes a template with both values empty, so the file yields the
            // "missing" label and resolution falls through to the later sources.
            if (Files.notExists(path)) {
                try (var writer = Files.newBufferedWriter(path)) {
                    writer.write("supabase.url=\n");
                    writer.write("supabase.public_key=\n");
                }
            } else {
                try (var reader = Files.newBufferedReader(path)) {
                    properties.load(reader);
                }
            }
        } catch (IOException error) {
            // Any I/O failure, including failing to create the directory or template, is treated
            // like an empty file rather than aborting the load.
            logOnce("local-config-error", "Could not read local properties: " + error.getClass().getSimpleName());
            return source("", "", "missing");
        }
        String url = trim(properties.getProperty("supabase.url", ""));
        String key = trim(properties.getProperty("supabase.public_key", ""));
        return complete(url, key) ? source(url, key, "local properties") : source("", "", "missing");
    }

    private static Path localConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(LOCAL_CONFIG_DIR).resolve(LOCAL_CONFIG_FILE);
    }

    private static void logSource(String source) {
        // Any label other than these four, including "missing", means no source gave a complete
        // pair.
        if ("jvm".equals(source)) logOnce("source:jvm", "Config loaded from JVM properties");
        else if ("environment".equals(source)) logOnce("source:environment", "Config loaded from environment");
        else if ("local properties".equals(source)) logOnce("source:local", "Config loaded from local properties");
        else if ("built-in public".equals(source)) logOnce("source:built-in", "Using built-in public configuration");
        else logOnce("source:missing", "Supabase configuration missing; Tree Network disabled");
    }

    // Skips a message whose key matches the one logged just before.
    private static void logOnce(String key, String message) {
        // Only consecutive duplicates are suppressed: logging A, then B, then A prints all three.
        if (!key.equals(lastConfigLog)) {
            lastConfigLog = key;
            System.out.println("[TREE_NETWORK] " + message);
        }
    }

    // Rejects keys that look like Supabase secret or service-role keys.
    private static boolean isForbiddenKey(String key) {
        if (blank(key)) return false;
        String normalized = key.trim().toLowerCase();
        // The comparison is on the trimmed, lower-cased key, so " SB_SECRET_abc" is rejected;
        // toLowerCase uses the default locale.
        return normalized.startsWith("sb_secret_") || normalized.startsWith("service_role") || normalized.startsWith("supabase_secret_") || normalized.startsWith("secret_");
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    private static boolean complete(String url, String key) {
        return !blank(url) && !blank(key);
    }

    private static String trim(String value) {
        return blank(value) ? "" : value.trim();
    }

    private static String[] source(String url, String key, String source) {
        // The element order must match the CONFIG_URL, CONFIG_KEY and CONFIG_SOURCE indexes.
        return new String[]{url, key, source};
    }
}
