/*
 * Container menu for a factory: slot 0 is the factory slot, followed by the standard player
 * inventory, plus two synced values read as progress and an error code. On the server it wraps the
 * FactoryBlockEntity at the given position, using it as both the container and the data source.
 * The client constructor uses a blank two-slot container and two data values that menu sync fills
 * in. Buttons send a material details packet or, for creative players, trigger instant production.
 */
package snownee.spacefold.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.CoreModule;
import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.network.SViewDetailsPacket;

public class FactoryMenu extends AbstractContainerMenu {

	public static final int BUTTON_MATERIALS = 0;
	public static final int BUTTON_CREATE = 1;

	private final Container container;
	private final ContainerData data;

	public FactoryMenu(int containerId, Inventory inventory, BlockPos pos) {
		// Casts the block entity at pos without a check, so a FactoryBlockEntity must exist there.
		this(containerId, inventory, (FactoryBlockEntity) inventory.player.level().getBlockEntity(pos));
	}

	public FactoryMenu(int containerId, Inventory inventory) {
		// Client path: placeholders of matching sizes keep slot and data indices aligned with the
		// server menu.
		this(containerId, inventory, new SimpleContainer(2), new SimpleContainerData(2));
	}

	private FactoryMenu(int containerId, Inventory inventory, FactoryBlockEntity blockEntity) {
		this(containerId, inventory, blockEntity, blockEntity.data());
	}

	private FactoryMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
		super(CoreModule.FACTORY_MENU.get(), containerId);
		this.container = container;
		this.data = data;
		addSlot(new FactorySlot(container, 0, 80, 35));
		addStandardInventorySlots(inventory, 8, 84);
		// Registers both values for sync. progress() and errorCode() read indices 0 and 1 in that
		// order.
		addDataSlots(data);
	}

	public int progress() {
		return data.get(0);
	}

	public int errorCode() {
		return data.get(1);
	}

	@Override
	public boolean clickMenuButton(Player player, int buttonId) {
		// Acts only on the server and only when the container is a real block entity, so the
		// client placeholder never matches. The packet carries material progress, the template
		// snapshot id and the item in slot 0.
		if (buttonId == BUTTON_MATERIALS && player instanceof ServerPlayer serverPlayer && container instanceof FactoryBlockEntity factory) {
			KPacketSender.send(
					new SViewDetailsPacket(factory.materialProgresses(), true, factory.templateSnapshotId(), factory.getItem(0)),
					serverPlayer);
			return true;
		}
		// Creative players only. The result of creativeInstantProduce decides whether the click
		// counts as handled.
		if (buttonId == BUTTON_CREATE && player.isCreative() && container instanceof FactoryBlockEntity factory) {
			return factory.creativeInstantProduce();
		}
		return false;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int slotIndex) {
		Slot slot = slots.get(slotIndex);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();
		// Shift-clicking slot 0 moves the stack into the player inventory, searching from the end.
		// Any other slot moves into slot 0. If nothing moved, it returns EMPTY.
		if (slotIndex < 1) {
			if (!moveItemStackTo(stack, 1, slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(stack, 0, 1, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// Returns the copy taken before the move, so the caller can see what was moved.
		return copy;
	}

	@Override
	public boolean stillValid(Player player) {
		return container.stillValid(player);
	}
}
