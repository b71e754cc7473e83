// Stand-in for Minecraft's ParticleRenderType (the game is not served by any registry): the group a
// particle is kept and drawn in.
package net.minecraft.client.particle;

public record ParticleRenderType(String name) {
}
