// Stand-in for Minecraft's ServerPlayer: the server's side of a connected player, with its game mode,
// menus and messages.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
	public final MinecraftServer server;
	public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
	private final RandomSource random = RandomSource.create();
	private GameType gameMode = GameType.SURVIVAL;
	private int containerCounter;

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
		super(level, name);
		this.server = server;
		gameMode.updatePlayerAbilities(getAbilities());
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) level;
	}

	public GameType gameMode() {
		return gameMode;
	}

	public boolean setGameMode(GameType mode) {
		if (mode == gameMode) {
			return false;
		}
		gameMode = mode;
		mode.updatePlayerAbilities(getAbilities());
		onUpdateAbilities();
		return true;
	}

	@Override
	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	public RandomSource getRandom() {
		return random;
	}

	@Override
	public void sendSystemMessage(Component message) {
		connection.systemMessage(message, false);
	}

	public void sendOverlayMessage(Component message) {
		connection.systemMessage(message, true);
	}

	@Override
	public OptionalInt openMenu(@Nullable MenuProvider provider) {
		if (provider == null) {
			return OptionalInt.empty();
		}
		if (containerMenu != null) {
			closeContainer();
		}
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) {
			return OptionalInt.empty();
		}
		containerMenu = menu;
		menu.setSynchronizer(connection::syncMenu);
		connection.openMenu(menu, provider.getDisplayName());
		menu.broadcastChanges();
		return OptionalInt.of(containerCounter);
	}

	@Override
	public void closeContainer() {
		if (containerMenu != null) {
			containerMenu.removed(this);
			containerMenu.setSynchronizer(null);
			containerMenu = null;
			connection.closeMenu();
		}
	}

	/** Drops the stack in front of the player as an item entity. */
	public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
		if (stack.isEmpty()) {
			return null;
		}
		// throwRandomly is ignored, and the item entity gets no motion or pickup delay, unlike
		// Minecraft, where a dropped item is thrown forward, or in a random direction when
		// throwRandomly is true.
		ItemEntity entity = new ItemEntity(level, getX(), getEyePosition().y - 0.3, getZ(), stack);
		level.addFreshEntity(entity);
		return entity;
	}

	@Override
	public @Nullable Entity teleport(TeleportTransition transition) {
		Level origin = level;
		Entity result = super.teleport(transition);
		if (origin != level) {
			ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, (ServerLevel) origin, level());
		}
		return result;
	}

	/** An open menu that is no longer valid closes; otherwise it is synced to the client. */
	@Override
	public void tick() {
		super.tick();
		if (containerMenu != null) {
			if (!containerMenu.stillValid(this)) {
				closeContainer();
			} else {
				containerMenu.broadcastChanges();
			}
		}
	}
}
