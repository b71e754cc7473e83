// Stand-in for Minecraft's SamplerCache (the game is not served by any registry): shared texture
// samplers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public class SamplerCache {
	public GpuSampler getRepeat(FilterMode filter) {
		return new GpuSampler(filter, true);
	}

	public GpuSampler getClampToEdge(FilterMode filter) {
		return new GpuSampler(filter, false);
	}
}
