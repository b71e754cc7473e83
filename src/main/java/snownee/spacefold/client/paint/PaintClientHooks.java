package snownee.spacefold.client.paint;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/**
 * Called on the client only: by PaintAtlas when its cells change, and by repeaters when their paints
 * change.
 */
public final class PaintClientHooks {
    private PaintClientHooks() {
    }

    /** Every section is re-meshed, as after an atlas cell was evicted. */
    public static void markAllDirty() {
        Minecraft.getInstance().levelRenderer.allChanged();
    }

    public static void markSectionDirty(int sectionX, int sectionY, int sectionZ) {
        Minecraft.getInstance().levelRenderer.setSectionDirty(sectionX, sectionY, sectionZ);
    }

    /** The section holding the block is re-meshed; the block's own faces are all in it. */
    public static void markDirty(BlockPos pos) {
        markSectionDirty(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()));
    }
}
