/*
 * Shows and changes the visual effect preferences as a list of option rows; rows builds the
 * labels, and click maps a row index back to the matching setting.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The master switch of the visual effects, their quality and each effect. */
public class VisualEffectsScreen extends TreeOptionsScreen {
    public VisualEffectsScreen() {
        super("hub.visual_graphics");
    }

    @Override
    List<String> rows() {
        // Row order is fixed: 0 is the master switch, 1 the quality, then one row per effect in
        // enum order. click relies on this order.
        List<String> rows = new ArrayList<>();
        rows.add(ClientTranslations.get("visual_effects.enabled", onOff(EmoteSelectPreferences.visualsEnabled())));
        rows.add(ClientTranslations.get("visual_effects.quality",
                ClientTranslations.get("visual_effects.quality." + EmoteSelectPreferences.visualQuality().name().toLowerCase(Locale.ROOT))));
        for (VisualEffect effect : VisualEffect.values()) {
            rows.add(ClientTranslations.get("visual_effects.effect." + effect.id(), onOff(EmoteSelectPreferences.isVisualEffectSelected(effect))));
        }
        return rows;
    }

    @Override
    void click(int row) {
        if (row == 0) {
            EmoteSelectPreferences.toggleVisualsEnabled();
        } else if (row == 1) {
            EmoteSelectPreferences.cycleVisualQuality();
        } else {
            // Rows from 2 on index the effects, so row 3 is SIDE_SHIELD.
            EmoteSelectPreferences.toggleVisualEffect(VisualEffect.values()[row - 2]);
        }
    }
}
