package snownee.spacefold.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;

/**
 * Edits a template stack's simulation result through a {@link RepeaterContainer}: six rows of
 * nine slots above the player inventory. The section signs cannot be taken or covered.
 */
public class RepeaterMenu extends AbstractContainerMenu {
	public static final int ROWS = 6;

	private final RepeaterContainer container;
	private final @Nullable ItemStack source;

	/**
	 * Client-side constructor; the server's slots arrive by syncing.
	 */
	public RepeaterMenu(int containerId, Inventory inventory) {
		this(containerId, inventory, null);
	}

	public RepeaterMenu(int containerId, Inventory inventory, @Nullable ItemStack stack) {
		super(CoreModule.REPEATER_MENU.get(), containerId);
		this.container = new RepeaterContainer(stack);
		this.source = stack;
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18) {
					@Override
					public boolean mayPlace(ItemStack placed) {
						return !RepeaterContainer.isSign(getContainerSlot());
					}

					@Override
					public boolean mayPickup(Player player) {
						return !RepeaterContainer.isSign(getContainerSlot());
					}

					/** A stack grown or shrunk in place is written back, so the result follows it. */
					@Override
					public void setChanged() {
						container.setItem(getContainerSlot(), getItem());
					}
				});
			}
		}
		addStandardInventorySlots(inventory, 8, 140);
	}

	/**
	 * Only creative players may rewrite a template's result.
	 */
	public static boolean canConfigure(Player player, ItemStack stack) {
		return player.isCreative();
	}

	public RepeaterContainer getContainer() {
		return container;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		// The stack being configured stays in the player's inventory.
		if (!slot.hasItem() || !slot.mayPickup(player) || slot.getItem() == source) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();
		int containerSlots = ROWS * 9;
		if (index < containerSlots) {
			if (!moveItemStackTo(stack, containerSlots, slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(stack, 0, containerSlots, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return copy;
	}

	@Override
	public boolean stillValid(Player player) {
		return container.stillValid(player);
	}
}
