// Stand-in for Fabric API's AltModelBlockRenderer (Fabric API is not served by any registry): emits a
// block model's quads, offset to the block's place, dropping quads whose cull face is hidden by the
// neighbour.
package net.fabricmc.fabric.api.client.renderer.v1.render;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AltModelBlockRenderer {
	private final boolean cull;

	public AltModelBlockRenderer(boolean cull) {
		this.cull = cull;
	}

	public void tesselateBlock(QuadEmitter emitter, int x, int y, int z, BlockAndTintGetter level, BlockPos pos, BlockState state, BlockStateModel model, long seed) {
		emitter.pushTransform(quad -> {
			Direction cullFace = quad.cullFace();
			if (cullFace != null && isHidden(level, pos, state, cullFace)) {
				return false;
			}
			for (int i = 0; i < 4; i++) {
				quad.pos(i, quad.x(i) + x, quad.y(i) + y, quad.z(i) + z);
			}
			return true;
		});
		try {
			model.emitQuads(emitter, level, pos, state, RandomSource.create(seed), face -> face != null && isHidden(level, pos, state, face));
		} finally {
			emitter.popTransform();
		}
	}

	/** A face is hidden by a neighbouring block drawn as a full model. */
	private boolean isHidden(BlockAndTintGetter level, BlockPos pos, BlockState state, @Nullable Direction face) {
		if (!cull || face == null) {
			return false;
		}
		BlockState neighbour = level.getBlockState(pos.relative(face));
		return state.skipRendering(neighbour, face) || !neighbour.isAir() && neighbour.getRenderShape() == RenderShape.MODEL;
	}
}
