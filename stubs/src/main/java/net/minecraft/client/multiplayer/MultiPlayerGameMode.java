// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests to the server on the player's
// behalf.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
	private final ButtonClicks buttonClicks;

	public MultiPlayerGameMode(ButtonClicks buttonClicks) {
		this.buttonClicks = buttonClicks;
	}

	/** Presses a button of the open menu, on the server. */
	public void handleInventoryButtonClick(int containerId, int buttonId) {
		buttonClicks.click(containerId, buttonId);
	}

	@FunctionalInterface
	public interface ButtonClicks {
		void click(int containerId, int buttonId);
	}
}
