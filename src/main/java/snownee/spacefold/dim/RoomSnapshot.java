/*
 * Holds one room's captured blocks as saved data: a palette of distinct block states and entries
 * that give a relative position, a palette index and an optional block-entity tag. capture builds
 * it by scanning a cube in the level, and create wraps lists built elsewhere. type(id) supplies
 * the saved-data type stored under snapshot/<id>. topRepeaterResults turns the stored repeaters
 * back into item stacks.
 */
package snownee.spacefold.dim;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.block.RepeaterBlock;

/// A restorable capture of a room's blocks, including each block entity's NBT.
public class RoomSnapshot extends SavedData {
	/**
	 * Entry.state is an index into palette, so the palette order must survive encoding unchanged.
	 */
	public static final Codec<RoomSnapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("room").forGetter(RoomSnapshot::room),
			Codec.INT.fieldOf("size").forGetter(RoomSnapshot::size),
			BlockState.CODEC.listOf().fieldOf("palette").forGetter(RoomSnapshot::palette),
			RoomSnapshot.Entry.CODEC.listOf().fieldOf("blocks").forGetter(RoomSnapshot::blocks)
	).apply(i, RoomSnapshot::new));
	/**
	 * Caches one SavedDataType per id, so repeated lookups of the same id return the same
	 * instance.
	 */
	private static final Int2ObjectMap<SavedDataType<RoomSnapshot>> TYPES = new Int2ObjectOpenHashMap<>();

	private final int room;
	private final int size;
	private final List<BlockState> palette;
	private final List<RoomSnapshot.Entry> blocks;

	private RoomSnapshot(int room, int size, List<BlockState> palette, List<RoomSnapshot.Entry> blocks) {
		this.room = room;
		this.size = size;
		this.palette = palette;
		this.blocks = blocks;
	}

	/** Creates a snapshot from an already built palette and block list. */
	public static RoomSnapshot create(int room, int size, List<BlockState> palette, List<RoomSnapshot.Entry> blocks) {
		return new RoomSnapshot(room, size, palette, blocks);
	}

	/** Ids from this base upward are reserved for previews, one per room. */
	public static final int PREVIEW_ID_BASE = 0x100_0000;

	/**
	 * Ids of 0x100_0000 (16,777,216) or more count as previews.
	 */
	public static boolean isPreviewId(int id) {
		return id >= PREVIEW_ID_BASE;
	}

	/**
	 * For example, room 5 gives 16,777,221. This stays apart from ordinary ids only while those
	 * remain below the base.
	 */
	public static int previewId(int room) {
		return PREVIEW_ID_BASE + room;
	}

	public static SavedDataType<RoomSnapshot> type(int id) {
		// The default factory throws, so a snapshot can only be read from existing data and is
		// never created empty.
		return TYPES.computeIfAbsent(id, key -> new SavedDataType<>(SpaceFold.id("snapshot/" + key), () -> {
			throw new IllegalStateException("Should never create an empty room snapshot");
		}, CODEC, DataFixTypes.LEVEL));
	}

	/// Captures every non-air block and block entity in a {@code size}^3 cube, with
	/// positions relative to origin.
	public static RoomSnapshot capture(Level level, int room, BlockPos origin, int size) {
		// The map gives each distinct state the palette position where it was first seen. For
		// example, stone, glass, stone gives palette [stone, glass] and entry indices 0, 1, 0.
		List<BlockState> palette = new ArrayList<>();
		Map<BlockState, Integer> indices = new HashMap<>();
		List<RoomSnapshot.Entry> blocks = new ArrayList<>();

		// Entries are added in x, then y, then z order, with each offset counted from origin.
		for (int dx = 0; dx < size; dx++) {
			for (int dy = 0; dy < size; dy++) {
				for (int dz = 0; dz < size; dz++) {
					BlockPos at = origin.offset(dx, dy, dz);
					BlockState state = level.getBlockState(at);
					// Air gets no entry and never enters the palette.
					if (state.isAir()) {
						continue;
					}

					int index = indices.computeIfAbsent(state, s -> {
						palette.add(s);
						return palette.size() - 1;
					});
					blocks.add(new RoomSnapshot.Entry(dx,
							dy,
							dz,
							index,
							RoomSnapshot.captureBlockEntity(level, at)));
				}
			}
		}

		return new RoomSnapshot(room, size, palette, blocks);
	}

	/** Saves the block entity at {@code pos} together with its id, or empty when there is none. */
	private static Optional<CompoundTag> captureBlockEntity(Level level, BlockPos pos) {
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity == null) {
			return Optional.empty();
		}

		// With the DISCARDING reporter, problems during saving are dropped silently. The level's
		// registry access allows registry-dependent data to be encoded.
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
		// saveWithId also writes the type id, so the tag identifies its block-entity type.
		blockEntity.saveWithId(output);
		return Optional.of(output.buildResult());
	}

	public int room() {
		return room;
	}

	public int size() {
		return size;
	}

	public List<BlockState> palette() {
		return palette;
	}

	public List<RoomSnapshot.Entry> blocks() {
		return blocks;
	}

	/**
	 * Clones the snapshot's repeaters that carry a simulation result into stacks,
	 * highest tier first, limited to 100 entries.
	 */
	public List<ItemStack> topRepeaterResults(HolderLookup.Provider registries) {
		// Registry-aware ops are passed to createCloneStack for decoding the stored tags.
		RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
		List<ItemStack> results = new ArrayList<>();
		for (RoomSnapshot.Entry entry : blocks) {
			BlockState state = palette.get(entry.state());
			if (!CoreModule.REPEATER.is(state.getBlock())) {
				continue;
			}

			// A repeater without a block-entity tag has nothing to clone and is skipped.
			CompoundTag tag = entry.nbt().orElse(null);
			if (tag == null) {
				continue;
			}

			ItemStack stack = RepeaterBlock.createCloneStack(state, tag, ops);
			// Only stacks that carry a simulation result are kept, which guarantees the
			// requireNonNull in the sort never fails.
			SimulationResult result = stack.get(CoreModule.SIMULATION_RESULT.get());
			if (result != null) {
				results.add(stack);
			}
		}

		// Sorted by tier in descending order. List.sort is stable, so stacks with equal tiers keep
		// their scan order.
		results.sort(Comparator.comparingInt((ItemStack result) -> {
			return Objects.requireNonNull(result.get(CoreModule.SIMULATION_RESULT.get())).tier();
		}).reversed());
		// The sublist is copied so the returned list does not keep the full list behind it. For
		// example, 150 results become the first 100.
		if (results.size() > 100) {
			return new ArrayList<>(results.subList(0, 100));
		}
		return results;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		// Equality is by value: room, size, the palette and every entry, including each optional
		// tag, must be equal.
		return obj instanceof RoomSnapshot that
				&& room == that.room
				&& size == that.size
				&& palette.equals(that.palette)
				&& blocks.equals(that.blocks);
	}

	@Override
	public int hashCode() {
		return Objects.hash(room, size, palette, blocks);
	}

	/**
	 * x, y and z are offsets from the capture origin. state indexes the palette.
	 */
	public record Entry(int x, int y, int z, int state, Optional<CompoundTag> nbt) {
		/**
		 * nbt is absent when the position had no block entity.
		 */
		public static final Codec<RoomSnapshot.Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("x").forGetter(RoomSnapshot.Entry::x),
				Codec.INT.fieldOf("y").forGetter(RoomSnapshot.Entry::y),
				Codec.INT.fieldOf("z").forGetter(RoomSnapshot.Entry::z),
				Codec.INT.fieldOf("state").forGetter(RoomSnapshot.Entry::state),
				CompoundTag.CODEC.optionalFieldOf("nbt").forGetter(RoomSnapshot.Entry::nbt)
		).apply(i, RoomSnapshot.Entry::new));
	}
}
