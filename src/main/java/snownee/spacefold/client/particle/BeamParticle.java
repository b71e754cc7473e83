/*
 * Client particle that animates a beam segment sliding from one fixed point toward another over
 * its lifetime. tick only advances age and removes the particle at lifetime. Each frame,
 * BeamParticleGroup culls with aabb and calls extract, which computes tail, head and a fading
 * alpha and appends them to a BeamParticleRenderState.
 */
package snownee.spacefold.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BeamParticle extends Particle {
    public static final ParticleRenderType RENDER_TYPE = new ParticleRenderType("spacefold:beam");

    public static final int COLOR = 0xFF_FF_FF;
    private static final float BASE_ALPHA = 0.5f;
    private static final float FADE_FRACTION = 0.2f;
    private static final float TRAIL_LENGTH_FRACTION = 0.4f;

    private final Vec3 from;
    private final Vec3 to;

    public BeamParticle(ClientLevel level, Vec3 from, Vec3 to, int life) {
        super(level, from.x, from.y, from.z);
        this.from = from;
        this.to = to;
        // Lifetime is at least 1, so the division by lifetime in extract never divides by zero.
        this.lifetime = Math.max(1, life);
        this.hasPhysics = false;
        this.gravity = 0f;
        this.friction = 1f;
    }

    @Override
    public void tick() {
        this.age++;
        if (this.age >= this.lifetime) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getGroup() {
        return RENDER_TYPE;
    }

    public AABB aabb() {
        return new AABB(from, to).inflate(0.5D);
    }

    public void extract(BeamParticleRenderState state, float partialTickTime) {
        float life = Mth.clamp((age + partialTickTime) / lifetime, 0f, 1f);
        float alpha = BASE_ALPHA * fadeAlpha(life);

        Vec3 delta = to.subtract(from);
        float total = (float) delta.length();

        // A near-zero span gives a zero direction instead of dividing by a tiny length, so tail
        // and head both stay at from.
        Vec3 dir = total < 1.0E-4D ? Vec3.ZERO : delta.scale(1.0D / total);

        // The tail accelerates along the span on a cubic ease while the trail length rises and
        // falls with a sine. At life 0.5 the tail sits at 12.5% of the span and the length is
        // about 37%. At life 1 the clamp makes head equal tail.
        float tailDist = total * easeInCubic(life);
        float length = total * TRAIL_LENGTH_FRACTION * Mth.sin(Mth.PI * life * 0.75f);
        length = Mth.clamp(length, 0f, total - tailDist);

        Vec3 tail = from.add(dir.scale(tailDist));
        Vec3 head = from.add(dir.scale(tailDist + length));

        state.animationTime = level.getGameTime() + partialTickTime;
        state.add(tail, head, COLOR, alpha);
    }

    private static float easeInCubic(float x) {
        return x * x * x;
    }

    private static float fadeAlpha(float life) {
        final float fadeIn = Mth.clamp(life / FADE_FRACTION, 0f, 1f);
        // The 0.8 floor means fade-out never drops the eased factor below about 0.9. Fade-in still
        // starts from 0 over the first 20% of life, shaped by the smoothstep below.
        final float fadeOut = Mth.clamp((1f - life) / FADE_FRACTION, 0.8f, 1f);
        final float t = Math.min(fadeIn, fadeOut);
        return t * t * (3f - 2f * t);
    }
}
