package com.example.emoteselect.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nametag look of other players' entities, set from their Tree Network appearance. An entity
 * set back to the defaults is forgotten.
 */
public final class NametagCustomizationState {
    private record Style(String icon, String position, String frame, int nameScaleMillis, int iconScaleMillis) {
    }

    private static final Style DEFAULT = new Style("none", "ABOVE", "none", 1000, 1000);
    private static final Map<Integer, Style> STYLES = new ConcurrentHashMap<>();

    private NametagCustomizationState() {
    }

    public static void set(int entityId, String icon, String position, String frame, int nameScaleMillis, int iconScaleMillis) {
        Style style = new Style(icon, position, frame, nameScaleMillis, iconScaleMillis);
        if (style.equals(DEFAULT)) STYLES.remove(entityId);
        else STYLES.put(entityId, style);
    }
}
