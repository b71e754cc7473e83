// Stand-in for Blaze3D's DefaultVertexFormat (the game is not served by any registry): the vertex formats
// the game's shaders use.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

public final class DefaultVertexFormat {
	public static final VertexFormat POSITION_COLOR = new VertexFormat(Element.POSITION, Element.COLOR);
	public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(Element.POSITION, Element.UV0, Element.COLOR);
	public static final VertexFormat NEW_ENTITY = new VertexFormat(Element.POSITION, Element.COLOR, Element.UV0, Element.UV1, Element.UV2, Element.NORMAL);

	private DefaultVertexFormat() {
	}
}
