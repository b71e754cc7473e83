// Stand-in for Minecraft's Gui (the game is not served by any registry): the in-game HUD: the chat, the
// overlay message above the hotbar, and the HUD layers drawn each frame.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class Gui {
	private final ChatComponent chat = new ChatComponent();
	private @Nullable Component overlayMessage;

	public ChatComponent getChat() {
		return chat;
	}

	public void setOverlayMessage(Component message, boolean animate) {
		this.overlayMessage = message;
	}

	public @Nullable Component getOverlayMessage() {
		return overlayMessage;
	}

	/** Draws every HUD layer in order. */
	public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		for (HudElement element : HudElementRegistry.elements()) {
			element.extractRenderState(graphics, deltaTracker);
		}
	}
}
