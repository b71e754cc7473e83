// Stand-in for Minecraft's DynamicUniforms (the game is not served by any registry): per-draw transform
// uniforms; the stand-in keeps each transform written, until reset.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;
import org.jspecify.annotations.Nullable;

public class DynamicUniforms {
	/** Two matrices, a colour and an offset, padded as the shaders read them. */
	public static final int TRANSFORM_SIZE = 160;

	private final List<Transform> transforms = new ArrayList<>();
	private @Nullable GpuBuffer buffer;

	public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset, Matrix4fc textureMatrix) {
		transforms.add(new Transform(new Matrix4f(modelView), new Vector4f(colorModulator), new Vector3f(modelOffset), new Matrix4f(textureMatrix)));
		long needed = (long) transforms.size() * TRANSFORM_SIZE;
		if (buffer == null || buffer.size() < needed) {
			buffer = RenderSystem.getDevice().createBuffer(() -> "Dynamic uniforms", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, (int) needed * 2);
		}
		buffer.recordWrite(TRANSFORM_SIZE);
		return buffer.slice(needed - TRANSFORM_SIZE, TRANSFORM_SIZE);
	}

	/** The transforms written since the last reset, oldest first. */
	public List<Transform> transforms() {
		return transforms;
	}

	public void reset() {
		transforms.clear();
	}

	public record Transform(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset, Matrix4f textureMatrix) {
	}
}
