// Stand-in for Fabric API's ParticleGroupRegistry (Fabric API is not served by any registry): which
// particle group holds and draws the particles of each render type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;

import org.jspecify.annotations.Nullable;

public final class ParticleGroupRegistry {
	private static final Map<ParticleRenderType, Function<ParticleEngine, ? extends ParticleGroup<?>>> FACTORIES = new HashMap<>();

	private ParticleGroupRegistry() {
	}

	public static void register(ParticleRenderType renderType, Function<ParticleEngine, ? extends ParticleGroup<?>> factory) {
		if (FACTORIES.putIfAbsent(renderType, factory) != null) {
			throw new IllegalArgumentException("Particle group for " + renderType + " is already registered");
		}
	}

	/** The group factory for the render type, for the particle engine. */
	public static @Nullable Function<ParticleEngine, ? extends ParticleGroup<?>> get(ParticleRenderType renderType) {
		return FACTORIES.get(renderType);
	}
}
