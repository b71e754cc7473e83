/*
 * Forwards items, fluids and energy from the simulation dimension into the storage on the side
 * named by the block's FACING property, and records each accepted amount against the active room
 * through SimulationManager. Real inputs arrive through insertItem, insertFluid and insertEnergy,
 * which the ports of SimulatorBlockEntity call. The three sink storages take everything offered
 * while a room is active and only record it as room output. When the configured tick multiplier is
 * above 1, committed inputs are cached and re-inserted on later tick calls so the room sees
 * multiplied throughput. The cache totals, the countdown and the skip flag are shared state that
 * only resetReplays clears.
 */
package snownee.spacefold.block.entity;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Collections;
import java.util.Iterator;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.block.entity.ModBlockEntity;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.block.InterfaceBlock;
import snownee.spacefold.dim.Simulate;
import snownee.spacefold.dim.SimulationManager;
import snownee.spacefold.util.SpaceFoldUtil;

import team.reborn.energy.api.EnergyStorage;

public class InterfaceBlockEntity extends ModBlockEntity {
	/**
	 * Summed totals per variant of committed inputs since the last reset; two inputs of 4 and 6 of
	 * one item replay as 10 on every replay.
	 */
	private final Object2LongMap<ItemVariant> pendingItems = new Object2LongOpenHashMap<>();
	private final Object2LongMap<FluidVariant> pendingFluids = new Object2LongOpenHashMap<>();
	/**
	 * Reports the whole maxAmount as moved while a room is active and only records it as output,
	 * so nothing is held: iteration is empty and extraction yields 0; outside a session it accepts
	 * nothing.
	 */
	private final Storage<ItemVariant> itemSink = new Storage<>() {
		@Override
		public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			var room = sessionRoom();
			if (room < 0) {
				return 0;
			}
			SimulationManager.recordOutputItem(room, resource, maxAmount, transaction);
			return maxAmount;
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
	};
	private final Storage<FluidVariant> fluidSink = new Storage<>() {
		@Override
		public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
			var room = sessionRoom();
			if (room < 0) {
				return 0;
			}
			SimulationManager.recordOutputFluid(room, resource, maxAmount, transaction);
			return maxAmount;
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
	};
	/**
	 * Same accept-and-record behaviour as the item sink; amount 0 with capacity Long.MAX_VALUE
	 * presents unlimited space.
	 */
	private final EnergyStorage energySink = new EnergyStorage() {
		@Override
		public long insert(long maxAmount, TransactionContext transaction) {
			var room = sessionRoom();
			if (room < 0) {
				return 0;
			}
			SimulationManager.recordOutputEnergy(room, maxAmount, transaction);
			return maxAmount;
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
	};
	private long pendingEnergy;
	/**
	 * Replays still to run; 0 or less makes tick return at once.
	 */
	private int replaysLeft;
	/**
	 * Set when an input is cached, so that the next tick call skips instead of replaying.
	 */
	private boolean awaitingFirstTick;

	public InterfaceBlockEntity(BlockPos pos, BlockState state) {
		super(CoreModule.INTERFACE_BE.get(), pos, state);
	}

	// Extra replays per real input, so the simulated room runs at the configured tick multiplier
	private static int replayCount() {
		// A multiplier of 4 gives 3 replays; a multiplier of 1, 0 or below gives 0, which turns
		// caching off.
		return Math.max(1, SpaceFoldConfig.simulationTickMultiplier) - 1;
	}

	public Storage<ItemVariant> itemSink() {
		return itemSink;
	}

	public Storage<FluidVariant> fluidSink() {
		return fluidSink;
	}

	public EnergyStorage energySink() {
		return energySink;
	}

	/**
	 * Fills the inner target, records the moved amount, and queues only a positive amount for
	 * replay; returns 0 with no room session or no target.
	 */
	public long insertItem(ItemVariant resource, long maxAmount, TransactionContext transaction) {
		var room = sessionRoom();
		if (room < 0) {
			return 0;
		}
		var moved = insertItemRaw(room, resource, maxAmount, transaction);
		if (moved > 0) {
			cacheItem(resource, moved, transaction);
		}
		return moved;
	}

	public long insertFluid(FluidVariant resource, long maxAmount, TransactionContext transaction) {
		var room = sessionRoom();
		if (room < 0) {
			return 0;
		}
		var moved = insertFluidRaw(room, resource, maxAmount, transaction);
		if (moved > 0) {
			cacheFluid(resource, moved, transaction);
		}
		return moved;
	}

	public long insertEnergy(long maxAmount, TransactionContext transaction) {
		var room = sessionRoom();
		if (room < 0) {
			return 0;
		}
		var moved = insertEnergyRaw(room, maxAmount, transaction);
		if (moved > 0) {
			cacheEnergy(moved, transaction);
		}
		return moved;
	}

	/**
	 * Shared by real inputs and replays; records only what the target accepted, passing on the
	 * caller's transaction.
	 */
	private long insertItemRaw(int room, ItemVariant resource, long maxAmount, TransactionContext transaction) {
		var target = itemTarget();
		var moved = target == null ? 0 : target.insert(resource, maxAmount, transaction);
		if (moved > 0) {
			SimulationManager.recordItem(room, resource, moved, transaction);
		}
		return moved;
	}

	private long insertFluidRaw(int room, FluidVariant resource, long maxAmount, TransactionContext transaction) {
		var target = fluidTarget();
		var moved = target == null ? 0 : target.insert(resource, maxAmount, transaction);
		if (moved > 0) {
			SimulationManager.recordFluid(room, resource, moved, transaction);
		}
		return moved;
	}

	private long insertEnergyRaw(int room, long maxAmount, TransactionContext transaction) {
		var target = energyTarget();
		var moved = target == null ? 0 : target.insert(maxAmount, transaction);
		if (moved > 0) {
			SimulationManager.recordEnergy(room, moved, transaction);
		}
		return moved;
	}

	/**
	 * Order matters: the countdown is checked first, then the session, then the skip flag. With 3
	 * replays, the first call after caching is skipped and the next three calls each replay once,
	 * then the cache is cleared.
	 */
	public void tick() {
		if (replaysLeft <= 0) {
			return;
		}
		var room = sessionRoom();
		// The session ended, so the cache is dropped rather than replayed.
		if (room < 0) {
			resetReplays();
			return;
		}
		// skip the tick in which the inputs were cached
		if (awaitingFirstTick) {
			awaitingFirstTick = false;
			return;
		}
		replaysLeft--;
		replay(room);
		if (replaysLeft <= 0) {
			resetReplays();
		}
	}

	/**
	 * Opens an outer transaction, so it must run while no transaction is open on this thread. It
	 * offers the full totals each time, whatever a target took before, and it does not call the
	 * cache methods, so replays never re-arm the countdown.
	 */
	private void replay(int room) {
		try (var transaction = Transaction.openOuter()) {
			for (var entry : pendingItems.object2LongEntrySet()) {
				insertItemRaw(room, entry.getKey(), entry.getLongValue(), transaction);
			}
			for (var entry : pendingFluids.object2LongEntrySet()) {
				insertFluidRaw(room, entry.getKey(), entry.getLongValue(), transaction);
			}
			if (pendingEnergy > 0) {
				insertEnergyRaw(room, pendingEnergy, transaction);
			}
			transaction.commit();
		}
	}

	/**
	 * With no replays configured, the input is not cached and the state is left untouched.
	 */
	private void cacheItem(ItemVariant resource, long amount, TransactionContext transaction) {
		var replays = replayCount();
		if (replays <= 0) {
			return;
		}
		// Deferred until every enclosing transaction has committed, so that simulated or aborted
		// transfers never reach the cache. A new input merges into the totals and re-arms the skip. It resets the countdown
		// only upward, with no stacking: 1 replay left plus a new input gives 2, not 3.
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				pendingItems.mergeLong(resource, amount, Long::sum);
				replaysLeft = Math.max(replaysLeft, replays);
				awaitingFirstTick = true;
			}
		});
	}

	/**
	 * Same deferred, commit-only caching as cacheItem, keyed by fluid variant.
	 */
	private void cacheFluid(FluidVariant resource, long amount, TransactionContext transaction) {
		var replays = replayCount();
		if (replays <= 0) {
			return;
		}
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				pendingFluids.mergeLong(resource, amount, Long::sum);
				replaysLeft = Math.max(replaysLeft, replays);
				awaitingFirstTick = true;
			}
		});
	}

	/**
	 * Same as cacheItem, but adds to the single energy total.
	 */
	private void cacheEnergy(long amount, TransactionContext transaction) {
		var replays = replayCount();
		if (replays <= 0) {
			return;
		}
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				pendingEnergy += amount;
				replaysLeft = Math.max(replaysLeft, replays);
				awaitingFirstTick = true;
			}
		});
	}

	/**
	 * Clears every piece of replay state together, so a stale total can't be replayed after the
	 * countdown ends.
	 */
	private void resetReplays() {
		replaysLeft = 0;
		awaitingFirstTick = false;
		pendingItems.clear();
		pendingFluids.clear();
		pendingEnergy = 0;
	}

	/**
	 * Returns -1 on the client or in any other dimension; callers treat any negative value as no
	 * session.
	 */
	private int sessionRoom() {
		if (!(level instanceof ServerLevel) || !level.dimension().equals(Simulate.DIMENSION)) {
			return -1;
		}
		return SimulationManager.activeRoomAt((ServerLevel) level, worldPosition);
	}

	/**
	 * Looks up the sided storage on the neighbour in the inner facing direction, queried with a
	 * null side.
	 */
	private @Nullable Storage<ItemVariant> itemTarget() {
		if (level == null) {
			return null;
		}
		return ItemStorage.SIDED.find(level, worldPosition.relative(innerFacing()), null);
	}

	private @Nullable Storage<FluidVariant> fluidTarget() {
		if (level == null) {
			return null;
		}
		return FluidStorage.SIDED.find(level, worldPosition.relative(innerFacing()), null);
	}

	private @Nullable EnergyStorage energyTarget() {
		if (level == null) {
			return null;
		}
		return EnergyStorage.SIDED.find(level, worldPosition.relative(innerFacing()), null);
	}

	/**
	 * Taken from the FACING property of the block state, so turning the block changes the target.
	 */
	private Direction innerFacing() {
		return getBlockState().getValue(InterfaceBlock.FACING);
	}

	/**
	 * No packet data is read or written for this entity.
	 */
	@Override
	protected void readPacketData(ValueInput valueInput) {
	}

	@Override
	protected void writePacketData(ValueOutput valueOutput) {
	}
}
