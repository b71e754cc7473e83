// Stand-in for Minecraft's Level (the game is not served by any registry): one world, a store of
// blocks, block entities and entities with its own game time. Only loaded chunks exist, and every
// chunk counts as loaded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Keeps a whole world in memory: non-air block states in a map, block entities with their tickers
 * by position, a list of entities, and records of each sound and particle, which are only stored,
 * never played. setBlock writes the state and keeps, drops or makes the block entity and its
 * ticker. It then calls the change hook, the client listeners when UPDATE_CLIENTS is set, and
 * onPlace when the block itself changed. Unlike the game, it never notifies neighbours or runs the
 * old block's removal, and removeBlock always leaves air, even where the block held a fluid,
 * ignoring the piston flag. Every position counts as loaded, light is always 15, each getChunkAt
 * makes a new chunk, and the random is seeded with 0. clip ignores the shape and fluid modes: it
 * stops at any non-air block as a full cube, and reports the up face when the ray starts inside
 * one. tickBlockEntities walks a copy of the tickers and skips any replaced or removed since.
 */
public abstract class Level implements LevelReader {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));

	private final ResourceKey<Level> dimension;
	private final boolean clientSide;
	private final RandomSource random = RandomSource.create(0);
	protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
	protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
	protected final List<Entity> entities = new ArrayList<>();
	protected long gameTime;
	private int minY = -64;
	private final List<Listener> listeners = new ArrayList<>();

	/** What was played and shown, for a reader of the stand-in. */
	public final List<PlayedSound> playedSounds = new ArrayList<>();
	public final List<AddedParticle> addedParticles = new ArrayList<>();

	protected Level(ResourceKey<Level> dimension, boolean clientSide) {
		this.dimension = dimension;
		this.clientSide = clientSide;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public boolean isClientSide() {
		return clientSide;
	}

	public RandomSource getRandom() {
		return random;
	}

	public long getGameTime() {
		return gameTime;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.BUILT_IN;
	}

	public abstract @Nullable MinecraftServer getServer();

	public int getMinY() {
		return minY;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}

	public boolean isLoaded(BlockPos pos) {
		return true;
	}

	public LevelChunk getChunkAt(BlockPos pos) {
		return new LevelChunk(this, ChunkPos.containing(pos));
	}

	public int getBrightness(LightLayer layer, BlockPos pos) {
		return 15;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	@Override
	public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/**
	 * Writes the state; the old block entity goes when the block changes, and the new block's is
	 * made. Returns false when nothing changed.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		pos = pos.immutable();
		BlockState old = getBlockState(pos);
		if (old == state) {
			return false;
		}
		if (state.isAir()) {
			blocks.remove(pos);
		} else {
			blocks.put(pos, state);
		}
		BlockEntity existing = blockEntities.get(pos);
		if (existing != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
			removeBlockEntity(pos);
			existing = null;
		}
		if (existing != null) {
			existing.setBlockState(state);
			updateTicker(existing);
		} else if (state.getBlock() instanceof EntityBlock entityBlock) {
			BlockEntity created = entityBlock.newBlockEntity(pos, state);
			if (created != null) {
				setBlockEntity(created);
			}
		}
		onBlockStateChange(pos, old, state);
		if ((flags & Block.UPDATE_CLIENTS) != 0) {
			sendBlockUpdated(pos, old, state, flags);
		}
		if (old.getBlock() != state.getBlock()) {
			state.onPlace(this, pos, old, false);
		}
		return true;
	}

	/** Called after every change of a block, for indexes kept by subclasses. */
	protected void onBlockStateChange(BlockPos pos, BlockState old, BlockState state) {
	}

	/** Tells the clients that the block, or its block entity's data, changed. */
	public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState state, int flags) {
		List.copyOf(listeners).forEach(listener -> listener.blockUpdated(pos));
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/** A client watching this level. */
	@FunctionalInterface
	public interface Listener {
		void blockUpdated(BlockPos pos);
	}

	public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
		return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		BlockPos pos = blockEntity.getBlockPos();
		if (!(getBlockState(pos).getBlock() instanceof EntityBlock)) {
			return;
		}
		BlockEntity old = blockEntities.put(pos, blockEntity);
		if (old != null && old != blockEntity) {
			old.setRemoved();
		}
		blockEntity.setBlockState(getBlockState(pos));
		blockEntity.setLevel(this);
		blockEntity.clearRemoved();
		updateTicker(blockEntity);
		if (!clientSide) {
			sendBlockUpdated(pos, blockEntity.getBlockState(), blockEntity.getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	public void removeBlockEntity(BlockPos pos) {
		BlockEntity removed = blockEntities.remove(pos);
		tickers.remove(pos);
		if (removed != null) {
			removed.setRemoved();
		}
	}

	@SuppressWarnings("unchecked")
	private void updateTicker(BlockEntity blockEntity) {
		BlockState state = blockEntity.getBlockState();
		BlockEntityTicker<BlockEntity> ticker = state.getBlock() instanceof EntityBlock entityBlock
				? entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) blockEntity.getType())
				: null;
		if (ticker == null) {
			tickers.remove(blockEntity.getBlockPos());
		} else {
			tickers.put(blockEntity.getBlockPos(), ticker);
		}
	}

	public Map<BlockPos, BlockState> blocks() {
		return blocks;
	}

	public Map<BlockPos, BlockEntity> blockEntities() {
		return blockEntities;
	}

	protected void tickBlockEntities() {
		for (var entry : List.copyOf(tickers.entrySet())) {
			BlockEntity blockEntity = blockEntities.get(entry.getKey());
			if (blockEntity != null && !blockEntity.isRemoved() && tickers.get(entry.getKey()) == entry.getValue()) {
				entry.getValue().tick(this, entry.getKey(), blockEntity.getBlockState(), blockEntity);
			}
		}
	}

	/** The strongest signal that a neighbour gives into this position. */
	public int getBestNeighborSignal(BlockPos pos) {
		int best = 0;
		for (Direction direction : Direction.values()) {
			BlockPos neighbor = pos.relative(direction);
			best = Math.max(best, getBlockState(neighbor).getSignal(this, neighbor, direction));
		}
		return best;
	}

	public boolean hasNeighborSignal(BlockPos pos) {
		return getBestNeighborSignal(pos) > 0;
	}

	public boolean addFreshEntity(Entity entity) {
		if (!entities.contains(entity)) {
			entities.add(entity);
		}
		entity.setLevel(this);
		return true;
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}

	public List<Entity> entities() {
		return entities;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, entity -> true);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : entities) {
			if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	/** A null player means everyone nearby hears it. */
	public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playedSounds.add(new PlayedSound(player, pos, sound, source, volume, pitch));
	}

	public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
		addedParticles.add(new AddedParticle(options, x, y, z, 1, dx, dy, dz, 0));
	}

	/**
	 * The first block whose full cube the segment from start to end passes through, walked block
	 * by block.
	 */
	public BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		Vec3 delta = to.subtract(from);
		double length = delta.length();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos().set((int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z));
		int[] step = {(int) Math.signum(delta.x), (int) Math.signum(delta.y), (int) Math.signum(delta.z)};
		double[] start = {from.x, from.y, from.z};
		double[] d = {delta.x, delta.y, delta.z};
		double[] next = new double[3];
		double[] each = new double[3];
		for (int axis = 0; axis < 3; axis++) {
			int cell = axis == 0 ? pos.getX() : axis == 1 ? pos.getY() : pos.getZ();
			each[axis] = step[axis] == 0 ? Double.MAX_VALUE : Math.abs(1 / d[axis]);
			next[axis] = step[axis] == 0 ? Double.MAX_VALUE : ((step[axis] > 0 ? cell + 1 : cell) - start[axis]) / d[axis];
		}
		Direction face = null;
		double t = 0;
		while (t <= 1 && length > 0) {
			if (!getBlockState(pos).isAir()) {
				Vec3 hit = from.add(delta.scale(t));
				Direction side = face != null ? face : Direction.UP;
				return new BlockHitResult(hit, side, pos.immutable(), false);
			}
			int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
			t = next[axis];
			next[axis] += each[axis];
			pos.set(pos.getX() + (axis == 0 ? step[0] : 0), pos.getY() + (axis == 1 ? step[1] : 0), pos.getZ() + (axis == 2 ? step[2] : 0));
			face = switch (axis) {
				case 0 -> step[0] > 0 ? Direction.WEST : Direction.EAST;
				case 1 -> step[1] > 0 ? Direction.DOWN : Direction.UP;
				default -> step[2] > 0 ? Direction.NORTH : Direction.SOUTH;
			};
		}
		return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
	}

	public record PlayedSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public record AddedParticle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
	}
}
