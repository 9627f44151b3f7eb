// Stand-in for Minecraft's OverlayTexture, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
	/** The packed overlay coordinates of "no overlay"; nothing reads them here. */
	public static final int NO_OVERLAY = 0;
}
