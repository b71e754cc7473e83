/*
 * Pairs two HierarchyLookups over two separate base classes. register routes a class to the first
 * lookup if that lookup accepts it, and otherwise to the second. get prefers the first lookup's
 * matches. getMerged joins both lookups' matches for a pair of objects and caches the result per
 * pair of runtime classes.
 */
package snownee.spacefold.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairHierarchyLookup<T> implements IHierarchyLookup<T> {

	private final Map<Key, List<T>> cache = new HashMap<>();

	public final HierarchyLookup<T> first;
	public final HierarchyLookup<T> second;

	public PairHierarchyLookup(Class<?> firstClass, Class<?> secondClass) {
		this.first = new HierarchyLookup<>(firstClass);
		this.second = new HierarchyLookup<>(secondClass);
	}

	@Override
	public void register(Class<?> clazz, T object) {
		// A class accepted by both lookups is registered only in the first.
		if (this.first.isClassAcceptable(clazz)) {
			this.first.register(clazz, object);
		} else if (this.second.isClassAcceptable(clazz)) {
			this.second.register(clazz, object);
		} else {
			throw new IllegalArgumentException(String.format("Class %s is not acceptable", clazz));
		}

		invalidate();
	}

	@Override
	public boolean isClassAcceptable(Class<?> clazz) {
		return this.first.isClassAcceptable(clazz) || this.second.isClassAcceptable(clazz);
	}

	@Override
	public List<T> get(Class<?> clazz) {
		var list = this.first.get(clazz);

		// Falls back to the second lookup only when the first finds nothing; the two results are
		// never combined here.
		if (list.isEmpty()) {
			list = this.second.get(clazz);
		}

		return list;
	}

	public List<T> getMerged(Object first, Object second) {
		// Both arguments must be non-null because their runtime classes form the cache key.
		// Results from the first lookup come first: [a] and [b, c] give [a, b, c].
		return this.cache.computeIfAbsent(new Key(first.getClass(), second.getClass()), $ -> {
			var firsts = this.first.get(first);
			var seconds = this.second.get(second);

			if (firsts.isEmpty()) {
				return seconds;
			}

			if (seconds.isEmpty()) {
				return firsts;
			}

			var list = new ArrayList<>(firsts);
			list.addAll(seconds);
			return List.copyOf(list);
		});
	}

	@Override
	public void invalidate() {
		this.first.invalidate();
		this.second.invalidate();
		// Along with both inner caches, the merged-pair cache is cleared, since its entries are
		// built from them.
		this.cache.clear();
	}

	private record Key(Class<?> first, Class<?> second) {
	}

}
