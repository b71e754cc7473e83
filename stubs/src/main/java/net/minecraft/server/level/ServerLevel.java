// Stand-in for Minecraft's ServerLevel: a level on the server, with players, chunk tickets, points of
// interest, scheduled ticks and its tick; saved to and loaded from one NBT file.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final PoiManager poiManager = new PoiManager();
	private final LevelTicks<Block> blockTicks = new LevelTicks<>();
	private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, false);
		this.server = server;
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	public List<ServerPlayer> players() {
		return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
	}

	public Iterable<Entity> getAllEntities() {
		return List.copyOf(entities);
	}

	public ServerChunkCache getChunkSource() {
		return chunkSource;
	}

	public PoiManager getPoiManager() {
		return poiManager;
	}

	public LevelTicks<Block> getBlockTicks() {
		return blockTicks;
	}

	public LevelTicks<Fluid> getFluidTicks() {
		return fluidTicks;
	}

	public void scheduleTick(BlockPos pos, Block block, int delay) {
		blockTicks.schedule(block, pos, getGameTime() + delay);
	}

	@Override
	protected void onBlockStateChange(BlockPos pos, BlockState old, BlockState state) {
		poiManager.updateState(pos, state);
	}

	/** Kept in the level's particle list and sent to the players in this level. */
	public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		addedParticles.add(new AddedParticle(options, x, y, z, count, dx, dy, dz, speed));
		// Every player in the level gets the particles here, at any distance, and the return
		// counts them all; Minecraft sends only to players in range and returns how many it sent
		// to.
		for (ServerPlayer player : players()) {
			player.connection.particles(options, x, y, z, count, dx, dy, dz, speed);
		}
		return players().size();
	}

	/** One game tick: the clock, due scheduled ticks, block entities, then entities. */
	public void tick(BooleanSupplier hasTimeLeft) {
		tickTime();
		blockTicks.tick(getGameTime(), (pos, block) -> {
			BlockState state = getBlockState(pos);
			if (state.is(block)) {
				state.tick(this, pos, getRandom());
			}
		});
		// Block entities tick before entities here and fluid ticks never run; Minecraft runs due
		// fluid ticks too and ticks block entities after entities.
		tickBlockEntities();
		for (Entity entity : List.copyOf(entities)) {
			if (!entity.isRemoved() && entity.level() == this) {
				entity.tick();
			}
		}
	}

	protected void tickTime() {
		gameTime++;
	}

	/** Blocks, block entities, item entities and the clock. */
	public void save(Path file) {
		CompoundTag tag = new CompoundTag();
		tag.putLong("time", gameTime);
		ListTag blockList = new ListTag();
		blocks.forEach((pos, state) -> {
			CompoundTag block = new CompoundTag();
			block.put("pos", new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()}));
			block.put("state", BlockState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow());
			blockList.add(block);
		});
		tag.put("blocks", blockList);
		ListTag blockEntityList = new ListTag();
		blockEntities.values().forEach(blockEntity -> blockEntityList.add(blockEntity.saveWithFullMetadata(registryAccess())));
		tag.put("block_entities", blockEntityList);
		ListTag items = new ListTag();
		// Only item entities are kept, with just position and stack; Minecraft saves every entity
		// with its full data, such as an item's motion and age.
		for (Entity entity : entities) {
			if (entity instanceof ItemEntity item) {
				CompoundTag saved = new CompoundTag();
				saved.put("pos", net.minecraft.world.phys.Vec3.CODEC.encodeStart(NbtOps.INSTANCE, item.position()).getOrThrow());
				saved.put("item", ItemStack.OPTIONAL_CODEC.encodeStart(registryAccess().createSerializationContext(NbtOps.INSTANCE), item.getItem()).getOrThrow());
				items.add(saved);
			}
		}
		tag.put("items", items);
		try {
			Files.createDirectories(file.getParent());
			NbtIo.writeCompressed(tag, file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void load(Path file) {
		if (!Files.exists(file)) {
			return;
		}
		CompoundTag tag;
		try {
			tag = NbtIo.readCompressed(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		gameTime = tag.getLongOr("time", 0);
		for (Tag entry : list(tag, "blocks")) {
			CompoundTag block = (CompoundTag) entry;
			int[] pos = ((IntArrayTag) block.get("pos")).getAsIntArray();
			BlockState state = BlockState.CODEC.parse(NbtOps.INSTANCE, block.get("state")).getOrThrow();
			blocks.put(new BlockPos(pos[0], pos[1], pos[2]), state);
			onBlockStateChange(new BlockPos(pos[0], pos[1], pos[2]), state, state);
		}
		for (Tag entry : list(tag, "block_entities")) {
			CompoundTag saved = (CompoundTag) entry;
			BlockPos pos = new BlockPos(saved.getIntOr("x", 0), saved.getIntOr("y", 0), saved.getIntOr("z", 0));
			BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), saved, registryAccess());
			if (blockEntity != null) {
				setBlockEntity(blockEntity);
			}
		}
		for (Tag entry : list(tag, "items")) {
			CompoundTag saved = (CompoundTag) entry;
			var pos = net.minecraft.world.phys.Vec3.CODEC.parse(NbtOps.INSTANCE, saved.get("pos")).getOrThrow();
			ItemStack stack = ItemStack.OPTIONAL_CODEC.parse(registryAccess().createSerializationContext(NbtOps.INSTANCE), saved.get("item")).getOrThrow();
			addFreshEntity(new ItemEntity(this, pos.x, pos.y, pos.z, stack));
		}
	}

	private static List<Tag> list(CompoundTag tag, String key) {
		return tag.get(key) instanceof ListTag list ? list.stream().toList() : List.of();
	}

	@Override
	public String toString() {
		return "ServerLevel[" + dimension().identifier() + "]";
	}
}
