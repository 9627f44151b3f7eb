package com.example.emoteselect.client;

import java.util.Locale;

/** Screen anchor of a HUD text widget; stored by name(). */
public enum UiPosition {
    LEFT_TOP,
    TOP,
    RIGHT_TOP,
    RIGHT_BOTTOM,
    LEFT_BOTTOM;

    public String label() {
        return ClientTranslations.get("position." + name().toLowerCase(Locale.ROOT));
    }

    public UiPosition next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
