/*
 * Screen anchors for HUD boxes, each with a translated label, a cycling order and the box position
 * for a given screen and box size. Choices are saved by constant name, so renaming a constant
 * loses them.
 */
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
        // Cycles in declared order, from LEFT_BOTTOM back to LEFT_TOP.
        return values()[(ordinal() + 1) % values().length];
    }

    /** The left edge of a box this wide, margin px in from the anchor's side, or centred for TOP. */
    public int x(int screenWidth, int width, int margin) {
        return switch (this) {
            case LEFT_TOP, LEFT_BOTTOM -> margin;
            // Integer division: an 87 px box on a 320 px screen starts at 116.
            case TOP -> (screenWidth - width) / 2;
            case RIGHT_TOP, RIGHT_BOTTOM -> screenWidth - width - margin;
        };
    }

    /** The top edge of a box this tall, margin px in from the anchor's top or bottom. */
    public int y(int screenHeight, int height, int margin) {
        return this == LEFT_BOTTOM || this == RIGHT_BOTTOM ? screenHeight - height - margin : margin;
    }
}
