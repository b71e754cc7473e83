// Stand-in for Minecraft's ItemModelOutput (the game is not served by any registry): takes the item model
// generated for each item.
package net.minecraft.client.data.models;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.world.item.Item;

public interface ItemModelOutput {
	void accept(Item item, ItemModel.Unbaked model);
}
