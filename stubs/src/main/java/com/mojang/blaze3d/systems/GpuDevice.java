// Stand-in for Blaze3D's GpuDevice (the game is not served by any registry): makes buffers, textures
// and command encoders. Nothing reaches a GPU; what was made and drawn is kept for a reader.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GpuDevice {
	private final List<GpuBuffer> buffers = new ArrayList<>();
	private final List<GpuTexture> textures = new ArrayList<>();
	private final List<RenderPass> renderPasses = new ArrayList<>();

	public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
		GpuBuffer buffer = new GpuBuffer(label.get(), usage, size);
		buffers.add(buffer);
		return buffer;
	}

	/** A buffer holding a copy of the remaining bytes of data. */
	public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
		GpuBuffer buffer = createBuffer(label, usage, data.remaining());
		buffer.recordWrite(data.remaining());
		return buffer;
	}

	public GpuTexture createTexture(Supplier<String> label, int width, int height, int mipLevels) {
		GpuTexture texture = new GpuTexture(label.get(), width, height, mipLevels);
		textures.add(texture);
		return texture;
	}

	public GpuTextureView createTextureView(GpuTexture texture) {
		if (texture.isClosed()) {
			throw new IllegalArgumentException("Texture " + texture.getLabel() + " is closed");
		}
		return new GpuTextureView(texture);
	}

	public CommandEncoder createCommandEncoder() {
		return new CommandEncoder(this);
	}

	/** Whether clip space depth runs from 0 to 1 (as in Vulkan) rather than -1 to 1 (as in OpenGL). */
	public boolean isZZeroToOne() {
		return false;
	}

	void addRenderPass(RenderPass pass) {
		renderPasses.add(pass);
	}

	public List<GpuBuffer> buffers() {
		return buffers;
	}

	public List<GpuTexture> textures() {
		return textures;
	}

	/** The render passes opened since {@link #clearRenderPasses()}, which the game calls each frame. */
	public List<RenderPass> renderPasses() {
		return renderPasses;
	}

	public void clearRenderPasses() {
		renderPasses.clear();
	}
}
