// Stand-in for Minecraft's TextureMapping (the game is not served by any registry): the textures of a model,
// by slot name.
package net.minecraft.client.data.models.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.item.Item;

public final class TextureMapping {
	private final Map<String, Material> slots = new LinkedHashMap<>();

	/** One texture on every face. */
	public static TextureMapping cube(Material texture) {
		return new TextureMapping().put("all", texture);
	}

	/** The item's own texture, NAMESPACE:item/NAME, as the first layer. */
	public static TextureMapping layer0(Item item) {
		return new TextureMapping().put("layer0", new Material(ModelLocationUtils.getModelLocation(item)));
	}

	public TextureMapping put(String slot, Material texture) {
		slots.put(slot, texture);
		return this;
	}

	public Material get(String slot) {
		Material texture = slots.get(slot);
		if (texture == null) {
			throw new IllegalStateException("No texture for slot " + slot);
		}
		return texture;
	}
}
