// The stand-in game host: plays the part of the game around the mod. It starts the server (the
// overworld and every dimension in the mods' data/*/dimension/ folders), loads the mods through the
// loader (Kiwi modules, then the "main" entrypoints), starts the client (the "client" entrypoints)
// with one player joined in the overworld, keeps the client's level, player and menu in step with
// the server's, carries packets between them through their codecs, and acts for the player.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.Kiwi;
import snownee.kiwi.network.KiwiPackets;
import snownee.kiwi.network.PayloadContext;

public final class Game {
	public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("Player".getBytes());

	public final Path gameDir;
	public MinecraftServer server;
	public final Minecraft client;
	public ServerPlayer player;
	/** Lines that reached the player, in order: chat, overlay and client command feedback. */
	public final List<String> output = new ArrayList<>();
	private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
	private final Random random = new Random(0);
	private @Nullable ServerLevel watched;
	private final Level.Listener watcher = this::blockUpdated;

	private Game(Path gameDir) {
		this.gameDir = gameDir;
		FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
		loader.setGameDir(gameDir);
		loader.setEnvironmentType(EnvType.CLIENT);
		BuiltInRegistries.BLOCK.stream();
		for (FabricLoaderImpl.ModEntry mod : loader.mods().values()) {
			if (mod.root() != null) {
				Kiwi.loadMod(mod.id(), mod.root());
			}
		}
		loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		startServer();
		client = new Minecraft();
		loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, CommandBuildContext.EMPTY);
		join();
		client.setConnection(new ClientPacketListener(payload -> KiwiPackets.deliver(payload, new ServerContext())));
		client.gameMode = new MultiPlayerGameMode((containerId, buttonId) -> {
			player.connection.handleContainerButtonClick(containerId, buttonId);
			server.runAllTasks();
		});
		syncClient();
		client.start();
	}

	/** The server with the overworld and the mods' dimensions, in the world folder. */
	private void startServer() {
		List<ResourceKey<Level>> dimensions = new ArrayList<>();
		List<Integer> minYs = new ArrayList<>();
		for (FabricLoaderImpl.ModEntry mod : FabricLoaderImpl.INSTANCE.mods().values()) {
			readDimensions(mod.root(), dimensions, minYs);
		}
		server = new MinecraftServer(gameDir.resolve("world"), dimensions);
		for (int i = 0; i < dimensions.size(); i++) {
			server.getLevel(dimensions.get(i)).setMinY(minYs.get(i));
		}
		server.getCommands();
	}

	private void join() {
		player = server.placeNewPlayer("Player", PLAYER_UUID, Connection::new);
	}

	/** Saves and stops the server, then starts it again from its files and joins the player. */
	public void restartServer() {
		if (watched != null) {
			watched.removeListener(watcher);
			watched = null;
		}
		client.setScreen(null);
		server.stopServer();
		startServer();
		join();
		client.level = null;
		syncClient();
	}

	/** Starts the game with its files in gameDir. */
	public static Game start(Path gameDir) {
		return new Game(gameDir);
	}

	/** Each data/NAMESPACE/dimension/PATH.json names a level; its dimension type gives min_y. */
	private static void readDimensions(@Nullable Path root, List<ResourceKey<Level>> dimensions, List<Integer> minYs) {
		if (root == null || !Files.isDirectory(root.resolve("data"))) {
			return;
		}
		try (Stream<Path> files = Files.walk(root.resolve("data"))) {
			for (Path file : files.filter(path -> path.getParent().getFileName().toString().equals("dimension") && path.toString().endsWith(".json")).sorted().toList()) {
				String namespace = file.getParent().getParent().getFileName().toString();
				String path = file.getFileName().toString().replace(".json", "");
				dimensions.add(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(namespace, path)));
				var json = com.google.gson.JsonParser.parseString(Files.readString(file)).getAsJsonObject();
				Identifier type = Identifier.parse(json.get("type").getAsString());
				Path typeFile = root.resolve("data").resolve(type.getNamespace()).resolve("dimension_type").resolve(type.getPath() + ".json");
				int minY = Files.exists(typeFile) ? com.google.gson.JsonParser.parseString(Files.readString(typeFile)).getAsJsonObject().get("min_y").getAsInt() : -64;
				minYs.add(minY);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** One game tick: the server, then the client in step with it. */
	public void tick() {
		server.tickServer(() -> true);
		syncClient();
		client.tick();
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			tick();
		}
	}

	/**
	 * A chat line of the player: a command, for the client first as the game does, or for the server,
	 * where the player is the operator of a single-player world with commands allowed.
	 */
	public void chat(String line) {
		if (!line.startsWith("/")) {
			output.add("<Player> " + line);
			return;
		}
		String command = line.substring(1);
		String root = command.split(" ", 2)[0];
		if (clientCommands.getRoots().stream().anyMatch(node -> node.getLiteral().equals(root))) {
			try {
				clientCommands.execute(command, new ClientSource());
			} catch (CommandSyntaxException e) {
				output.add("[Error] " + e.getMessage());
			}
		} else {
			server.getCommands().performCommand(command, new CommandSourceStack(server, player, 4, message -> player.sendSystemMessage(message)));
		}
		server.runAllTasks();
		syncClient();
		client.runAllTasks();
	}

	/** The player uses the item in the main hand on a face of the block. */
	public InteractionResult useItemOn(BlockPos pos, Direction face) {
		Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
		BlockHitResult hit = new BlockHitResult(location, face, pos, false);
		client.hitResult = hit;
		InteractionResult result = ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, hit);
		afterAction();
		return result;
	}

	/** The player uses (right-clicks) the entity: the use-entity listeners answer first, as the game asks them. */
	public InteractionResult useEntity(Entity entity) {
		InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, entity, new EntityHitResult(entity, entity.position()));
		afterAction();
		return result;
	}

	/** The player breaks the block. */
	public boolean destroyBlock(BlockPos pos) {
		boolean broken = ServerPlayerGameMode.destroyBlock(player, pos);
		afterAction();
		return broken;
	}

	/** The player picks the block into the selected slot. */
	public ItemStack pickBlock(BlockPos pos, boolean includeData) {
		ItemStack stack = ServerPlayerGameMode.pickBlock(player, pos, includeData);
		afterAction();
		return stack;
	}

	/** Puts the player on top of the block. */
	public void standOn(BlockPos pos) {
		player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
		syncClient();
	}

	/** Puts the stack in the player's selected slot. */
	public void hold(ItemStack stack) {
		player.getInventory().setSelectedItem(stack);
		syncClient();
	}

	private void afterAction() {
		server.runAllTasks();
		syncClient();
		client.runAllTasks();
	}

	/** The client's level, player and open menu in step with the server's. */
	private void syncClient() {
		ServerLevel level = player.level();
		if (client.level == null || !client.level.dimension().equals(level.dimension())) {
			if (watched != null) {
				watched.removeListener(watcher);
			}
			ClientLevel clientLevel = new ClientLevel(level.dimension());
			clientLevel.setMinY(level.getMinY());
			client.level = clientLevel;
			client.player = new LocalPlayer(client.level, "Player", () -> {
				player.closeContainer();
				server.runAllTasks();
			});
			client.player.setUUID(player.getUUID());
			client.level.addFreshEntity(client.player);
			watched = level;
			level.blocks().keySet().forEach(this::blockUpdated);
			level.addListener(watcher);
			client.setLevel(clientLevel);
		}
		client.level.setGameTime(level.getGameTime());
		LocalPlayer local = client.player;
		local.setPos(player.getX(), player.getY(), player.getZ());
		local.setYRot(player.getYRot());
		local.setXRot(player.getXRot());
		local.setShiftKeyDown(player.isShiftKeyDown());
		local.setGameMode(player.gameMode());
		local.getAbilities().flying = player.getAbilities().flying;
		local.getAbilities().mayfly = player.getAbilities().mayfly;
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			local.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
		}
		local.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
	}

	/** A block of the watched level changed: the client's copy takes the state and the update data. */
	private void blockUpdated(BlockPos pos) {
		if (client.level == null || watched == null) {
			return;
		}
		client.level.setBlock(pos, watched.getBlockState(pos), 0);
		BlockEntity source = watched.getBlockEntity(pos);
		BlockEntity copy = client.level.getBlockEntity(pos);
		if (source != null && copy != null) {
			copy.handleUpdateTag(TagValueInput.create(ProblemReporter.DISCARDING, watched.registryAccess(), source.getUpdateTag(watched.registryAccess())));
		}
	}

	/** Saves and stops the server; the client goes with it. */
	public void stop() {
		if (watched != null) {
			watched.removeListener(watcher);
		}
		client.disconnect();
		server.stopServer();
		client.stop();
	}

	/** The server's end of the player's connection, delivering to this client. */
	private final class Connection extends ServerGamePacketListenerImpl {
		private Connection(ServerPlayer player) {
			super(player);
		}

		@Override
		public void send(CustomPacketPayload payload) {
			super.send(payload);
			KiwiPackets.deliver(payload, new ClientContext());
		}

		@Override
		public void systemMessage(Component message, boolean overlay) {
			super.systemMessage(message, overlay);
			output.add((overlay ? "[Overlay] " : "[Chat] ") + message.getString());
			if (overlay) {
				client.gui.setOverlayMessage(message, false);
			} else {
				client.gui.getChat().addMessage(message);
			}
		}

		@Override
		public void openMenu(AbstractContainerMenu menu, Component title) {
			MenuScreens.create(menu.getType(), client, menu.containerId, title);
		}

		@Override
		public void syncMenu(AbstractContainerMenu menu) {
			if (client.player == null || client.player.containerMenu == null || client.player.containerMenu.containerId != menu.containerId) {
				return;
			}
			AbstractContainerMenu copy = client.player.containerMenu;
			for (int i = 0; i < menu.slots.size() && i < copy.slots.size(); i++) {
				if (!ItemStack.matches(copy.slots.get(i).getItem(), menu.slots.get(i).getItem())) {
					copy.slots.get(i).set(menu.slots.get(i).getItem().copy());
				}
			}
			List<ContainerData> from = menu.getDataSlots();
			List<ContainerData> to = copy.getDataSlots();
			for (int i = 0; i < from.size() && i < to.size(); i++) {
				for (int j = 0; j < from.get(i).getCount(); j++) {
					to.get(i).set(j, from.get(i).get(j));
				}
			}
		}

		@Override
		public void closeMenu() {
			if (client.player != null) {
				client.player.containerMenu = null;
			}
			client.setScreen(null);
		}

		@Override
		public void particles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
			if (client.level == null || !client.level.dimension().equals(player.level().dimension())) {
				return;
			}
			if (count == 0) {
				client.level.addParticle(options, x, y, z, dx * speed, dy * speed, dz * speed);
			}
			for (int i = 0; i < count; i++) {
				client.level.addParticle(options, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
						random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
			}
		}
	}

	/** A payload that arrived on the client: its work runs with the client's tasks. */
	private final class ClientContext implements PayloadContext {
		@Override
		public void execute(Runnable runnable) {
			client.execute(runnable);
		}

		@Override
		public ServerPlayer serverPlayer() {
			throw new IllegalStateException("A payload on the client has no server player");
		}
	}

	/** A payload that arrived on the server from this player: its work runs with the server's tasks. */
	private final class ServerContext implements PayloadContext {
		@Override
		public void execute(Runnable runnable) {
			server.execute(runnable);
		}

		@Override
		public ServerPlayer serverPlayer() {
			return player;
		}
	}

	/** The client's side of a client command: feedback goes to the player's chat. */
	private final class ClientSource implements FabricClientCommandSource {
		@Override
		public void sendFeedback(Component message) {
			output.add("[Chat] " + message.getString());
			client.gui.getChat().addMessage(message);
		}

		@Override
		public void sendError(Component message) {
			output.add("[Error] " + message.getString());
			client.gui.getChat().addMessage(message);
		}

		@Override
		public Minecraft getClient() {
			return client;
		}

		@Override
		public LocalPlayer getPlayer() {
			return client.player;
		}
	}
}
