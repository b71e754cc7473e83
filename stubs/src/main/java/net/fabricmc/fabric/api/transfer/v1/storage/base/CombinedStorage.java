// Stand-in for Fabric Transfer's CombinedStorage: several storages seen as one, used in the order of the list.
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public class CombinedStorage<T, S extends Storage<T>> implements Storage<T> {
	public final List<S> parts;

	public CombinedStorage(List<S> parts) {
		this.parts = parts;
	}

	@Override
	public boolean supportsInsertion() {
		return parts.stream().anyMatch(Storage::supportsInsertion);
	}

	@Override
	public long insert(T resource, long maxAmount, TransactionContext transaction) {
		// Neither the resource nor maxAmount is checked, here or in extract, unlike Fabric's
		// CombinedStorage, which first throws for a blank resource or a negative amount.
		long amount = 0;
		for (S part : parts) {
			if (amount >= maxAmount) {
				break;
			}
			amount += part.insert(resource, maxAmount - amount, transaction);
		}
		return amount;
	}

	@Override
	public boolean supportsExtraction() {
		return parts.stream().anyMatch(Storage::supportsExtraction);
	}

	@Override
	public long extract(T resource, long maxAmount, TransactionContext transaction) {
		long amount = 0;
		for (S part : parts) {
			if (amount >= maxAmount) {
				break;
			}
			amount += part.extract(resource, maxAmount - amount, transaction);
		}
		return amount;
	}

	@Override
	public Iterator<StorageView<T>> iterator() {
		List<StorageView<T>> views = new ArrayList<>();
		for (S part : parts) {
			part.forEach(views::add);
		}
		return views.iterator();
	}
}
