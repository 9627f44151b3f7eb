/*
 * Builds lookup maps from two fixed id lists at class load. icon and frame look ids up in these
 * maps, while icons and frames hand out the lists themselves for ordered display.
 */
package com.example.emoteselect.client;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Catalogue of the icons (item ids) and frames a nametag can carry; "none" is not an entry. */
public final class NametagCustomization {
    public record Entry(String id) {
    }

    private static final List<String> ICON_IDS = List.of("minecraft:oak_sapling", "minecraft:diamond",
            "minecraft:emerald", "minecraft:golden_apple", "minecraft:nether_star", "minecraft:totem_of_undying");
    private static final List<String> FRAME_IDS = List.of("simple", "gold", "leaves", "rainbow");
    /**
     * Collectors.toMap throws on a duplicate key, so an id listed twice would fail class
     * initialisation.
     */
    private static final Map<String, Entry> ICONS = catalogue(ICON_IDS);
    private static final Map<String, Entry> FRAMES = catalogue(FRAME_IDS);

    private NametagCustomization() {
    }

    /** Null for "none", null and unknown ids. */
    public static Entry icon(String id) {
        return id == null ? null : ICONS.get(id);
    }

    public static Entry frame(String id) {
        return id == null ? null : FRAMES.get(id);
    }

    /** The icon ids in catalogue order. */
    public static List<String> icons() {
        // List.of gives an unmodifiable list, so callers cannot change the catalogue.
        return ICON_IDS;
    }

    public static List<String> frames() {
        return FRAME_IDS;
    }

    private static Map<String, Entry> catalogue(List<String> ids) {
        // The map keeps no order, which is why the id lists are kept as well.
        return ids.stream().map(Entry::new).collect(Collectors.toMap(Entry::id, Function.identity()));
    }
}
