// Stand-in for Fabric API's WrapperUnbakedRootBlockStateModel (Fabric API is not served by any
// registry): an unbaked block model that bakes the model it wraps.
package net.fabricmc.fabric.api.client.model.loading.v1.wrapper;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.world.level.block.state.BlockState;

public class WrapperUnbakedRootBlockStateModel implements BlockStateModel.UnbakedRoot {
	protected final BlockStateModel.UnbakedRoot wrapped;

	public WrapperUnbakedRootBlockStateModel(BlockStateModel.UnbakedRoot wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public BlockStateModel bake(BlockState state, ModelBaker baker) {
		return wrapped.bake(state, baker);
	}
}
