package snownee.spacefold.menu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The factory's template slot: it takes what the container accepts, up to the container's stack
 * size.
 */
public class FactorySlot extends Slot {
	public FactorySlot(Container container, int slot, int x, int y) {
		super(container, slot, x, y);
	}

	@Override
	public boolean mayPlace(ItemStack stack) {
		return container.canPlaceItem(getContainerSlot(), stack);
	}

	@Override
	public int getMaxStackSize() {
		return container.getMaxStackSize();
	}
}
