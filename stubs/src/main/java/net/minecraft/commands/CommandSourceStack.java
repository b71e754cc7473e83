// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console), with a
// permission level; failures go back to that source.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final @Nullable ServerPlayer player;
	private final int permissionLevel;
	private final Consumer<Component> output;

	public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel, Consumer<Component> output) {
		this.server = server;
		this.player = player;
		this.permissionLevel = permissionLevel;
		this.output = output;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public @Nullable ServerPlayer getPlayer() {
		return player;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return player;
	}

	public int permissionLevel() {
		return permissionLevel;
	}

	/**
	 * This stub sends every success to the output, with no silent source and no broadcast to
	 * operators; Minecraft's own version takes a message supplier and a broadcast flag.
	 */
	public void sendSuccess(Component message) {
		output.accept(message);
	}

	/** Failures are shown in red. */
	public void sendFailure(Component message) {
		output.accept(message.copy().withStyle(net.minecraft.ChatFormatting.RED));
	}
}
