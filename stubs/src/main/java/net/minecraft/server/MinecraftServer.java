// Stand-in for Minecraft's MinecraftServer (the game is not served by any registry): the levels, the
// players, the saved data, the command dispatcher and the tick, run on the caller's thread.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.jspecify.annotations.Nullable;

public class MinecraftServer {
	private final Path worldFolder;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private final SavedDataStorage dataStorage;
	private @Nullable Commands commands;
	private int tickCount;

	/** Creates the overworld and the given dimensions, each loaded from the world folder if saved. */
	public MinecraftServer(Path worldFolder, List<ResourceKey<Level>> dimensions) {
		this.worldFolder = worldFolder;
		this.dataStorage = new SavedDataStorage(worldFolder.resolve("data"));
		List<ResourceKey<Level>> all = new ArrayList<>();
		all.add(Level.OVERWORLD);
		dimensions.stream().filter(key -> !all.contains(key)).forEach(all::add);
		for (ResourceKey<Level> key : all) {
			ServerLevel level = new ServerLevel(this, key);
			levels.put(key, level);
		}
		levels.values().forEach(level -> level.load(levelFile(level)));
	}

	/** The commands are built once the mods have registered theirs. */
	public Commands getCommands() {
		if (commands == null) {
			commands = new Commands(Commands.CommandSelection.INTEGRATED);
		}
		return commands;
	}

	public Path getWorldFolder() {
		return worldFolder;
	}

	public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
		return levels.get(key);
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	public Iterable<ServerLevel> getAllLevels() {
		return List.copyOf(levels.values());
	}

	public SavedDataStorage getDataStorage() {
		return dataStorage;
	}

	public GameType getDefaultGameType() {
		// Always survival here; Minecraft takes the default game mode from the world's settings.
		return GameType.SURVIVAL;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.BUILT_IN;
	}

	public int getTickCount() {
		return tickCount;
	}

	public List<ServerPlayer> getPlayers() {
		return List.copyOf(players);
	}

	/** Queued, and run when the server next runs its tasks. */
	public void execute(Runnable task) {
		// Always queued here, even on the ticking thread, unlike Minecraft, where a task given on
		// the server thread outside another task runs at once.
		tasks.add(task);
	}

