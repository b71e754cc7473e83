package snownee.spacefold.dim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.util.SpaceFoldUtil;

/// Generates random trees of room snapshots filled with fake {@link SimulationResult}s.
public final class RoomTreeGenerator {
	/**
	 * Chosen once per snapshot. Otherwise the windowed sides are plain walls too.
	 */
	private static final float WINDOW_CHANCE = 0.9F;

	/**
	 * Chance a new node stays a leaf instead of becoming a branch that can take children.
	 */
	private static final float LEAF_CHANCE = 0.75F;

	/**
	 * Chance a new branch gets {@link #HUB_WEIGHT}, so it is favored for new children.
	 */
	private static final float HUB_CHANCE = 0.3F;
	/**
	 * Against the normal weight 1.0, a hub is four times as likely to be picked.
	 */
	private static final double HUB_WEIGHT = 4.0;

	private RoomTreeGenerator() {}

	/**
	 * Builds a random tree of {@code n} nodes for {@code room} and stores a snapshot for each node.
	 * Node 0 is the root and uses the {@linkplain RoomSnapshot#previewId preview} id of
	 * {@code room}; every snapshot holds repeaters carrying the results of its node's children.
	 */
	public static RoomTreeGenerator.Result generate(ServerLevel level, int room, int n, RandomSource random) {
		// Tiers come from the finished tree, root first, before any ids or results exist.
		List<List<Integer>> children = buildTree(n, random);
		int[] tier = new int[n];
		computeTier(children, 0, tier);

		int[] ids = new int[n];
		for (int i = 0; i < n; i++) {
			ids[i] = RoomManager.createSnapshotId(level);
		}
		// The root is stored under the room's preview id rather than a fresh one. n must be at
		// least 1, or this index throws.
		ids[0] = RoomSnapshot.previewId(room);

		// All results are built before any snapshot, because each snapshot embeds its children's
		// results.
		SimulationResult[] results = new SimulationResult[n];
		for (int i = 0; i < n; i++) {
			results[i] = new SimulationResult(SpaceFoldUtil.randomRates(),
					SpaceFoldUtil.randomRates(),
					List.of(),
					Optional.empty(),
					tier[i],
					ids[i]);
		}

		RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
		RoomSnapshot rootSnapshot = null;
		for (int i = 0; i < n; i++) {
			RoomSnapshot snapshot = buildSnapshot(room, children.get(i), results, ops, random);
			RoomManager.putSnapshot(level, ids[i], snapshot);
			if (i == 0) {
				rootSnapshot = snapshot;
			}
		}

		return new RoomTreeGenerator.Result(ids[0], rootSnapshot, results[0]);
	}

	/**
	 * Grows a random tree: each new node is attached to a weighted pick among the open branches,
	 * and may itself become a branch.
	 */
	private static List<List<Integer>> buildTree(int n, RandomSource random) {
		List<List<Integer>> children = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			children.add(new ArrayList<>());
		}

		// A lone root has no children and needs no branch picking.
		if (n <= 1) {
			return children;
		}

		List<Integer> branches = new ArrayList<>(n);
		List<Double> weights = new ArrayList<>(n);
		// The root always starts as a branch, so every later node can find a parent.
		branches.add(0);
		weights.add(initialWeight(random));

		for (int node = 1; node < n; node++) {
			int index = pick(branches.size(), weights, random);
			int parent = branches.get(index);
			children.get(parent).add(node);

			// With 25% odds the node becomes a branch. Branches are never removed, so one branch
			// can collect any number of children.
			if (random.nextFloat() >= LEAF_CHANCE) {
				branches.add(node);
				weights.add(initialWeight(random));
			}
		}

