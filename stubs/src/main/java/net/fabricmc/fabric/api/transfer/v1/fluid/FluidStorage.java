// Stand-in for Fabric Transfer's FluidStorage: the lookup of fluid storages by block and side.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class FluidStorage {
	@SuppressWarnings("unchecked")
	public static final BlockApiLookup<Storage<FluidVariant>, @Nullable Direction> SIDED =
			BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_fluid_storage"), (Class<Storage<FluidVariant>>) (Class<?>) Storage.class, Direction.class);

	private FluidStorage() {
	}
}
