// Stand-in for blaze3d's NativeImage (a decoded image in memory), written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private BufferedImage image;

	private NativeImage(BufferedImage image) {
		this.image = image;
	}

	public static NativeImage read(InputStream input) throws IOException {
		BufferedImage image = ImageIO.read(input);
		if (image == null) {
			throw new IOException("Not an image");
		}
		return new NativeImage(image);
	}

	@Override
	public void close() {
		image = null;
	}
}
