// Stand-in for Minecraft's ParticleEngine (the game is not served by any registry): makes particles with
// the provider registered for their type, keeps them in the group registered for their render type,
// ticks them and extracts their groups for drawing.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jspecify.annotations.Nullable;

public class ParticleEngine {
	private final Map<ParticleRenderType, ParticleGroup<?>> groups = new LinkedHashMap<>();

	/** Makes a particle in the client's level, or returns null when its type has no provider or its provider makes none. */
	public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			return null;
		}
		Particle particle = makeParticle(options, level, x, y, z, xd, yd, zd);
		if (particle != null) {
			add(particle);
		}
		return particle;
	}

	@SuppressWarnings("unchecked")
	private <T extends ParticleOptions> @Nullable Particle makeParticle(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
		ParticleProvider<T> provider = ParticleProviderRegistry.getInstance().get((ParticleType<T>) options.getType());
		return provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
	}

	/** Adds the particle to its render type's group; a render type without a registered group is not drawn, so the particle is dropped. */
	public void add(Particle particle) {
		ParticleGroup<?> group = groups.get(particle.getGroup());
		if (group == null) {
			Function<ParticleEngine, ? extends ParticleGroup<?>> factory = ParticleGroupRegistry.get(particle.getGroup());
			if (factory == null) {
				return;
			}
			group = factory.apply(this);
			groups.put(particle.getGroup(), group);
		}
		group.add(particle);
	}

	public void tick() {
		for (ParticleGroup<?> group : groups.values()) {
			group.tickParticles();
		}
	}

	/** The live particles of every group. */
	public List<Particle> particles() {
		List<Particle> all = new ArrayList<>();
		groups.values().forEach(group -> all.addAll(group.getAll()));
		return all;
	}

	public Map<ParticleRenderType, ParticleGroup<?>> groups() {
		return groups;
	}

	/** The render state of each group that has particles. */
	public List<ParticleGroupRenderState> extract(Frustum frustum, Camera camera, float partialTick) {
		List<ParticleGroupRenderState> states = new ArrayList<>();
		for (ParticleGroup<?> group : groups.values()) {
			if (!group.isEmpty()) {
				states.add(group.extractRenderState(frustum, camera, partialTick));
			}
		}
		return states;
	}

	public void clearParticles() {
		groups.clear();
	}
}
