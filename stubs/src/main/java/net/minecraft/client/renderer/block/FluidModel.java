// Stand-in for Minecraft's FluidModel (the game is not served by any registry): the textures a fluid is
// drawn with.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;

public record FluidModel(Material stillMaterial, Material flowingMaterial) {
}
