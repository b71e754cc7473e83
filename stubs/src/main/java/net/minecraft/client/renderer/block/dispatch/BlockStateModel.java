// Stand-in for Minecraft's BlockStateModel (the game is not served by any registry), with the quad
// emitting that Fabric adds to it: the baked model of one block state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public interface BlockStateModel {
	/** Emits the model's quads; cullTest tells whether the face that way is hidden by a neighbour. */
	void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest);

	/** A key under which the emitted geometry may be cached; null means it may not be. */
	default @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
		return null;
	}

	/** A block state's model as loaded, before baking. */
	interface UnbakedRoot {
		BlockStateModel bake(BlockState state, ModelBaker baker);
	}
}