		return children;
	}

	/**
	 * Weighted pick. Weights [1, 4, 1] total 6; a target of 2.5 leaves 1.5 after the first and
	 * -2.5 after the second, picking index 1. The final return covers rounding that leaves target
	 * just above 0.
	 */
	private static int pick(int count, List<Double> weights, RandomSource random) {
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += weights.get(i);
		}
		double target = random.nextDouble() * total;
		for (int i = 0; i < count; i++) {
			target -= weights.get(i);
			if (target <= 0) {
				return i;
			}
		}
		return count - 1;
	}

	/**
	 * Some branches become hubs, strongly favored for new children.
	 */
	private static double initialWeight(RandomSource random) {
		return random.nextFloat() < HUB_CHANCE ? HUB_WEIGHT : 1.0;
	}

	/**
	 * The tier of a node is its height, leaves being tier 1.
	 */
	private static int computeTier(List<List<Integer>> children, int node, int[] tier) {
		// Depth-first. For a root, its child and a grandchild, the tiers are 3, 2 and 1.
		int max = 0;
		for (int child : children.get(node)) {
			max = Math.max(max, computeTier(children, child, tier));
		}
		tier[node] = max + 1;
		return tier[node];
	}

	/**
	 * Positions are room-relative, like a captured snapshot. Shell blocks facing up stay plain
	 * wall; the rest use the window state.
	 */
	private static RoomSnapshot buildSnapshot(
			int room,
			List<Integer> childNodes,
			SimulationResult[] results,
			RegistryOps<Tag> ops,
			RandomSource random
	) {
		int size = SpaceFoldConfig.roomSize;
		BlockState wall = CoreModule.CHAMBER_WALL.get().defaultBlockState();
		BlockState window = random.nextFloat() < WINDOW_CHANCE ?
				CoreModule.CHAMBER_WINDOW.get().defaultBlockState() :
				wall;

		List<BlockState> palette = new ArrayList<>();
		Map<BlockState, Integer> indices = new HashMap<>();
		List<RoomSnapshot.Entry> blocks = new ArrayList<>();

		for (int dx = 0; dx < size; dx++) {
			for (int dy = 0; dy < size; dy++) {
				for (int dz = 0; dz < size; dz++) {
					Direction facing = RoomManager.inwardDirection(dx, dy, dz);
					if (facing == null) {
						continue;
					}

					BlockState state = (facing == Direction.UP ? wall : window).setValue(ChamberWallBlock.FACING, facing);
					addBlock(palette, indices, blocks, dx, dy, dz, state, Optional.empty());
				}
			}
		}

		// The simulator sits at the inner offset, and interiorSpots skips that position so no
		// repeater overwrites it.
		BlockPos center = new BlockPos(Plan.innerPosOffset());
		addBlock(
				palette,
				indices,
				blocks,
				center.getX(),
				center.getY(),
				center.getZ(),
				CoreModule.SIMULATOR.get().defaultBlockState(),
				Optional.empty()
		);

		// Spots exist only for (roomSize - 2)^3 - 1 children, e.g. 2743 for roomSize 16. More
		// children would make spots.get throw.
		List<BlockPos> spots = RoomTreeGenerator.interiorSpots(center, childNodes.size());
		for (int i = 0; i < childNodes.size(); i++) {
			BlockPos pos = spots.get(i);
			CompoundTag nbt = new CompoundTag();
			// An id-tagged block-entity tag, the same form captureBlockEntity produces, so
			// generated and captured snapshots read alike.
			nbt.putString(
					"id",
					Objects.requireNonNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(CoreModule.REPEATER_BE.get()))
							.toString()
			);
			nbt.put("result", SimulationResult.CODEC.encodeStart(ops, results[childNodes.get(i)]).getOrThrow());
			addBlock(
					palette,
					indices,
					blocks,
					pos.getX(),
					pos.getY(),
					pos.getZ(),
					CoreModule.REPEATER.get().defaultBlockState(),
					Optional.of(nbt)
			);
		}

		return RoomSnapshot.create(room, size, palette, blocks);
	}

	/**
	 * Fills y, then x, then z over the interior from 1 to roomSize - 2, stopping once count spots
	 * are found.
	 */
	private static List<BlockPos> interiorSpots(BlockPos center, int count) {
		List<BlockPos> spots = new ArrayList<>(count);
		for (int dy = 1; dy < SpaceFoldConfig.roomSize - 1 && spots.size() < count; dy++) {
			for (int dx = 1; dx < SpaceFoldConfig.roomSize - 1 && spots.size() < count; dx++) {
				for (int dz = 1; dz < SpaceFoldConfig.roomSize - 1 && spots.size() < count; dz++) {
					BlockPos pos = new BlockPos(dx, dy, dz);
					if (!pos.equals(center)) {
						spots.add(pos);
					}
				}
			}
		}
		return spots;
	}

	private static void addBlock(
			List<BlockState> palette,
			Map<BlockState, Integer> indices,
			List<RoomSnapshot.Entry> blocks,
			int x,
			int y,
			int z,
			BlockState state,
			Optional<CompoundTag> nbt
	) {
		int index = indices.computeIfAbsent(state, s -> {
			palette.add(s);
			return palette.size() - 1;
		});
		blocks.add(new RoomSnapshot.Entry(x, y, z, index, nbt));
	}

	/**
	 * The root node's snapshot and result, plus the snapshot id assigned to it.
	 */
	public record Result(int rootId, RoomSnapshot rootSnapshot, SimulationResult rootResult) {
	}
}
