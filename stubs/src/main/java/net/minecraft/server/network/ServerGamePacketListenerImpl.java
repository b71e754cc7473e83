// Stand-in for Minecraft's ServerGamePacketListenerImpl (the game is not served by any registry): what
// the server sends one player. This base keeps the messages; the client side of the stand-in
// overrides it to receive packets, menus and messages.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	public final List<Component> chat = new ArrayList<>();
	public final List<CustomPacketPayload> sent = new ArrayList<>();
	public final List<Component> overlay = new ArrayList<>();

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	public void send(CustomPacketPayload payload) {
		sent.add(payload);
	}

	public void systemMessage(Component message, boolean overlay) {
		(overlay ? this.overlay : chat).add(message);
	}

	public void openMenu(AbstractContainerMenu menu, Component title) {
	}

	public void syncMenu(AbstractContainerMenu menu) {
	}

	public void closeMenu() {
	}

	/** A button of the open menu, pressed on the client; spectators' presses are ignored. */
	public void handleContainerButtonClick(int containerId, int buttonId) {
		if (player.isSpectator() || player.containerMenu == null || player.containerMenu.containerId != containerId) {
			return;
		}
		// A button may close the menu (the game then falls back to the inventory menu).
		if (player.containerMenu.clickMenuButton(player, buttonId) && player.containerMenu != null) {
			player.containerMenu.broadcastChanges();
		}
	}

	public void particles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
	}
}
