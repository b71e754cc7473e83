/*
 * Gathers the group's beam particles into one reused BeamParticleRenderState each frame. The state
 * is cleared, then each particle whose inflated endpoint box is in the frustum appends its beam.
 * Callers must consume the returned state before the next extraction refills it.
 */
package snownee.spacefold.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public class BeamParticleGroup extends ParticleGroup<BeamParticle> {
    private final BeamParticleRenderState renderState = new BeamParticleRenderState();

    public BeamParticleGroup(ParticleEngine particleEngine) {
        super(particleEngine);
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTickTime) {
        renderState.clear();
        for (BeamParticle particle : particles) {
            if (frustum.isVisible(particle.aabb())) {
                particle.extract(renderState, partialTickTime);
            }
        }
        return renderState;
    }
}
