// Stand-in for Minecraft's ModelBaker (the game is not served by any registry): what models look up
// while they are baked.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.Material;

public interface ModelBaker {
	Material.Baked material(Material material);
}
