// Stand-in for Minecraft's ModelManager (the game is not served by any registry): the baked block,
// fluid and item models. There are no model files in the stand-in: every block state loads as a full
// cube with the texture block/NAME of its block, every item as the model item/NAME, and the model
// loading plugins' modifiers are applied to them as the game applies them to loaded models.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.FluidStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.BlockModelWrapper;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ModelManager {
	private static final ModelBaker BAKER = material -> new Material.Baked(material.sprite(), false);

	private ModelLoadingPluginManager.@Nullable Modifiers modifiers;
	private BlockStateModelSet blockStateModelSet = new BlockStateModelSet(this::bakeBlock);
	private final FluidStateModelSet fluidStateModelSet = new FluidStateModelSet();
	private final Map<Identifier, ItemModel> itemModels = new HashMap<>();

	public BlockStateModelSet getBlockStateModelSet() {
		return blockStateModelSet;
	}

	public FluidStateModelSet getFluidStateModelSet() {
		return fluidStateModelSet;
	}

	public ItemModel getItemModel(Identifier itemId) {
		ItemModel model = itemModels.get(itemId);
		if (model == null) {
			ItemModel.Unbaked unbaked = new BlockModelWrapper.Unbaked(itemId.withPath("item/" + itemId.getPath()));
			model = modifiers().beforeBakeItem().invoker().modifyModelBeforeBake(unbaked, () -> itemId).bake();
			itemModels.put(itemId, model);
		}
		return model;
	}

	/** Drops every baked model, so that the next use loads them again with the plugins asked afresh. */
	public void reload() {
		modifiers = null;
		blockStateModelSet = new BlockStateModelSet(this::bakeBlock);
		itemModels.clear();
	}

	private ModelLoadingPluginManager.Modifiers modifiers() {
		if (modifiers == null) {
			modifiers = ModelLoadingPluginManager.initializePlugins();
		}
		return modifiers;
	}

	private BlockStateModel bakeBlock(BlockState state) {
		Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		Identifier texture = blockId == null ? Identifier.withDefaultNamespace("missingno") : blockId.withPath("block/" + blockId.getPath());
		BlockStateModel.UnbakedRoot unbaked = new CubeRoot(new Material(texture));
		return modifiers().onLoadBlock().invoker().modifyModelOnLoad(unbaked, () -> state).bake(state, BAKER);
	}

	private record CubeRoot(Material material) implements BlockStateModel.UnbakedRoot {
		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			return new CubeModel(baker.material(material));
		}
	}

	/** A full cube, each face the whole sprite; faces are culled by the neighbour they face. */
	private record CubeModel(Material.Baked material) implements BlockStateModel {
		/** Corners of each face (in Direction order), top-left, bottom-left, bottom-right, top-right as seen from outside. */
		private static final float[][][] CORNERS = {
				{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}},
				{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
				{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
				{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
				{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
				{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}},
		};
		private static final float[][] UVS = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
			for (Direction face : Direction.values()) {
				float[][] corners = CORNERS[face.ordinal()];
				for (int i = 0; i < 4; i++) {
					emitter.pos(i, corners[i][0], corners[i][1], corners[i][2]);
					emitter.uv(i, UVS[i][0], UVS[i][1]);
				}
				emitter.cullFace(face);
				emitter.materialBake(material, MutableQuadView.BAKE_NORMALIZED);
				emitter.emit();
			}
		}
	}
}
