// Stand-in for Minecraft's OverlayTexture: the overlay of an entity that is neither hurt nor flashing, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
	public static final int NO_OVERLAY = 10 << 16;
}
