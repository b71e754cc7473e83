// Stand-in for Fabric API's FluidVariantRendering (Fabric API is not served by any registry): how a
// fluid is tinted when drawn; no fluid has a render handler here, so every tint is white.
package net.fabricmc.fabric.api.transfer.v1.client.fluid;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;

public final class FluidVariantRendering {
	private FluidVariantRendering() {
	}

	public static int getColor(FluidVariant variant) {
		return 0xFFFFFFFF;
	}
}
