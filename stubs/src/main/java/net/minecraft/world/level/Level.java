// Stand-in for Minecraft's Level (the game is not served by any registry): one world of blocks and
// entities.
package net.minecraft.world.level;

public abstract class Level {
}
