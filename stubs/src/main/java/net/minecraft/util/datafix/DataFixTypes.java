// Stand-in for Minecraft's DataFixTypes (the game is not served by any registry): which data upgrader a
// saved file would go through; nothing is upgraded here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
	LEVEL, SAVED_DATA
}
