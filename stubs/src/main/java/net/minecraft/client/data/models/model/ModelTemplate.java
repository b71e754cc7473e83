// Stand-in for Minecraft's ModelTemplate (the game is not served by any registry): a model file that names
// a parent model and fills its texture slots.
package net.minecraft.client.data.models.model;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;

public class ModelTemplate {
	private final Identifier parent;
	private final List<String> slots;

	public ModelTemplate(Identifier parent, String... slots) {
		this.parent = parent;
		this.slots = List.of(slots);
	}

	/** Writes the model with the given textures to output under id, and returns id. */
	public Identifier create(Identifier id, TextureMapping textures, BiConsumer<Identifier, JsonObject> output) {
		JsonObject texturesJson = new JsonObject();
		for (String slot : slots) {
			texturesJson.addProperty(slot, textures.get(slot).texture().toString());
		}
		JsonObject model = new JsonObject();
		model.addProperty("parent", parent.toString());
		model.add("textures", texturesJson);
		output.accept(id, model);
		return id;
	}
}
