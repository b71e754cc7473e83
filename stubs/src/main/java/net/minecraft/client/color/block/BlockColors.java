// Stand-in for Minecraft's BlockColors (the game is not served by any registry): per-block tints; no
// block is tinted in the stand-in.
package net.minecraft.client.color.block;

public class BlockColors {
}
