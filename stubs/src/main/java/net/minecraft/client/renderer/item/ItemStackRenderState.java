// Stand-in for Minecraft's ItemStackRenderState (mixin target only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public class ItemStackRenderState {
	/** Submits the item's layers; nothing is drawn here. */
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int color) {
	}
}
