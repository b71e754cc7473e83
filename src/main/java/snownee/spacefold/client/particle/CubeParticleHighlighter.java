package snownee.spacefold.client.particle;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import snownee.spacefold.particle.CubeParticleOptions;

/**
 * Used by SHighlightBlocksPacket: each position gets one cube, centred on the block, with the packet's
 * colour and life. Without a client level nothing is shown.
 */
public final class CubeParticleHighlighter {
    private CubeParticleHighlighter() {
    }

    public static void highlight(List<BlockPos> positions, int color, int life) {
        var level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        var options = new CubeParticleOptions(color, life);
        for (BlockPos pos : positions) {
            level.addParticle(options, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 0, 0, 0);
        }
    }
}
