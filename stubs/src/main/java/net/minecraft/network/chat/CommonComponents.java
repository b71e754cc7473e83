// Stand-in for Minecraft's CommonComponents (the game is not served by any registry): components
// shared by many screens.
package net.minecraft.network.chat;

public final class CommonComponents {
	public static final Component EMPTY = Component.empty();

	private CommonComponents() {
	}
}
