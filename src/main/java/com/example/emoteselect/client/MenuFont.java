/*
 * Three menu text modes, each with a translated label and a next that cycles NORMAL, SHADOW, BOLD
 * and back to NORMAL.
 */
package com.example.emoteselect.client;

import java.util.Locale;

/** How the menus draw their text: plain, with shadow, or imitated bold. */
public enum MenuFont {
    NORMAL,
    SHADOW,
    BOLD;

    public String label() {
        return ClientTranslations.get("font." + name().toLowerCase(Locale.ROOT));
    }

    public MenuFont next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
