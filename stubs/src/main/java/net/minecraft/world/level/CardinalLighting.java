// Stand-in for Minecraft's CardinalLighting (the game is not served by any registry): how bright each
// face direction of a block is shaded.
package net.minecraft.world.level;

public record CardinalLighting(float down, float up, float north, float south, float west, float east) {
}
