/*
 * Lists the visual effects that can be toggled, with their preference ids.
 */
package com.example.emoteselect.client;

import java.util.Locale;

/** Visual effects switched on and off by id in the preferences. */
public enum VisualEffect {
    FULL_BRIGHT,
    SIDE_SHIELD;

    /**
     * The lower-case name, such as full_bright, also ends the translation keys.
     */
    private final String id = name().toLowerCase(Locale.ROOT);

    public String id() {
        return id;
    }
}
