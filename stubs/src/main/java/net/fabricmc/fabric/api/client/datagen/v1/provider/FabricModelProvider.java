// Stand-in for Fabric API's FabricModelProvider: writes the models that its generators make, the model
// files to assets/NAMESPACE/models/PATH.json and each item's model to assets/NAMESPACE/items/NAME.json.
package net.fabricmc.fabric.api.client.datagen.v1.provider;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.client.data.models.BlockModelGenerators;
import net.minecraft.client.data.models.ItemModelGenerators;
import net.minecraft.client.data.models.ItemModelOutput;
import net.minecraft.client.renderer.item.BlockModelWrapper;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public abstract class FabricModelProvider implements DataProvider {
	private final FabricPackOutput output;

	public FabricModelProvider(FabricPackOutput output) {
		this.output = output;
	}

	public abstract void generateBlockStateModels(BlockModelGenerators blockModelGenerators);

	public abstract void generateItemModels(ItemModelGenerators itemModelGenerators);

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		Map<Identifier, JsonObject> models = new LinkedHashMap<>();
		Map<Item, ItemModel.Unbaked> itemModels = new LinkedHashMap<>();
		ItemModelOutput itemModelOutput = (item, model) -> {
			if (itemModels.put(item, model) != null) {
				throw new IllegalStateException("Duplicate item model for " + BuiltInRegistries.ITEM.getKey(item));
			}
		};
		BiConsumer<Identifier, JsonObject> modelOutput = (id, model) -> {
			if (models.put(id, model) != null) {
				throw new IllegalStateException("Duplicate model " + id);
			}
		};
		generateBlockStateModels(new BlockModelGenerators(itemModelOutput, modelOutput));
		generateItemModels(new ItemModelGenerators(itemModelOutput, modelOutput));

		List<CompletableFuture<?>> writes = new ArrayList<>();
		PackOutput.PathProvider modelPaths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models");
		models.forEach((id, model) -> writes.add(DataProvider.saveStable(cache, model, modelPaths.json(id))));
		PackOutput.PathProvider itemPaths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "items");
		itemModels.forEach((item, model) -> {
			JsonObject json = new JsonObject();
			json.add("model", toJson(model));
			writes.add(DataProvider.saveStable(cache, json, itemPaths.json(BuiltInRegistries.ITEM.getKey(item))));
		});
		return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
	}

	/** The JSON of an item model; only the plain model kind is generated. */
	private static JsonObject toJson(ItemModel.Unbaked model) {
		if (!(model instanceof BlockModelWrapper.Unbaked(Identifier modelId))) {
			throw new IllegalArgumentException("Cannot write item model " + model);
		}
		JsonObject json = new JsonObject();
		json.addProperty("type", "minecraft:model");
		json.addProperty("model", modelId.toString());
		return json;
	}

	@Override
	public String getName() {
		return "Model Definitions";
	}
}
