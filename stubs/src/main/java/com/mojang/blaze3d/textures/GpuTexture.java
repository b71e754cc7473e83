// Stand-in for Blaze3D's GpuTexture (the game is not served by any registry): a texture on the GPU; the
// stand-in keeps its size and the regions written into it, not the pixels.
package com.mojang.blaze3d.textures;

import java.util.ArrayList;
import java.util.List;

public class GpuTexture implements AutoCloseable {
	private final String label;
	private final int width;
	private final int height;
	private final int mipLevels;
	private final List<Write> writes = new ArrayList<>();
	private boolean closed;

	public GpuTexture(String label, int width, int height, int mipLevels) {
		this.label = label;
		this.width = width;
		this.height = height;
		this.mipLevels = mipLevels;
	}

	public String getLabel() {
		return label;
	}

	public int getWidth(int mipLevel) {
		return Math.max(1, width >> mipLevel);
	}

	public int getHeight(int mipLevel) {
		return Math.max(1, height >> mipLevel);
	}

	public int getMipLevels() {
		return mipLevels;
	}

	/** Checked like the game checks an upload: the region must lie inside the level. */
	public void recordWrite(int mipLevel, int x, int y, int width, int height) {
		if (closed) {
			throw new IllegalStateException("Texture " + label + " is closed");
		}
		if (mipLevel < 0 || mipLevel >= mipLevels || x < 0 || y < 0 || x + width > getWidth(mipLevel) || y + height > getHeight(mipLevel)) {
			throw new IllegalArgumentException("Write " + width + "x" + height + " at (" + x + ", " + y + ") level " + mipLevel + " is outside texture " + label);
		}
		writes.add(new Write(mipLevel, x, y, width, height));
	}

	public List<Write> writes() {
		return writes;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
	}

	public record Write(int mipLevel, int x, int y, int width, int height) {
	}
}
