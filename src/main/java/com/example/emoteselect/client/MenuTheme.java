/*
 * Four colour sets for the menus, each carrying six ARGB values and a translated label. next steps
 * through the themes in declaration order and wraps from SUNSET to DARK.
 */
package com.example.emoteselect.client;

import java.util.Locale;

/** Colour themes of the mod's menus (ARGB). */
public enum MenuTheme {
    /**
     * Arguments are panel top and bottom gradient, accent, warm accent, text and header. The panel
     * colours use alpha 0xF0, so they are slightly see-through; the rest are opaque.
     */
    DARK(0xF0141B2A, 0xF00B0F18, 0xFF65C7FF, 0xFFFFD166, 0xFFE7F0FF, 0xF0101624),
    OCEAN(0xF0102638, 0xF0081420, 0xFF3FE0D0, 0xFFFFB26B, 0xFFE2F8FF, 0xF00C1E2E),
    FOREST(0xF0142A1C, 0xF00A160F, 0xFF75F0A6, 0xFFFFD166, 0xFFE8FFEF, 0xF0102216),
    SUNSET(0xF02E1826, 0xF0170B14, 0xFFFF8A5C, 0xFFFFD166, 0xFFFFEDE4, 0xF024121E);

    private final int panelTop;
    private final int panelBottom;
    private final int accent;
    private final int warmAccent;
    private final int text;
    private final int header;

    MenuTheme(int panelTop, int panelBottom, int accent, int warmAccent, int text, int header) {
        this.panelTop = panelTop;
        this.panelBottom = panelBottom;
        this.accent = accent;
        this.warmAccent = warmAccent;
        this.text = text;
        this.header = header;
    }

    public int panelTop() {
        return panelTop;
    }

    public int panelBottom() {
        return panelBottom;
    }

    public int accent() {
        return accent;
    }

    public int warmAccent() {
        return warmAccent;
    }

    public int text() {
        return text;
    }

    public int header() {
        return header;
    }

    /**
     * The key is "theme." plus the lower-case constant name, such as theme.ocean.
     */
    public String label() {
        return ClientTranslations.get("theme." + name().toLowerCase(Locale.ROOT));
    }

    public MenuTheme next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
