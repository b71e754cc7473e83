// Stand-in for Minecraft's Unit (the game is not served by any registry): a value that carries nothing.
package net.minecraft.util;

public enum Unit {
	INSTANCE
}
