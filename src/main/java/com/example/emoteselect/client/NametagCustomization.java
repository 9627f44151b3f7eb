package com.example.emoteselect.client;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Catalogue of the icons (item ids) and frames a nametag can carry; "none" is not an entry. */
public final class NametagCustomization {
    public record Entry(String id) {
    }

    private static final Map<String, Entry> ICONS = catalogue("minecraft:oak_sapling", "minecraft:diamond",
            "minecraft:emerald", "minecraft:golden_apple", "minecraft:nether_star", "minecraft:totem_of_undying");
    private static final Map<String, Entry> FRAMES = catalogue("simple", "gold", "leaves", "rainbow");

    private NametagCustomization() {
    }

    /** Null for "none", null and unknown ids. */
    public static Entry icon(String id) {
        return id == null ? null : ICONS.get(id);
    }

    public static Entry frame(String id) {
        return id == null ? null : FRAMES.get(id);
    }

    private static Map<String, Entry> catalogue(String... ids) {
        return Stream.of(ids).map(Entry::new).collect(Collectors.toMap(Entry::id, Function.identity()));
    }
}
