// Stand-in for Minecraft's InventoryScreen: drawing an entity in a GUI box does nothing here, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
	private InventoryScreen() {
	}

	public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
	}
}
