// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod and the stand-in use.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only these three particle ids exist in this stub.
 */
public final class ParticleTypes {
	public static final SimpleParticleType END_ROD = register("end_rod");
	public static final SimpleParticleType FALLING_WATER = register("falling_water");
	public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal");

	private ParticleTypes() {
	}

	private static SimpleParticleType register(String name) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
	}
}
