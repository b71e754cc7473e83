// Stand-in for Minecraft's NBT tag (the game is not served by any registry): one value of the NBT tree.
package net.minecraft.nbt;

public interface Tag {
	/** A deep copy; immutable tags return themselves. */
	Tag copy();
}
