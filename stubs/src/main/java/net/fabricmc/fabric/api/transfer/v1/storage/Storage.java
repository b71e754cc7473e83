// Stand-in for Fabric Transfer's Storage: something resources are inserted into and extracted from within a transaction.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.Iterator;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> extends Iterable<StorageView<T>> {
	default boolean supportsInsertion() {
		return true;
	}

	/** Returns how much of the resource was inserted, at most maxAmount. */
	long insert(T resource, long maxAmount, TransactionContext transaction);

	default boolean supportsExtraction() {
		return true;
	}

	/** Returns how much of the resource was extracted, at most maxAmount. */
	long extract(T resource, long maxAmount, TransactionContext transaction);

	@Override
	Iterator<StorageView<T>> iterator();
}
