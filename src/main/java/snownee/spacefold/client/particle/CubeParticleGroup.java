/*
 * Gathers visible cube particles into a reused CubeParticleRenderState each frame. Culling tests
 * only the particle's current center point, so a cube whose center lies just outside the frustum
 * is skipped even if some edges would show. Extraction itself interpolates the position with
 * partialTickTime.
 */
package snownee.spacefold.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

/**
 * Collects visible {@link CubeParticle}s for rendering. Mirrors
 * {@link BeamParticleGroup}, culling by particle position.
 */
public class CubeParticleGroup extends ParticleGroup<CubeParticle> {
    private final CubeParticleRenderState renderState = new CubeParticleRenderState();

    public CubeParticleGroup(ParticleEngine particleEngine) {
        super(particleEngine);
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTickTime) {
        // Clearing first drops the previous frame's entries; the same state instance is returned
        // on every call.
        renderState.clear();
        for (CubeParticle particle : particles) {
            if (frustum.pointInFrustum(particle.getX(), particle.getY(), particle.getZ())) {
                particle.extract(renderState, partialTickTime);
            }
        }
        return renderState;
    }
}
