// Stand-in for Blaze3D's GpuBufferSlice (the game is not served by any registry): a range of a GPU buffer.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
