/*
 * A block outside the simulation dimension that gives each of its six faces insert-only item,
 * fluid and energy ports. Each port looks up the InterfaceBlockEntity that SimulationManager maps
 * to its face and forwards the insert to it. It also tracks entities stepping on it and sends them
 * into its room after they stand there long enough. It keeps a room index, which can be set only
 * once, and a custom name, and saves both to disk and to item components.
 */
package snownee.spacefold.block.entity;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.block.entity.ModBlockEntity;
import snownee.spacefold.CoreModule;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.Simulate;
import snownee.spacefold.dim.SimulationManager;

import team.reborn.energy.api.EnergyStorage;

public class SimulatorBlockEntity extends ModBlockEntity implements Nameable {
	/**
	 * Game ticks of unbroken standing needed before teleport.
	 */
	private static final long TELEPORT_DELAY = 20;
	/**
	 * Largest tick gap between step calls that still counts as one stand.
	 */
	private static final long STAND_GAP = 1;
	/**
	 * Size at which stale entries are pruned; live entries stay, so the maps can grow past it.
	 */
	private static final int MAX_TRACKED = 64;

	/**
	 * Indexed by Direction ordinal and filled in the constructor, so no slot is null.
	 */
	private final ItemPort[] itemPorts = new ItemPort[6];
	private final FluidPort[] fluidPorts = new FluidPort[6];
	private final EnergyPort[] energyPorts = new EnergyPort[6];
	/**
	 * Tick when each entity started standing; kept and removed in step with standLast, the last
	 * tick it was seen.
	 */
	private final Object2LongMap<UUID> standStart = new Object2LongOpenHashMap<>();
	private final Object2LongMap<UUID> standLast = new Object2LongOpenHashMap<>();
	/**
	 * -1 means no room, and onStepped ignores entities until a room is set.
	 */
	private int roomIndex = -1;
	private @Nullable Component name;

	public SimulatorBlockEntity(BlockPos pos, BlockState state) {
		super(CoreModule.SIMULATOR_BE.get(), pos, state);
		for (var direction : Direction.values()) {
			var i = direction.ordinal();
			itemPorts[i] = new ItemPort(direction);
			fluidPorts[i] = new FluidPort(direction);
			energyPorts[i] = new EnergyPort(direction);
		}
	}

	/**
	 * A null side gives no storage, so unsided lookups find nothing.
	 */
	public @Nullable Storage<ItemVariant> getItemStorage(@Nullable Direction side) {
		return side == null ? null : itemPorts[side.ordinal()];
	}

	public @Nullable Storage<FluidVariant> getFluidStorage(@Nullable Direction side) {
		return side == null ? null : fluidPorts[side.ordinal()];
	}

	public @Nullable EnergyStorage getEnergyStorage(@Nullable Direction side) {
		return side == null ? null : energyPorts[side.ordinal()];
	}

	/**
	 * Resolves the target again on every call and returns null on the client, when the simulation
	 * level isn't loaded, when no target is mapped, or when the mapped block entity is not an
	 * interface.
	 */
	private @Nullable InterfaceBlockEntity interfaceEntity(Direction side) {
		if (level == null || level.isClientSide()) {
			return null;
		}
		var simulate = Objects.requireNonNull(level.getServer()).getLevel(Simulate.DIMENSION);
		if (simulate == null) {
			return null;
		}
		var target = SimulationManager.interfaceTarget(level.dimension(), worldPosition, side);
		return target == null
				? null
				: simulate.getBlockEntity(target) instanceof InterfaceBlockEntity iface ? iface : null;
	}

	/**
	 * Assigns the room only once; later calls are ignored while roomIndex is 0 or more.
	 */
	public void setRoom(int room) {
		if (roomIndex >= 0) {
			return;
		}
		roomIndex = room;
		setChanged();
	}

	public int getRoomIndex() {
		return roomIndex;
	}

