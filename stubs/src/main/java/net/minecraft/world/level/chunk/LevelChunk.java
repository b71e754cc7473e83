// Stand-in for Minecraft's LevelChunk: a loaded chunk. Every chunk is loaded here, so it only names
// its position.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record LevelChunk(Level level, ChunkPos pos) {
	public ChunkPos getPos() {
		return pos;
	}
}
