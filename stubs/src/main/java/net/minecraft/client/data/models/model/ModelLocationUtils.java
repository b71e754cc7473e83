// Stand-in for Minecraft's ModelLocationUtils (the game is not served by any registry): the model id of a
// block (NAMESPACE:block/NAME) or an item (NAMESPACE:item/NAME).
package net.minecraft.client.data.models.model;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ModelLocationUtils {
	private ModelLocationUtils() {
	}

	public static Identifier getModelLocation(Block block) {
		return BuiltInRegistries.BLOCK.getKey(block).withPath(path -> "block/" + path);
	}

	public static Identifier getModelLocation(Item item) {
		return BuiltInRegistries.ITEM.getKey(item).withPath(path -> "item/" + path);
	}
}
