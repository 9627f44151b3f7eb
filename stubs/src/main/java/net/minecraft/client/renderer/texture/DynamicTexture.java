// Stand-in for Minecraft's DynamicTexture, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
	private final Supplier<String> label;
	private final NativeImage pixels;

	public DynamicTexture(Supplier<String> label, NativeImage pixels) {
		this.label = label;
		this.pixels = pixels;
	}

	/** Sends the pixels to the GPU in the game; nothing to do here. */
	public void upload() {
	}

	@Override
	public void close() {
		pixels.close();
	}
}
