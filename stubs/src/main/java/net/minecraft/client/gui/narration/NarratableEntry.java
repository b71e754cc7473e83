// Stand-in for Minecraft's NarratableEntry (the game is not served by any registry): something the
// narrator can read out.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
	default void updateNarration(NarrationElementOutput output) {
	}
}
