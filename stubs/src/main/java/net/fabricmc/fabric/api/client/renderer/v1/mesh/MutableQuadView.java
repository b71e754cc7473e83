// Stand-in for Fabric API's MutableQuadView (Fabric API is not served by any registry): write access to
// one quad.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface MutableQuadView extends QuadView {
	/** Texture coordinates 0 to 1 across the sprite, rather than 0 to 16. */
	int BAKE_NORMALIZED = 32;

	MutableQuadView pos(int vertex, float x, float y, float z);

	MutableQuadView uv(int vertex, float u, float v);

	MutableQuadView color(int vertex, int color);

	MutableQuadView lightmap(int vertex, int lightmap);

	/** Sets the cull face, and the nominal face to the same. */
	MutableQuadView cullFace(@Nullable Direction face);

	MutableQuadView nominalFace(@Nullable Direction face);

	MutableQuadView chunkLayer(ChunkSectionLayer layer);

	/**
	 * Maps the quad's texture coordinates into the material's sprite; with {@link #BAKE_NORMALIZED} they
	 * run 0 to 1, else 0 to 16. A translucent material draws in the translucent layer.
	 */
	MutableQuadView materialBake(Material.Baked material, int bakeFlags);
}
