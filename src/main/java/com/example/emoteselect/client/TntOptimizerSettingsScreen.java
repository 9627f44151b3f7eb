/*
 * Gives TreeOptionsScreen the two rows for the TNT optimizer and maps a click on a row index to
 * the matching preference change.
 */
package com.example.emoteselect.client;

import java.util.List;

/** The TNT optimizer's mode and its debug output. */
public class TntOptimizerSettingsScreen extends TreeOptionsScreen {
    public TntOptimizerSettingsScreen() {
        super("fps.tnt_optimizer");
    }

    @Override
    List<String> rows() {
        // Built afresh on every call, so the labels follow the current preferences.
        return List.of(ClientTranslations.get("tnt_optimizer.mode", EmoteSelectPreferences.tntOptimizerMode().label()),
                ClientTranslations.get("tnt_optimizer.debug", onOff(EmoteSelectPreferences.tntOptimizerDebug())));
    }

    @Override
    void click(int row) {
        // Row 0 cycles the mode; any other index toggles the debug output.
        if (row == 0) {
            EmoteSelectPreferences.cycleTntOptimizerMode();
        } else {
            EmoteSelectPreferences.toggleTntOptimizerDebug();
        }
    }
}
