/*
 * Particle type for beam options that returns the codecs defined on BeamParticleOptions, so the
 * data and network formats are defined in one place.
 */
package snownee.spacefold.particle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class BeamParticleType extends ParticleType<BeamParticleOptions> {
    public BeamParticleType() {
        // Passing false leaves this particle under the client's normal particle limiting.
        super(false);
    }

    @Override
    public MapCodec<BeamParticleOptions> codec() {
        return BeamParticleOptions.CODEC;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, BeamParticleOptions> streamCodec() {
        return BeamParticleOptions.STREAM_CODEC;
    }
}
