// Stand-in for Minecraft's LevelRenderer (the game is not served by any registry): the sections marked
// for re-meshing are kept for a reader; nothing is meshed.
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.SectionPos;

public class LevelRenderer {
	private final Set<Long> dirtySections = new LinkedHashSet<>();
	private int allChangedCount;

	public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
		dirtySections.add(SectionPos.asLong(sectionX, sectionY, sectionZ));
	}

	public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
		for (int x = sectionX - 1; x <= sectionX + 1; x++) {
			for (int y = sectionY - 1; y <= sectionY + 1; y++) {
				for (int z = sectionZ - 1; z <= sectionZ + 1; z++) {
					setSectionDirty(x, y, z);
				}
			}
		}
	}

	/** Every section is re-meshed. */
	public void allChanged() {
		allChangedCount++;
	}

	/** Sections marked dirty (as SectionPos longs); a reader may clear it. */
	public Set<Long> dirtySections() {
		return dirtySections;
	}

	public int allChangedCount() {
		return allChangedCount;
	}
}
