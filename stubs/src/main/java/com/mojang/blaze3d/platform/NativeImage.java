// Stand-in for blaze3d's NativeImage (a decoded image in memory), written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private BufferedImage image;

	private NativeImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * The clear flag is ignored: a new BufferedImage starts zero-filled either way, while
	 * Minecraft's image zeroes its native memory only when clear is true.
	 */
	public NativeImage(int width, int height, boolean clear) {
		this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	/** Sets one pixel from an ABGR value. */
	public void setPixelABGR(int x, int y, int abgr) {
		image.setRGB(x, y, (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/** ARGB. */
	public int getPixel(int x, int y) {
		return image.getRGB(x, y);
	}

	public void setPixel(int x, int y, int argb) {
		image.setRGB(x, y, argb);
	}

	public void writeToFile(Path file) throws IOException {
		ImageIO.write(image, "png", file.toFile());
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
