// Stand-in for Blaze3D's RenderTarget (the game is not served by any registry): a colour texture and an
// optional depth texture drawn into.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

public class RenderTarget {
	private final GpuTexture colorTexture;
	private final GpuTextureView colorTextureView;
	private final @Nullable GpuTextureView depthTextureView;

	public RenderTarget(String label, int width, int height, boolean useDepth) {
		var device = RenderSystem.getDevice();
		this.colorTexture = device.createTexture(() -> label + " / Color", width, height, 1);
		this.colorTextureView = device.createTextureView(colorTexture);
		// Neither texture gets a format or usage flags in this stub, unlike the game's render
		// targets.
		this.depthTextureView = useDepth ? device.createTextureView(device.createTexture(() -> label + " / Depth", width, height, 1)) : null;
	}

	public int width() {
		return colorTexture.getWidth(0);
	}

	public int height() {
		return colorTexture.getHeight(0);
	}

	public GpuTextureView getColorTextureView() {
		return colorTextureView;
	}

	public @Nullable GpuTextureView getDepthTextureView() {
		return depthTextureView;
	}
}
