// Stand-in for Minecraft's NarratedElementType (the game is not served by any registry): the kind of a
// narrated part.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
	TITLE,
	POSITION,
	HINT,
	USAGE
}
