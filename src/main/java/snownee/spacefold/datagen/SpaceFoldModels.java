/*
 * Produces item model data for the mod's blocks and the opener, while block-state models are left
 * empty. Shell and window blocks get a generated cube_all model whose six faces share one texture.
 * The machinery items point at the model file at each block's own model location, so those block
 * models must exist from another source. The opener gets a flat sprite model.
 */
package snownee.spacefold.datagen;

import net.fabricmc.fabric.api.client.datagen.v1.provider.FabricModelProvider;
import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.client.data.models.BlockModelGenerators;
import net.minecraft.client.data.models.ItemModelGenerators;
import net.minecraft.client.data.models.model.ItemModelUtils;
import net.minecraft.client.data.models.model.ModelLocationUtils;
import net.minecraft.client.data.models.model.ModelTemplates;
import net.minecraft.client.data.models.model.TextureMapping;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;

public class SpaceFoldModels extends FabricModelProvider {

	public SpaceFoldModels(FabricPackOutput output) {
		super(output);
	}

	/**
	 * Creates a cube_all model at the item's model location with every face mapped to texture,
	 * writes it to the model output, then registers the item to render that model; for the chamber
	 * wall, texture is block/chamber_wall in the mod's namespace.
	 */
	private static void generateCubeItemModel(ItemModelGenerators itemModelGenerators, Item item, Identifier texture) {
		Identifier model = ModelTemplates.CUBE_ALL.create(
				ModelLocationUtils.getModelLocation(item),
				TextureMapping.cube(new Material(texture)),
				itemModelGenerators.modelOutput);
		itemModelGenerators.itemModelOutput.accept(item, ItemModelUtils.plainModel(model));
	}

	/**
	 * Left empty, so this provider writes no blockstate files.
	 */
	@Override
	public void generateBlockStateModels(BlockModelGenerators blockModelGenerators) {}

	@Override
	public void generateItemModels(ItemModelGenerators itemModelGenerators) {
		// Shell blocks and their window variants get full-cube item models.
		generateCubeItemModel(itemModelGenerators, CoreModule.CHAMBER_WALL.asItem(),
				SpaceFold.id("block/chamber_wall"));
		// Both window variants take their cube texture from a particle sub-path under their own
		// texture folder.
		generateCubeItemModel(itemModelGenerators, CoreModule.CHAMBER_WINDOW.asItem(),
				SpaceFold.id("block/chamber_window/particle"));
		generateCubeItemModel(itemModelGenerators, CoreModule.INTERFACE.asItem(),
				SpaceFold.id("block/interface"));
		generateCubeItemModel(itemModelGenerators, CoreModule.INTERFACE_WINDOW.asItem(),
				SpaceFold.id("block/interface_window/particle"));

		// Block models exist for these - point the item straight at them.
		itemModelGenerators.itemModelOutput.accept(CoreModule.SIMULATOR.asItem(), ItemModelUtils.plainModel(
				ModelLocationUtils.getModelLocation(CoreModule.SIMULATOR.get())));
		itemModelGenerators.itemModelOutput.accept(CoreModule.REPEATER.asItem(), ItemModelUtils.plainModel(
				ModelLocationUtils.getModelLocation(CoreModule.REPEATER.get())));
		itemModelGenerators.itemModelOutput.accept(CoreModule.FACTORY.asItem(), ItemModelUtils.plainModel(
				ModelLocationUtils.getModelLocation(CoreModule.FACTORY.get())));
		itemModelGenerators.itemModelOutput.accept(CoreModule.SIMULATION_REDSTONE.asItem(), ItemModelUtils.plainModel(
				ModelLocationUtils.getModelLocation(CoreModule.SIMULATION_REDSTONE.get())));

		// The opener is an item only - a flat sprite.
		itemModelGenerators.generateFlatItem(CoreModule.OPENER.get(), ModelTemplates.FLAT_ITEM);
	}
}
