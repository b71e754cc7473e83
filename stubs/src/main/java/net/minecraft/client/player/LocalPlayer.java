// Stand-in for Minecraft's LocalPlayer: the client's player, whose game mode and inventory the game
// copies from the server; closing a menu goes to the server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
	private final Runnable closeOnServer;
	private GameType gameMode = GameType.SURVIVAL;

	public LocalPlayer(ClientLevel level, String name, Runnable closeOnServer) {
		super(level, name);
		this.closeOnServer = closeOnServer;
	}

	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
		gameMode.updatePlayerAbilities(getAbilities());
	}

	@Override
	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	/** Closes the menu here and on the server, and its screen. */
	@Override
	public void closeContainer() {
		closeOnServer.run();
		super.closeContainer();
		Minecraft.getInstance().setScreen(null);
	}
}
