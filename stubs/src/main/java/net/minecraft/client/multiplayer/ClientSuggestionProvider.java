// Stand-in for Minecraft's ClientSuggestionProvider (the game is not served by any registry), with the
// client command source Fabric adds to it: replies to the player's client commands go to the chat.
package net.minecraft.client.multiplayer;

import java.util.Objects;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class ClientSuggestionProvider implements FabricClientCommandSource {
	private final Minecraft minecraft;

	public ClientSuggestionProvider(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	@Override
	public void sendFeedback(Component message) {
		minecraft.gui.getChat().addMessage(message);
	}

	@Override
	public void sendError(Component message) {
		minecraft.gui.getChat().addMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
	}

	@Override
	public Minecraft getClient() {
		return minecraft;
	}

	@Override
	public LocalPlayer getPlayer() {
		return Objects.requireNonNull(minecraft.player);
	}
}
