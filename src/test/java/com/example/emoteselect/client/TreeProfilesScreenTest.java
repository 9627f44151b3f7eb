/*
 * Checks that a profile captures the widget and theme settings current when it is made, and that
 * applying it restores those settings. It also checks that copy, favourite, icon, search and
 * delete act on the card list, and that the list outlives GameScreens.restart. Every click uses
 * the card layout from the class comment, so moving the cards moves these points.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings profiles (panel at 70,13; cards at 88, 97 + 48 per card). */
class TreeProfilesScreenTest {
	@TempDir
	Path dir;

	@Test
	void profileKeepsTheSettingsItWasMadeFromAndIsAppliedCopiedMarkedAndDeleted() {
		Minecraft client = TestGame.start(dir);
		TreeProfilesScreen profiles = new TreeProfilesScreen();
		client.gui.setScreen(profiles);
		assertTrue(frame(profiles).shows("No profiles yet") && frame(profiles).shows("Current: none"));
		EmoteSelectPreferences.toggleUiWidget("fps");
		// With fps switched on the summary counts 3 widgets and the Dark theme, and the button at
		// 310,30 saves them as Profile 1.
		click(profiles, 310, 30);
		assertTrue(frame(profiles).shows("Profile 1") && frame(profiles).shows("3 widgets, Dark theme"));

		// Both settings are changed before applying at 310,105, so the asserts show that apply
		// writes back the stored values, not the current ones.
		EmoteSelectPreferences.toggleUiWidget("fps");
		EmoteSelectPreferences.cycleMenuTheme();
		click(profiles, 310, 105);
		assertTrue(EmoteSelectPreferences.isUiWidgetEnabled("fps"));
		assertEquals(MenuTheme.DARK, EmoteSelectPreferences.menuTheme());
		assertTrue(frame(profiles).shows("Current: Profile 1"));

		// Copy, then mark the copy a favourite: it moves to the top. Its name toggles a "*".
		click(profiles, 300, 122);
		click(profiles, 355, 151);
		click(profiles, 140, 103);
		GameScreens.Frame shown = frame(profiles);
		// The star marks the favourite copy, which is now first, while the original Profile 1
		// stays listed below it.
		assertTrue(shown.shows("\u2605 Profile 1 copy*") && shown.shows("Profile 1"));
		String icon = TreeProfileManager.profiles().get(1).icon();
		// Clicking the icon at 100,160 changes the second card's icon, and the test checks only
		// that it differs from before.
		click(profiles, 100, 160);
		assertTrue(!icon.equals(TreeProfileManager.profiles().get(1).icon()));

		click(profiles, 100, 76);
		// The search ignores case: COPY still finds Profile 1 copy while the original is hidden.
		type(profiles, "COPY");
		assertTrue(frame(profiles).shows("\u2605 Profile 1 copy*") && !frame(profiles).shows("Profile 1"));
		// Deleting the one card still shown empties the filtered list. After the restart one
		// profile remains and Profile 1 is still current.
		click(profiles, 355, 122);
		assertTrue(frame(profiles).shows("No profiles yet"));
		client = GameScreens.restart(dir, client);
		assertEquals("Profile 1", TreeProfileManager.currentProfileName());
		assertEquals(1, TreeProfileManager.profiles().size());
	}
}
