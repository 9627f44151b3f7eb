// Stand-in for Fabric API's HudElement, written from this mod's calls only; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface HudElement {
	void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
