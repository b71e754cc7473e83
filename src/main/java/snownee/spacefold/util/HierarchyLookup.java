/*
 * Maps classes that are baseClass or one of its subtypes to lists of registered objects. get
 * returns the objects registered for a class and for each of its superclasses, with ancestors
 * first, and keeps the answer in a cache until the next register call.
 */
package snownee.spacefold.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HierarchyLookup<T> implements IHierarchyLookup<T> {

	private final Class<?> baseClass;
	private final Map<Class<?>, List<T>> objects = new HashMap<>();
	private final Map<Class<?>, List<T>> cache = new HashMap<>();

	public HierarchyLookup(Class<?> baseClass) {
		this.baseClass = baseClass;
	}

	@Override
	public void register(Class<?> clazz, T object) {
		if (!isClassAcceptable(clazz)) {
			throw new IllegalArgumentException(String.format("Class %s is not acceptable", clazz));
		}
		this.objects.computeIfAbsent(clazz, $ -> new ArrayList<>()).add(object);
		invalidate();
	}

	@Override
	public boolean isClassAcceptable(Class<?> clazz) {
		return baseClass.isAssignableFrom(clazz);
	}

	@Override
	public List<T> get(Class<?> clazz) {
		// Cached lists are immutable copies, and each register call clears the whole cache.
		return cache.computeIfAbsent(clazz, this::collect);
	}

	private List<T> collect(Class<?> clazz) {
		List<T> list = new ArrayList<>();
		collectHierarchy(clazz, list);
		return List.copyOf(list);
	}

	private void collectHierarchy(Class<?> clazz, List<T> list) {
		// The walk climbs to the root first, so ancestors' objects come first. With A as base and
		// C extends B extends A, the result is A's objects, then B's, then C's. When baseClass is
		// an interface, the walk runs up to Object.
		if (clazz != this.baseClass && clazz != Object.class) {
			collectHierarchy(clazz.getSuperclass(), list);
		}
		this.objects.getOrDefault(clazz, List.of()).forEach(list::add);
	}

	@Override
	public void invalidate() {
		this.cache.clear();
	}

}
