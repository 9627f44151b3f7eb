/*
 * Keeps a map from entity id to nametag style that holds only non-default styles. get reads the
 * local player's style live from the preferences and falls back to DEFAULT for any id not in the
 * map.
 */
package com.example.emoteselect.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Nametag look of players' entities: the local player's from the preferences, other players' set
 * from their Tree Network appearance. An entity set back to the defaults is forgotten.
 */
public final class NametagCustomizationState {
    /**
     * Scales are in thousandths: 1000 is 1x, 1250 is 1.25x.
     */
    public record Style(String icon, String position, String frame, int nameScaleMillis, int iconScaleMillis) {
    }

    public static final Style DEFAULT = new Style("none", "ABOVE", "none", 1000, 1000);
    private static final Map<Integer, Style> STYLES = new ConcurrentHashMap<>();

    private NametagCustomizationState() {
    }

    public static void set(int entityId, String icon, String position, String frame, int nameScaleMillis, int iconScaleMillis) {
        Style style = new Style(icon, position, frame, nameScaleMillis, iconScaleMillis);
        // Record equality compares all five fields, so only an exact default match removes the
        // entry; a null icon, for instance, is stored.
        if (style.equals(DEFAULT)) STYLES.remove(entityId);
        else STYLES.put(entityId, style);
    }

    public static Style get(int entityId) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getId() == entityId) {
            // Anything set for the local player's id is ignored here.
            return new Style(EmoteSelectPreferences.nametagIcon(), EmoteSelectPreferences.nametagIconPosition(), EmoteSelectPreferences.nametagFrame(),
                    Math.round(EmoteSelectPreferences.nametagScale() * 1000.0F), Math.round(EmoteSelectPreferences.nametagIconScale() * 1000.0F));
        }
        return STYLES.getOrDefault(entityId, DEFAULT);
    }
}
