// Stand-in for Fabric Transfer's ItemStorage: the lookup of item storages by block and side.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class ItemStorage {
	@SuppressWarnings("unchecked")
	public static final BlockApiLookup<Storage<ItemVariant>, @Nullable Direction> SIDED =
			BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), (Class<Storage<ItemVariant>>) (Class<?>) Storage.class, Direction.class);

	private ItemStorage() {
	}
}
