// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
	public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
	public static final SoundEvent AMETHYST_CLUSTER_PLACE = sound("block.amethyst_cluster.place");
	public static final SoundEvent ENDERMAN_TELEPORT = sound("entity.enderman.teleport");
	public static final SoundEvent END_PORTAL_FRAME_FILL = sound("block.end_portal_frame.fill");
	public static final SoundEvent PAINTING_PLACE = sound("entity.painting.place");
	public static final SoundEvent SPONGE_ABSORB = sound("block.sponge.absorb");

	private SoundEvents() {
	}

	/**
	 * This only builds the record, while Minecraft's SoundEvents also registers each sound in the
	 * sound event registry.
	 */
	private static SoundEvent sound(String name) {
		return new SoundEvent(Identifier.withDefaultNamespace(name));
	}
}
