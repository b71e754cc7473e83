// Stand-in for Blaze3D's GpuSampler (the game is not served by any registry): how a texture is read.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter, boolean repeat) {
}