	// Teleports an entity into the room once it has stood on the simulator long enough without a gap
	public void onStepped(ServerLevel level, Entity entity) {
		if (roomIndex < 0) {
			return;
		}
		var now = level.getGameTime();
		var id = entity.getUUID();
		// Drops entities not seen within STAND_GAP ticks from both maps.
		if (standLast.size() >= MAX_TRACKED) {
			standLast.object2LongEntrySet().removeIf(entry -> {
				if (now - entry.getLongValue() > STAND_GAP) {
					standStart.removeLong(entry.getKey());
					return true;
				}
				return false;
			});
		}
		// A call at most 1 tick after the last one keeps the old start; last seen at 98 and called
		// at 100 restarts at 100.
		var start = standLast.containsKey(id) && now - standLast.getLong(id) <= STAND_GAP
				? standStart.getLong(id)
				: now;
		standLast.put(id, now);
		// Standing since tick 100, the call at tick 120 teleports; both entries are removed first,
		// so a later stand starts over.
		if (now - start >= TELEPORT_DELAY) {
			standStart.removeLong(id);
			standLast.removeLong(id);
			RoomManager.useSimulator(level, entity, worldPosition, true);
		} else {
			standStart.put(id, start);
		}
	}

	@Override
	public Component getName() {
		return name != null ? name : getBlockState().getBlock().getName();
	}

	@Override
	public @Nullable Component getCustomName() {
		return name;
	}

	public void setCustomName(@Nullable Component name) {
		this.name = name;
		setChanged();
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		// May set the name to null when the component is absent.
		name = components.get(DataComponents.CUSTOM_NAME);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		components.set(DataComponents.CUSTOM_NAME, name);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("room", roomIndex);
		output.storeNullable("CustomName", ComponentSerialization.CODEC, name);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing "room" key loads as -1, which means no room.
		roomIndex = input.getIntOr("room", -1);
		name = parseCustomNameSafe(input, "CustomName");
	}

	@Override
	protected void readPacketData(ValueInput valueInput) {
	}

	@Override
	protected void writePacketData(ValueOutput valueOutput) {
	}

	/**
	 * Forwards inserts to the interface for its face and reports 0 when none is mapped; extraction
	 * is never offered.
	 */
	private final class ItemPort implements Storage<ItemVariant> {
		private final Direction side;

		private ItemPort(Direction side) {
			this.side = side;
		}

		@Override
		public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			var target = interfaceEntity(side);
			return target == null ? 0 : target.insertItem(resource, maxAmount, transaction);
		}

		@Override
		public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			return 0;
		}

		@Override
		public boolean supportsExtraction() {
			return false;
		}

		@Override
		public Iterator<StorageView<ItemVariant>> iterator() {
			return Collections.emptyIterator();
		}
	}

	private final class FluidPort implements Storage<FluidVariant> {
		private final Direction side;

		private FluidPort(Direction side) {
			this.side = side;
		}

		@Override
		public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
			var target = interfaceEntity(side);
			return target == null ? 0 : target.insertFluid(resource, maxAmount, transaction);
		}

		@Override
		public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
			return 0;
		}

		@Override
		public boolean supportsExtraction() {
			return false;
		}

		@Override
		public Iterator<StorageView<FluidVariant>> iterator() {
			return Collections.emptyIterator();
		}
	}

	/**
	 * Insert-only, like the other ports; amount 0 and capacity Long.MAX_VALUE, so it never reports
	 * being full.
	 */
	private final class EnergyPort implements EnergyStorage {
		private final Direction side;

		private EnergyPort(Direction side) {
			this.side = side;
		}

		@Override
		public long insert(long maxAmount, TransactionContext transaction) {
			var target = interfaceEntity(side);
			return target == null ? 0 : target.insertEnergy(maxAmount, transaction);
		}

		@Override
		public boolean supportsExtraction() {
			return false;
		}

		@Override
		public long extract(long maxAmount, TransactionContext transaction) {
			return 0;
		}

		@Override
		public long getAmount() {
			return 0;
		}

		@Override
		public long getCapacity() {
			return Long.MAX_VALUE;
		}
	}
}
