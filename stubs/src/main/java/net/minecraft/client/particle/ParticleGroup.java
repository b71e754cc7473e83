// Stand-in for Minecraft's ParticleGroup (the game is not served by any registry): the live particles of
// one render type, ticked together and extracted together for drawing.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public abstract class ParticleGroup<P extends Particle> {
	protected final ParticleEngine engine;
	protected final Queue<P> particles = new ArrayDeque<>();

	protected ParticleGroup(ParticleEngine engine) {
		this.engine = engine;
	}

	@SuppressWarnings("unchecked")
	public void add(Particle particle) {
		particles.add((P) particle);
	}

	/** Ticks each particle and drops those that were removed. */
	public void tickParticles() {
		for (P particle : particles) {
			particle.tick();
		}
		particles.removeIf(particle -> !particle.isAlive());
	}

	public boolean isEmpty() {
		return particles.isEmpty();
	}

	public Queue<P> getAll() {
		return particles;
	}

	public abstract ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick);
}
