package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 480x270: search box at (22, 57), item rows from y 83 every 23 px; sliders from x 184, 272 px wide, bars at y 105 + 39 * i. */
class ItemModelSettingsScreenTest {
	@TempDir
	Path dir;

	@Test
	void searchSelectSlideAndResetRewriteTheItemFile() throws Exception {
		Minecraft client = TestGame.start(dir);
		Path file = client.gameDirectory.toPath().resolve("config/treeclient/item-models.json");
		ClientSettingsScreen parent = new ClientSettingsScreen();
		ItemModelSettingsScreen screen = new ItemModelSettingsScreen(parent);
		client.gui.setScreen(screen);
		assertTrue(frame(screen).shows("blaze_powder"));

		click(screen, 50, 65);
		type(screen, "sword");
		// Rows are drawn at x 45.
		assertEquals(List.of("copper_sword", "diamond_sword", "golden_sword", "iron_sword", "netherite_sword", "stone_sword", "wooden_sword"),
			frame(screen).texts().stream().filter(t -> t.x() == 45).map(GuiGraphicsExtractor.DrawnText::text).toList());
		click(screen, 60, 111);
		assertTrue(frame(screen).shows("diamond_sword"));

		Identifier sword = Identifier.withDefaultNamespace("diamond_sword");
		CrosshairSettingsScreenTest.drag(screen, 200, 320, 106);
		assertEquals(2.75F, ItemModelPreferences.get(sword).hotbarScale(), 1e-4);
		CrosshairSettingsScreenTest.drag(screen, 300, 500, 145);
		assertEquals(5.0F, ItemModelPreferences.get(sword).groundScale(), 1e-4);
		assertTrue(frame(screen).shows("5.00x"));
		assertTrue(Files.readString(file).contains("minecraft:diamond_sword"));

		click(screen, 420, 60);
		assertEquals(ItemModelPreferences.Settings.DEFAULT, ItemModelPreferences.get(sword));
		assertFalse(Files.readString(file).contains("diamond_sword"));
		click(screen, 410, 25);
		assertSame(parent, client.gui.screen());
	}
}
