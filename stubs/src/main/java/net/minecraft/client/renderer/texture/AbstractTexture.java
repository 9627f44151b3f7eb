// Stand-in for Minecraft's AbstractTexture, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
	@Override
	public void close() {
	}
}
