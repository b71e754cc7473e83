// Stand-in for Minecraft's ItemModelGenerators (the game is not served by any registry): where a model
// provider generates item models (into itemModelOutput) and the model files they use (into modelOutput).
package net.minecraft.client.data.models;

import com.google.gson.JsonObject;

import java.util.function.BiConsumer;

import net.minecraft.client.data.models.model.ItemModelUtils;
import net.minecraft.client.data.models.model.ModelLocationUtils;
import net.minecraft.client.data.models.model.ModelTemplate;
import net.minecraft.client.data.models.model.TextureMapping;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class ItemModelGenerators {
	public final ItemModelOutput itemModelOutput;
	public final BiConsumer<Identifier, JsonObject> modelOutput;

	public ItemModelGenerators(ItemModelOutput itemModelOutput, BiConsumer<Identifier, JsonObject> modelOutput) {
		this.itemModelOutput = itemModelOutput;
		this.modelOutput = modelOutput;
	}

	/** A model of the template with the item's own texture, and the item pointed at it. */
	public void generateFlatItem(Item item, ModelTemplate template) {
		Identifier model = template.create(ModelLocationUtils.getModelLocation(item), TextureMapping.layer0(item), modelOutput);
		itemModelOutput.accept(item, ItemModelUtils.plainModel(model));
	}
}
