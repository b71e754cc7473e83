// Stand-in for Fabric API's FabricClientCommandSource (Fabric API is not served by any registry): who
// runs a client command, and where its replies go.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
	/** Shown in the player's chat. */
	void sendFeedback(Component message);

	/** Shown in the player's chat, in red. */
	void sendError(Component message);

	Minecraft getClient();

	LocalPlayer getPlayer();
}
