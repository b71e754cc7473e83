// Stand-in for Fabric API's QuadView (Fabric API is not served by any registry): read access to one
// quad: four vertices with position, texture, colour and light, its faces and its layer.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface QuadView {
	float x(int vertex);

	float y(int vertex);

	float z(int vertex);

	float u(int vertex);

	float v(int vertex);

	/** ARGB. */
	int color(int vertex);

	int lightmap(int vertex);

	/** The face the quad is culled with, when the neighbour that way hides it. */
	@Nullable Direction cullFace();

	/** The face the quad lies on, for lighting and for models that pick quads by face. */
	@Nullable Direction nominalFace();

	ChunkSectionLayer chunkLayer();

	/** The sprite the quad was baked with, if any. */
	@Nullable TextureAtlasSprite sprite();

	/** Writes the four vertices, transformed by the pose. */
	default void buffer(int overlay, PoseStack.Pose pose, VertexConsumer consumer) {
		Direction face = nominalFace();
		float nx = face == null ? 0 : face.getStepX();
		float ny = face == null ? 1 : face.getStepY();
		float nz = face == null ? 0 : face.getStepZ();
		for (int i = 0; i < 4; i++) {
			consumer.addVertex(pose, x(i), y(i), z(i))
					.setColor(color(i))
					.setUv(u(i), v(i))
					.setOverlay(overlay)
					.setLight(lightmap(i))
					.setNormal(pose, nx, ny, nz);
		}
	}
}
