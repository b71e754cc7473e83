// Stand-in for Minecraft's ProjectionMatrixBuffer (the game is not served by any registry): a uniform
// buffer holding one projection matrix.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

public class ProjectionMatrixBuffer implements AutoCloseable {
	private final GpuBuffer buffer;
	private final Matrix4f matrix = new Matrix4f();

	public ProjectionMatrixBuffer(String name) {
		this.buffer = RenderSystem.getDevice().createBuffer(() -> "Projection matrix UBO " + name, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
	}

	public GpuBufferSlice getBuffer(Matrix4f projection) {
		matrix.set(projection);
		buffer.recordWrite(64);
		return buffer.slice(0, 64);
	}

	/** The matrix last written. */
	public Matrix4f matrix() {
		return matrix;
	}

	@Override
	public void close() {
		buffer.close();
	}
}
