// Stand-in for Minecraft's Clearable (the game is not served by any registry): something that can be
// emptied.
package net.minecraft.world;

public interface Clearable {
	void clearContent();
}
