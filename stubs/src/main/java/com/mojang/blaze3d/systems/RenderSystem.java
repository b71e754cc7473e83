// Stand-in for Blaze3D's RenderSystem (the game is not served by any registry): the global render state
// (device, model-view stack, projection, output overrides) that drawing code reads.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.DynamicUniforms;
import net.minecraft.client.renderer.SamplerCache;

import org.joml.Matrix4fStack;
import org.jspecify.annotations.Nullable;

public final class RenderSystem {
	/** When set, passes that would draw to the main target draw here (picture-in-picture textures). */
	public static @Nullable GpuTextureView outputColorTextureOverride;
	public static @Nullable GpuTextureView outputDepthTextureOverride;

	private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
	private static final Map<VertexFormat.Mode, AutoStorageIndexBuffer> SEQUENTIAL_BUFFERS = new EnumMap<>(VertexFormat.Mode.class);
	private static @Nullable GpuDevice device;
	private static @Nullable DynamicUniforms dynamicUniforms;
	private static @Nullable SamplerCache samplerCache;
	private static @Nullable GpuBufferSlice projectionMatrix;
	private static ProjectionType projectionType = ProjectionType.ORTHOGRAPHIC;

	private RenderSystem() {
	}

	public static GpuDevice getDevice() {
		if (device == null) {
			device = new GpuDevice();
		}
		return device;
	}

	public static DynamicUniforms getDynamicUniforms() {
		if (dynamicUniforms == null) {
			dynamicUniforms = new DynamicUniforms();
		}
		return dynamicUniforms;
	}

	public static SamplerCache getSamplerCache() {
		if (samplerCache == null) {
			samplerCache = new SamplerCache();
		}
		return samplerCache;
	}

	public static Matrix4fStack getModelViewStack() {
		return MODEL_VIEW_STACK;
	}

	public static void setProjectionMatrix(GpuBufferSlice matrix, ProjectionType type) {
		projectionMatrix = matrix;
		projectionType = type;
	}

	public static @Nullable GpuBufferSlice getProjectionMatrixBuffer() {
		return projectionMatrix;
	}

	public static ProjectionType getProjectionType() {
		return projectionType;
	}

	/** Binds the uniforms every pipeline reads; the stand-in has only the projection. */
	public static void bindDefaultUniforms(RenderPass pass) {
		if (projectionMatrix != null) {
			pass.setUniform("Projection", projectionMatrix);
		}
	}

	public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
		return SEQUENTIAL_BUFFERS.computeIfAbsent(mode, AutoStorageIndexBuffer::new);
	}

	/** An index buffer that counts vertices in order (quads as two triangles), grown on demand. */
	public static final class AutoStorageIndexBuffer {
		private final VertexFormat.Mode mode;
		private @Nullable GpuBuffer buffer;
		private VertexFormat.IndexType type = VertexFormat.IndexType.SHORT;
		private int indexCount;

		AutoStorageIndexBuffer(VertexFormat.Mode mode) {
			this.mode = mode;
		}

		public GpuBuffer getBuffer(int requiredIndexCount) {
			if (buffer == null || requiredIndexCount > indexCount) {
				if (buffer != null) {
					buffer.close();
				}
				indexCount = requiredIndexCount;
				type = VertexFormat.IndexType.least(requiredIndexCount);
				buffer = getDevice().createBuffer(() -> "Auto Storage index buffer for " + mode, GpuBuffer.USAGE_INDEX, requiredIndexCount * type.bytes);
			}
			return buffer;
		}

		public VertexFormat.IndexType type() {
			return type;
		}
	}
}
