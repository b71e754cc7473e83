// Stand-in for Kiwi's BlockObject, written from the mod's call sites: a block game object, which also
// stands for the item Kiwi registers for it.
package snownee.kiwi;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockObject<T extends Block> extends KiwiGO<T> implements ItemLike {
	public BlockObject(Supplier<? extends T> factory) {
		super(factory, Registries.BLOCK);
	}

	@Override
	public Item asItem() {
		return getOrCreate().asItem();
	}

	public boolean is(BlockState state) {
		return state.is(getOrCreate());
	}

	public boolean is(ItemStack stack) {
		return stack.is(asItem());
	}
}
