// Stand-in for Fabric Transfer's FluidVariant (Fabric API is not served by any registry): a fluid kind as
// a value key, compared by fluid.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidVariant {
	public static final Codec<FluidVariant> CODEC = RecordCodecBuilder.create(i -> i.group(
			BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(FluidVariant::getFluid)
	).apply(i, FluidVariant::of));
	public static final StreamCodec<RegistryFriendlyByteBuf, FluidVariant> PACKET_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

	private final Fluid fluid;

	private FluidVariant(Fluid fluid) {
		this.fluid = fluid;
	}

	public static FluidVariant of(Fluid fluid) {
		// Any fluid is accepted and no component data is kept, so variants compare by fluid alone,
		// unlike Fabric's FluidVariant, which rejects flowing fluids and also carries data
		// components.
		return new FluidVariant(fluid);
	}

	public static FluidVariant blank() {
		return of(Fluids.EMPTY);
	}

	public boolean isBlank() {
		return fluid == Fluids.EMPTY;
	}

	public Fluid getFluid() {
		return fluid;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FluidVariant other && fluid == other.fluid;
	}

	@Override
	public int hashCode() {
		return fluid.hashCode();
	}

	@Override
	public String toString() {
		return "FluidVariant[" + fluid + "]";
	}
}
