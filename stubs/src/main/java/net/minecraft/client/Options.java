// Stand-in for Minecraft's Options (the game is not served by any registry): the player's settings the
// mod reads.
package net.minecraft.client;

public class Options {
	/** Black with the given opacity, as text backgrounds are drawn. */
	public int getBackgroundColor(float opacity) {
		return (int) (opacity * 255.0F) << 24;
	}
}
