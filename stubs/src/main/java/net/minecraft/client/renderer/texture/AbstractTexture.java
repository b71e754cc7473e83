// Stand-in for Minecraft's AbstractTexture (the game is not served by any registry): a texture the
// texture manager holds, with its GPU texture, view and sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

public abstract class AbstractTexture implements AutoCloseable {
	protected @Nullable GpuTexture texture;
	protected @Nullable GpuTextureView textureView;
	protected GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);

	public GpuTexture getTexture() {
		if (texture == null) {
			throw new IllegalStateException("Texture does not exist, can't get it before something initializes it");
		}
		return texture;
	}

	public GpuTextureView getTextureView() {
		if (textureView == null) {
			throw new IllegalStateException("Texture view does not exist, can't get it before something initializes it");
		}
		return textureView;
	}

	public GpuSampler getSampler() {
		return sampler;
	}

	@Override
	public void close() {
		if (textureView != null) {
			textureView.close();
			textureView = null;
		}
		if (texture != null) {
			texture.close();
			texture = null;
		}
	}
}
