// Stand-in for Blaze3D's RenderPass (the game is not served by any registry): draws into a target with
// bound state; the stand-in checks the state and keeps each draw.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import org.jspecify.annotations.Nullable;

public class RenderPass implements AutoCloseable {
	private final String label;
	private final GpuTextureView colorTexture;
	private final OptionalInt clearColor;
	private final @Nullable GpuTextureView depthTexture;
	private final OptionalDouble clearDepth;
	private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
	private final Map<String, GpuTextureView> textures = new HashMap<>();
	private final List<Draw> draws = new ArrayList<>();
	private @Nullable RenderPipeline pipeline;
	private @Nullable GpuBuffer vertexBuffer;
	private @Nullable GpuBuffer indexBuffer;
	private VertexFormat.@Nullable IndexType indexType;
	private boolean closed;

	RenderPass(String label, GpuTextureView colorTexture, OptionalInt clearColor, @Nullable GpuTextureView depthTexture, OptionalDouble clearDepth) {
		this.label = label;
		this.colorTexture = colorTexture;
		this.clearColor = clearColor;
		this.depthTexture = depthTexture;
		this.clearDepth = clearDepth;
	}

	public void setPipeline(RenderPipeline pipeline) {
		checkOpen();
		this.pipeline = pipeline;
	}

	public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
		checkOpen();
		// The sampler is ignored in this stub, unlike the game, which binds it along with the
		// texture.
		textures.put(name, texture);
	}

	public void setUniform(String name, GpuBufferSlice slice) {
		checkOpen();
		uniforms.put(name, slice);
	}

	public void setVertexBuffer(int slot, GpuBuffer buffer) {
		checkOpen();
		if (slot != 0) {
			throw new IllegalArgumentException("Only vertex buffer slot 0 exists");
		}
		this.vertexBuffer = buffer;
	}

	public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
		checkOpen();
		this.indexBuffer = buffer;
		this.indexType = type;
	}

	public void draw(int firstVertex, int vertexCount) {
		checkDrawable();
		draws.add(new Draw(pipeline, firstVertex, vertexCount, false));
	}

	public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
		checkDrawable();
		if (indexBuffer == null || indexType == null) {
			throw new IllegalStateException("Render pass " + label + " has no index buffer");
		}
		if (indexBuffer.isClosed()) {
			throw new IllegalStateException("Render pass " + label + " uses a closed index buffer");
		}
		if ((long) (firstIndex + indexCount) * indexType.bytes > indexBuffer.size()) {
			throw new IllegalArgumentException("Index range " + firstIndex + "+" + indexCount + " is outside the index buffer");
		}
		draws.add(new Draw(pipeline, baseVertex, indexCount * instanceCount, true));
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("Render pass " + label + " is closed");
		}
	}

	private void checkDrawable() {
		checkOpen();
		// Only the pipeline and vertex buffer are checked here; the game also fails a draw when a
		// uniform or sampler the pipeline needs is unbound.
		if (pipeline == null) {
			throw new IllegalStateException("Render pass " + label + " has no pipeline");
		}
		if (vertexBuffer == null) {
			throw new IllegalStateException("Render pass " + label + " has no vertex buffer");
		}
	}

	public String label() {
		return label;
	}

	public GpuTextureView colorTexture() {
		return colorTexture;
	}

	public OptionalInt clearColor() {
		return clearColor;
	}

	public @Nullable GpuTextureView depthTexture() {
		return depthTexture;
	}

	public OptionalDouble clearDepth() {
		return clearDepth;
	}

	public Map<String, GpuBufferSlice> uniforms() {
		return uniforms;
	}

	public Map<String, GpuTextureView> textures() {
		return textures;
	}

	public List<Draw> draws() {
		return draws;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
	}

	/** One draw: its pipeline, first vertex (or base vertex) and how many vertices or indices. */
	public record Draw(RenderPipeline pipeline, int first, int count, boolean indexed) {
	}
}
