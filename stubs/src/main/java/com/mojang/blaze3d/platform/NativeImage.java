// Stand-in for Blaze3D's NativeImage (the game is not served by any registry): an image in memory with
// ARGB pixels, written to and read from PNG files.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int height;
	private int[] pixels;

	public NativeImage(int width, int height, boolean clear) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
		}
		this.width = width;
		this.height = height;
		// The clear flag is ignored: the array starts with every pixel zero, while the game leaves
		// an uncleared image's native memory undefined.
		this.pixels = new int[width * height];
	}

	public static NativeImage read(InputStream input) throws IOException {
		BufferedImage image = ImageIO.read(input);
		if (image == null) {
			throw new IOException("Not an image");
		}
		NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
		image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
		return result;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixel(int x, int y) {
		return pixels()[index(x, y)];
	}

	public void setPixel(int x, int y, int argb) {
		pixels()[index(x, y)] = argb;
	}

	public void writeToFile(Path path) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels(), 0, width);
		Path parent = path.toAbsolutePath().getParent();
		if (parent != null) {
			Files.createDirectories(parent);
		}
		if (!ImageIO.write(image, "png", path.toFile())) {
			throw new IOException("No PNG writer");
		}
	}

	private int index(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			throw new IllegalArgumentException("(" + x + ", " + y + ") is outside the " + width + "x" + height + " image");
		}
		return x + y * width;
	}

	private int[] pixels() {
		if (pixels == null) {
			throw new IllegalStateException("Image is closed");
		}
		return pixels;
	}

	@Override
	public void close() {
		pixels = null;
	}
}
