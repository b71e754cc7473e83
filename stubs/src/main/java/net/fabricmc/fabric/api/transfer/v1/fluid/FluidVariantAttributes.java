// Stand-in for Fabric Transfer's FluidVariantAttributes: the display name of a fluid, from its registry id.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class FluidVariantAttributes {
	private FluidVariantAttributes() {
	}

	public static Component getName(FluidVariant variant) {
		Identifier id = BuiltInRegistries.FLUID.getKey(variant.getFluid());
		return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
	}
}
