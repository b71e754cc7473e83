package snownee.spacefold.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.util.Mth;

/**
 * A client particle rendered as a wireframe cube that "breathes" (sin pulse)
 * and fades out over the last few ticks of its lifetime. Mirrors
 * {@link BeamParticle}: it ticks its own {@link #age}.
 */
public class CubeParticle extends Particle {
    public static final ParticleRenderType RENDER_TYPE = new ParticleRenderType("spacefold:cube");

    private static final float BASE_HALF_SIZE = 0.55f;
    private static final float BREATH_AMPLITUDE = 0.15f;
    private static final float BREATH_SPEED = 0.25f;
    private static final float BASE_ALPHA = 0.6f;
    private static final int FADE_TICKS = 15;

    private final int color;

    /**
     * Lifetime is at least one tick, the same rule as in BeamParticle.
     */
    public CubeParticle(ClientLevel level, double x, double y, double z, int color, int life) {
        super(level, x, y, z);
        this.color = color;
        this.lifetime = Math.max(1, life);
        this.hasPhysics = false;
        this.gravity = 0f;
        this.friction = 1f;
    }

    @Override
    public void tick() {
        // Overriding tick skips the base particle's motion and physics. The particle only ages.
        this.age++;
        if (this.age >= this.lifetime) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getGroup() {
        return RENDER_TYPE;
    }

    public void extract(CubeParticleRenderState state, float partialTickTime) {
        float t = this.age + partialTickTime;
        // The half-size swings between 0.55 × 0.85 ≈ 0.47 and 0.55 × 1.15 ≈ 0.63. One pulse lasts
        // 2π / 0.25 ≈ 25 ticks.
        float half = BASE_HALF_SIZE * (1f + BREATH_AMPLITUDE * Mth.sin(t * BREATH_SPEED));
        // Fade out over the final FADE_TICKS of the lifetime.
        float fade = Mth.clamp((this.lifetime - t) / FADE_TICKS, 0f, 1f);
        state.add(Mth.lerp(partialTickTime, this.xo, this.x),
                Mth.lerp(partialTickTime, this.yo, this.y),
                Mth.lerp(partialTickTime, this.zo, this.z),
                half, this.color, BASE_ALPHA * fade);
    }

    /**
     * These expose the centre, which CubeParticleGroup uses for culling.
     */
    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }
}