	public void runAllTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, null, 4, message -> System.out.println("[Server] " + message.getString()));
	}

	public void tickServer(BooleanSupplier hasTimeLeft) {
		runAllTasks();
		tickChildren(hasTimeLeft);
		// Here the count rises after the levels tick and no start-of-tick events fire; Minecraft
		// raises it before ticking the levels, and Fabric fires START_SERVER_TICK and
		// START_LEVEL_TICK.
		tickCount++;
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	protected void tickChildren(BooleanSupplier hasTimeLeft) {
		for (ServerLevel level : getAllLevels()) {
			level.tick(hasTimeLeft);
			ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
		}
		runAllTasks();
	}

	/**
	 * Brings a player in: from their saved data if there is one, else at the spawn point of the
	 * overworld.
	 */
	public ServerPlayer placeNewPlayer(String name, UUID uuid, Function<ServerPlayer, ServerGamePacketListenerImpl> connection) {
		ServerPlayer player = new ServerPlayer(this, overworld(), name);
		player.setUUID(uuid);
		player.connection = connection.apply(player);
		player.setPos(0.5, 0, 0.5);
		loadPlayer(player);
		players.add(player);
		player.level().addFreshEntity(player);
		ServerPlayerEvents.JOIN.invoker().onJoin(player);
		return player;
	}

	public void remove(ServerPlayer player) {
		savePlayer(player);
		players.remove(player);
		player.level().removeEntity(player);
	}

	private Path levelFile(ServerLevel level) {
		Identifier id = level.dimension().identifier();
		return worldFolder.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("level.dat");
	}

	private Path playerFile(ServerPlayer player) {
		return worldFolder.resolve("playerdata").resolve(player.getUUID() + ".dat");
	}

	public void saveEverything() {
		players.forEach(this::savePlayer);
		levels.values().forEach(level -> level.save(levelFile(level)));
		dataStorage.saveAndJoin();
	}

	/** Saves everything, lets the players go, and tells the listeners the server has stopped. */
	public void stopServer() {
		// Only SERVER_STOPPED fires here; with Fabric on Minecraft, SERVER_STOPPING also fires
		// before anything is saved.
		saveEverything();
		List.copyOf(players).forEach(this::remove);
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}

	private void savePlayer(ServerPlayer player) {
		// The file keeps only dimension, position, game mode, two ability flags, inventory and
		// persistent attachments, under keys of this stub's own, unlike Minecraft's full player
		// NBT.
		CompoundTag tag = new CompoundTag();
		var ops = registryAccess().createSerializationContext(NbtOps.INSTANCE);
		tag.putString("dimension", player.level().dimension().identifier().toString());
		tag.putDouble("x", player.getX());
		tag.putDouble("y", player.getY());
		tag.putDouble("z", player.getZ());
		tag.putString("game_mode", player.gameMode().getName());
		tag.putBoolean("flying", player.getAbilities().flying);
		tag.putBoolean("mayfly", player.getAbilities().mayfly);
		ListTag items = new ListTag();
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag item = (CompoundTag) ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow();
				item.putInt("slot", slot);
				items.add(item);
			}
		}
		tag.put("inventory", items);
		CompoundTag attachments = new CompoundTag();
		player.attachments().forEach((type, value) -> {
			if (type.isPersistent()) {
				attachments.put(type.identifier().toString(), encode(type, value));
			}
		});
		tag.put("attachments", attachments);
		try {
			Files.createDirectories(playerFile(player).getParent());
			NbtIo.writeCompressed(tag, playerFile(player));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <A> Tag encode(AttachmentType<A> type, Object value) {
		// Plain NbtOps here, without the registries that Fabric's own attachment saving passes in.
		return type.persistenceCodec().encodeStart(NbtOps.INSTANCE, (A) value).getOrThrow();
	}

	private static <A> void attach(ServerPlayer player, AttachmentType<A> type, Tag value) {
		type.persistenceCodec().parse(NbtOps.INSTANCE, value).result().ifPresent(decoded -> player.setAttached(type, decoded));
	}

	private void loadPlayer(ServerPlayer player) {
		Path file = playerFile(player);
		if (!Files.exists(file)) {
			return;
		}
		CompoundTag tag;
		try {
			tag = NbtIo.readCompressed(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		var ops = registryAccess().createSerializationContext(NbtOps.INSTANCE);
		ServerLevel level = getLevel(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, Identifier.parse(tag.getStringOr("dimension", "minecraft:overworld"))));
		player.setLevel(level != null ? level : overworld());
		player.setPos(tag.getDoubleOr("x", 0.5), tag.getDoubleOr("y", 0), tag.getDoubleOr("z", 0.5));
		GameType.CODEC.parse(NbtOps.INSTANCE, tag.get("game_mode")).result().ifPresent(player::setGameMode);
		player.getAbilities().mayfly = tag.getBooleanOr("mayfly", player.getAbilities().mayfly);
		player.getAbilities().flying = tag.getBooleanOr("flying", player.getAbilities().flying);
		if (tag.get("inventory") instanceof ListTag items) {
			items.stream().forEach(item -> player.getInventory().setItem(((CompoundTag) item).getIntOr("slot", 0), ItemStack.OPTIONAL_CODEC.parse(ops, item).getOrThrow()));
		}
		tag.getCompound("attachments").ifPresent(attachments -> attachments.keySet().forEach(key -> {
			AttachmentType<?> type = AttachmentRegistry.getAttachmentType(Identifier.parse(key));
			if (type != null && type.isPersistent()) {
				attach(player, type, attachments.get(key));
			}
		}));
	}
}
