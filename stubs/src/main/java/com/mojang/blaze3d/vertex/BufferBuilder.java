// Stand-in for Blaze3D's BufferBuilder (the game is not served by any registry): collects vertices, keeps
// them readable, and builds them into bytes of its vertex format.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public class BufferBuilder implements VertexConsumer {
	private final ByteBufferBuilder memory;
	private final VertexFormat.Mode mode;
	private final VertexFormat format;
	/**
	 * Unlike the game's builder, which writes each vertex straight into its ByteBufferBuilder
	 * memory, this stub keeps Vertex objects and turns them into bytes only in build; the memory
	 * is used only for its capacity check.
	 */
	private final List<Vertex> vertices = new ArrayList<>();
	private boolean building = true;

	public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
		this.memory = memory;
		this.mode = mode;
		this.format = format;
	}

	public VertexFormat.Mode mode() {
		return mode;
	}

	public VertexFormat format() {
		return format;
	}

	/** Every vertex added so far. */
	public List<Vertex> vertices() {
		return vertices;
	}

	private Vertex current() {
		if (vertices.isEmpty()) {
			throw new IllegalStateException("Not building a vertex");
		}
		return vertices.getLast();
	}

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		// The game's builder throws when the previous vertex lacks an element of the format; this
		// stub does not check, so unset attributes keep their defaults (white colour, zero
		// elsewhere).
		if (!building) {
			throw new IllegalStateException("Not building");
		}
		memory.checkCapacity((vertices.size() + 1) * format.getVertexSize());
		Vertex vertex = new Vertex();
		vertex.x = x;
		vertex.y = y;
		vertex.z = z;
		vertices.add(vertex);
		return this;
	}

	@Override
	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		Vertex vertex = current();
		vertex.u = u;
		vertex.v = v;
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		current().overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		current().light = u & 0xFFFF | (v & 0xFFFF) << 16;
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		Vertex vertex = current();
		vertex.normalX = x;
		vertex.normalY = y;
		vertex.normalZ = z;
		return this;
	}

	/** Null when no vertex was added. */
	public @Nullable MeshData build() {
		building = false;
		if (vertices.isEmpty()) {
			return null;
		}
		ByteBuffer bytes = ByteBuffer.allocate(vertices.size() * format.getVertexSize()).order(ByteOrder.nativeOrder());
		for (Vertex vertex : vertices) {
			vertex.writeTo(bytes, format);
		}
		bytes.flip();
		return new MeshData(bytes, new MeshData.DrawState(format, vertices.size(), mode.indexCount(vertices.size()), mode));
	}

	public MeshData buildOrThrow() {
		MeshData mesh = build();
		if (mesh == null) {
			throw new IllegalStateException("BufferBuilder was empty");
		}
		return mesh;
	}

	/** One vertex with every attribute a format may ask for; colour is ARGB. */
	public static final class Vertex {
		public float x;
		public float y;
		public float z;
		public int color = -1;
		public float u;
		public float v;
		public int overlay;
		public int light;
		public float normalX;
		public float normalY;
		public float normalZ;

		void writeTo(ByteBuffer bytes, VertexFormat format) {
			for (VertexFormat.Element element : format.getElements()) {
				switch (element) {
					case POSITION -> bytes.putFloat(x).putFloat(y).putFloat(z);
					case COLOR -> bytes.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
					case UV0 -> bytes.putFloat(u).putFloat(v);
					case UV1 -> bytes.putInt(overlay);
					case UV2 -> bytes.putInt(light);
					case NORMAL -> bytes.put((byte) (normalX * 127)).put((byte) (normalY * 127)).put((byte) (normalZ * 127)).put((byte) 0);
				}
			}
		}

		@Override
		public String toString() {
			return "(" + x + ", " + y + ", " + z + ") #" + Integer.toHexString(color);
		}
	}
}
