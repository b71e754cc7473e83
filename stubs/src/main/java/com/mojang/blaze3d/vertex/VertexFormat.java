// Stand-in for Blaze3D's VertexFormat (the game is not served by any registry): the attributes each vertex
// carries, in order, and how vertices form primitives.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class VertexFormat {
	private final List<Element> elements;
	private final int vertexSize;

	public VertexFormat(Element... elements) {
		this.elements = List.of(elements);
		int size = 0;
		for (Element element : elements) {
			size += element.byteSize;
		}
		this.vertexSize = size;
	}

	public List<Element> getElements() {
		return elements;
	}

	public int getVertexSize() {
		return vertexSize;
	}

	@Override
	public String toString() {
		return elements.toString();
	}

	/** One attribute: position as three floats, colour as four bytes, uv as two floats, overlay and light as two shorts, normal as three bytes and padding. */
	public enum Element {
		POSITION(12),
		COLOR(4),
		UV0(8),
		UV1(4),
		UV2(4),
		NORMAL(4);

		final int byteSize;

		Element(int byteSize) {
			this.byteSize = byteSize;
		}
	}

	public enum Mode {
		TRIANGLES(3),
		TRIANGLE_FAN(3),
		QUADS(4);

		public final int primitiveLength;

		Mode(int primitiveLength) {
			this.primitiveLength = primitiveLength;
		}

		/** How many indices draw the given number of vertices: quads are split into two triangles each. */
		public int indexCount(int vertices) {
			return switch (this) {
				case QUADS -> vertices / 4 * 6;
				case TRIANGLE_FAN -> Math.max(0, vertices - 2) * 3;
				default -> vertices;
			};
		}
	}

	public enum IndexType {
		SHORT(2),
		INT(4);

		public final int bytes;

		IndexType(int bytes) {
			this.bytes = bytes;
		}

		public static IndexType least(int indexCount) {
			return (indexCount & 0xFFFF0000) != 0 ? INT : SHORT;
		}
	}
}
