/*
 * Menu without item slots that shows and controls a simulator block's room. Three synced values
 * hold the room index, the room status ordinal and the cooldown in seconds. The server fills them
 * from the block entity and SimulationManager and refreshes status and cooldown on each
 * broadcastChanges. The client sees -1, READY and 0 until sync arrives. On opening, the server
 * also sends the room's SimulationResult in a packet tagged with this menu's id.
 */
package snownee.spacefold.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.CoreModule;
import snownee.spacefold.block.entity.SimulatorBlockEntity;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.SimulationManager;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.network.SSimulationResultPacket;

public class SimulatorMenu extends AbstractContainerMenu {

	public static final int BUTTON_TELEPORT = 0;
	public static final int BUTTON_TELEPORT_NO_WINDOWS = 1;
	public static final int BUTTON_SIMULATE = 2;

	private final BlockPos pos;
	private final @Nullable ServerLevel level;
	private final SimpleContainerData data = new SimpleContainerData(3);

	public SimulatorMenu(int containerId, Inventory inventory) {
		// Client-side constructor. With no server level, the position is never read.
		this(containerId, inventory, BlockPos.ZERO);
	}

	public SimulatorMenu(int containerId, Inventory inventory, BlockPos pos) {
		super(CoreModule.SIMULATOR_MENU.get(), containerId);
		this.pos = pos;
		// Index 0 is -1 when no simulator block entity is at pos, and always -1 on the client.
		if (inventory.player.level() instanceof ServerLevel serverLevel) {
			this.level = serverLevel;
			data.set(
					0,
					serverLevel.getBlockEntity(pos) instanceof SimulatorBlockEntity blockEntity ? blockEntity.getRoomIndex() : -1);
		} else {
			this.level = null;
			data.set(0, -1);
		}
		// Fills indices 1 and 2 before the values are registered and before the result packet is
		// sent.
		updateStatus();
		addDataSlots(data);
		// Only a valid room on the server gets the result packet. The container id lets the client
		// match it to this menu.
		if (level != null && data.get(0) >= 0 && inventory.player instanceof ServerPlayer serverPlayer) {
			int room = data.get(0);
			SimulationResult result = RoomManager.simulationResult(level, room);
			KPacketSender.send(new SSimulationResultPacket(containerId, result), serverPlayer);
		}
	}

	@Override
	public void broadcastChanges() {
		// Refreshing before super means each sync pass sends the current status and cooldown.
		updateStatus();
		super.broadcastChanges();
	}

	public int roomIndex() {
		return data.get(0);
	}

	public SimulationManager.RoomStatus roomStatus() {
		// Turns the synced ordinal back into a status, which relies on both sides having the same
		// RoomStatus order.
		return SimulationManager.RoomStatus.values()[data.get(1)];
	}

	public int cooldownSeconds() {
		return data.get(2);
	}

	private void updateStatus() {
		int room = data.get(0);
		// On the server this also runs when room is -1, passing that index to SimulationManager
		// unchanged.
		data.set(1, level == null ? SimulationManager.RoomStatus.READY.ordinal() : SimulationManager.roomStatus(
				level,
				room).ordinal());
		data.set(2, level == null ? 0 : SimulationManager.cooldownRemainingSeconds(level, room));
	}

	@Override
	public boolean clickMenuButton(Player player, int buttonId) {
		if (player instanceof ServerPlayer serverPlayer) {
			boolean windows = true;
			// The no-windows button is folded into the teleport branch with windows set to false.
			if (buttonId == BUTTON_TELEPORT_NO_WINDOWS) {
				buttonId = BUTTON_TELEPORT;
				windows = false;
			}

			if (buttonId == BUTTON_TELEPORT) {
				RoomManager.useSimulator(serverPlayer.level(), serverPlayer, pos, windows);
				return true;
			}
			if (buttonId == BUTTON_SIMULATE) {
				RoomManager.simulate(serverPlayer.level(), serverPlayer, pos);
				// The menu closes right after the simulation starts.
				serverPlayer.closeContainer();
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// There are no slots, so shift-click never moves anything.
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		// Stays open regardless of distance or whether the block is still there.
		return true;
	}
}
