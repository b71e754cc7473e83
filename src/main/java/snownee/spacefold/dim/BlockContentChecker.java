package snownee.spacefold.dim;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Clearable;
import net.minecraft.world.WorldlyContainerHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.util.PairHierarchyLookup;

import team.reborn.energy.api.EnergyStorage;

/**
 * Answers "does this block still hold anything?".
 *
 * <p>A block counts as occupied as soon as <i>any</i> of the {@linkplain Resource resources} below is
 * stored. Each resource ships a default check and lets other mods hook in.
 */
public final class BlockContentChecker {
	/**
	 * Each Resource constructor adds itself to this list. The list must be declared before ITEMS,
	 * FLUIDS and ENERGY, or their static initialisation would add to a null list.
	 */
	private static final List<Resource> RESOURCES = new ArrayList<>();

	/**
	 * A null side asks each lookup for the block's unsided storage.
	 */
	public static final Resource ITEMS = new Resource((level, pos, blockEntity) ->
			isEmpty(ItemStorage.SIDED.find(level, pos, null)));

	public static final Resource FLUIDS = new Resource((level, pos, blockEntity) ->
			isEmpty(FluidStorage.SIDED.find(level, pos, null)));

	public static final Resource ENERGY = new Resource((level, pos, blockEntity) -> {
		EnergyStorage storage = EnergyStorage.SIDED.find(level, pos, null);
		return storage == null || storage.getAmount() == 0L;
	});

	private BlockContentChecker() {}

	/**
	 * Blocks in the ignored tag and clearable blocks skip the resource checks, since clear() can
	 * wipe them. Otherwise the first resource that reports content decides, and no content in any
	 * resource means empty.
	 */
	public static boolean isEmpty(Level level, BlockPos pos, BlockEntity blockEntity) {
		BlockState state = level.getBlockState(pos);
		// Ignored blocks and clearable containers count as empty.
		if (state.is(CoreModule.MIRROR_NBT_IGNORED) || isClearable(state, level, pos, blockEntity)) {
			return true;
		}
		Block block = state.getBlock();
		for (Resource resource : RESOURCES) {
			if (!resource.isEmpty(level, pos, block, blockEntity)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empties the contents of the block entity and of the block's container, if any.
	 */
	public static void clear(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Both branches can run. A block can have a clearable block entity and also be a container
		// holder.
		if (level.getBlockEntity(pos) instanceof Clearable clearable) {
			clearable.clearContent();
		}
		if (state.getBlock() instanceof WorldlyContainerHolder holder) {
			holder.getContainer(state, level, pos).clearContent();
		}
	}

	private static boolean isClearable(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
		if (blockEntity instanceof Clearable) {
			return true;
		}
		return state.getBlock() instanceof WorldlyContainerHolder;
	}

	/** Whether {@code storage} holds nothing at all. */
	private static <T> boolean isEmpty(@Nullable Storage<T> storage) {
		if (storage == null) {
			return true;
		}
		for (StorageView<T> view : storage) {
			// A view with a blank resource or a zero amount does not count as content.
			if (!view.isResourceBlank() && view.getAmount() > 0) {
				return false;
			}
		}
		return true;
	}

	/** One thing a block can be holding — an inventory, a fluid tank, an energy buffer, ... */
	public static final class Resource {
		/**
		 * Checks may be keyed on a Block class or a BlockEntity class. Matches for this block and
		 * block entity are merged.
		 */
		private final PairHierarchyLookup<Check> lookup = new PairHierarchyLookup<>(Block.class, BlockEntity.class);
		private final Check defaultCheck;

		private Resource(Check defaultCheck) {
			this.defaultCheck = defaultCheck;
			RESOURCES.add(this);
		}

		/**
		 * Adds a check for blocks and block entities of the given type. When none is registered,
		 * the default check decides.
		 */
		public void register(Class<?> clazz, Check check) {
			lookup.register(clazz, check);
		}

		/** Returns whether the block holds nothing of this resource. */
		boolean isEmpty(Level level, BlockPos pos, Block block, BlockEntity blockEntity) {
			// Any registered check replaces the default entirely. Every merged check must then
			// report empty for the resource to count as empty.
			List<Check> checks = lookup.getMerged(block, blockEntity);
			if (checks.isEmpty()) {
				return defaultCheck.isEmpty(level, pos, blockEntity);
			}
			for (Check check : checks) {
				if (!check.isEmpty(level, pos, blockEntity)) {
					return false;
				}
			}
			return true;
		}
	}

	@FunctionalInterface
	public interface Check {
		boolean isEmpty(Level level, BlockPos pos, BlockEntity blockEntity);
	}
}
