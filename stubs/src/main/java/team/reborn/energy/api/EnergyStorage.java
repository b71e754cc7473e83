// Stand-in for Team Reborn Energy's EnergyStorage (not served by any registry): an energy buffer used within Fabric transactions.
package team.reborn.energy.api;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public interface EnergyStorage {
	BlockApiLookup<EnergyStorage, @Nullable Direction> SIDED =
			BlockApiLookup.get(Identifier.fromNamespaceAndPath("teamreborn", "sided_energy"), EnergyStorage.class, Direction.class);

	default boolean supportsInsertion() {
		return true;
	}

	/** Returns how much energy was inserted, at most maxAmount. */
	long insert(long maxAmount, TransactionContext transaction);

	default boolean supportsExtraction() {
		return true;
	}

	/** Returns how much energy was extracted, at most maxAmount. */
	long extract(long maxAmount, TransactionContext transaction);

	long getAmount();

	long getCapacity();
}
