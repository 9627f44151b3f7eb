/*
 * Levels of visual effect quality, cycled by next.
 */
package com.example.emoteselect.client;

/** Quality level of the visual effects; stored by name(). */
public enum VisualQuality {
    LOW,
    MEDIUM,
    HIGH;

    public VisualQuality next() {
        // Wraps from HIGH back to LOW.
        return values()[(ordinal() + 1) % values().length];
    }
}
