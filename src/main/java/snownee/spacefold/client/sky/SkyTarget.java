package snownee.spacefold.client.sky;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.Objects;

import net.minecraft.client.Minecraft;

/**
 * Picks the output textures for the sky passes.
 */
public final class SkyTarget {
    private SkyTarget() {
    }

    /**
     * The colour view sky quads must target: the active output override if one is installed,
     * otherwise the main render target.
     */
    public static GpuTextureView color(Minecraft minecraft) {
        return RenderSystem.outputColorTextureOverride != null
                ? RenderSystem.outputColorTextureOverride
                : Objects.requireNonNull(minecraft.getMainRenderTarget().getColorTextureView());
    }

    /**
     * Follows the same override rule as color. Throws if the main target has no depth view.
     */
    public static GpuTextureView depth(Minecraft minecraft) {
        return RenderSystem.outputDepthTextureOverride != null
                ? RenderSystem.outputDepthTextureOverride
                : Objects.requireNonNull(minecraft.getMainRenderTarget().getDepthTextureView());
    }
}
