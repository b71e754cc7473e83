// Stand-in for Kiwi's ItemObject, written from the mod's call sites: an item game object.
package snownee.kiwi;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class ItemObject<T extends Item> extends KiwiGO<T> implements ItemLike {
	public ItemObject(Supplier<? extends T> factory) {
		super(factory, Registries.ITEM);
	}

	@Override
	public Item asItem() {
		return getOrCreate();
	}
}
