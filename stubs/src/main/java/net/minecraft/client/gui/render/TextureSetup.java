// Stand-in for Minecraft's TextureSetup (the game is not served by any registry): the textures a GUI
// element is drawn with.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texture0, GpuSampler sampler0) {
	public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
		return new TextureSetup(texture, sampler);
	}
}
