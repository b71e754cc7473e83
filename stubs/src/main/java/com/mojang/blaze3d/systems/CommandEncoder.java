// Stand-in for Blaze3D's CommandEncoder (the game is not served by any registry): opens render passes
// and copies data into buffers and textures, checking the ranges as the game does.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public class CommandEncoder {
	private final GpuDevice device;

	CommandEncoder(GpuDevice device) {
		this.device = device;
	}

	public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor, @Nullable GpuTextureView depthTexture, OptionalDouble clearDepth) {
		if (colorTexture.isClosed() || depthTexture != null && depthTexture.isClosed()) {
			throw new IllegalStateException("Render pass " + label.get() + " targets a closed texture");
		}
		RenderPass pass = new RenderPass(label.get(), colorTexture, clearColor, depthTexture, clearDepth);
		device.addRenderPass(pass);
		return pass;
	}

	public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
		if (data.remaining() > slice.length()) {
			throw new IllegalArgumentException("Cannot write " + data.remaining() + " bytes into a slice of " + slice.length());
		}
		// Only the length is checked and the byte count recorded; the game also copies the bytes
		// and refuses a buffer lacking the copy-destination usage flag.
		slice.buffer().recordWrite(data.remaining());
	}

	public void writeToTexture(GpuTexture texture, NativeImage image, int mipLevel, int depthOrLayer, int destX, int destY, int width, int height, int sourceX, int sourceY) {
		if (sourceX < 0 || sourceY < 0 || sourceX + width > image.getWidth() || sourceY + height > image.getHeight()) {
			throw new IllegalArgumentException("Copy region " + width + "x" + height + " at (" + sourceX + ", " + sourceY + ") is outside the " + image.getWidth() + "x" + image.getHeight() + " image");
		}
		texture.recordWrite(mipLevel, destX, destY, width, height);
	}
}
