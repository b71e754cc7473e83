package snownee.spacefold.util;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Maps classes to objects registered for them or their ancestors.
 */
public interface IHierarchyLookup<T> {

	void register(Class<?> clazz, T object);

	boolean isClassAcceptable(Class<?> clazz);

	/**
	 * Returns a list of registered objects for the given class.
	 *
	 * @param clazz the class to look up
	 * @return a list of registered objects
	 */
	List<T> get(Class<?> clazz);

	/**
	 * A null object yields an empty list. Otherwise its runtime class is looked up.
	 */
	default List<T> get(@Nullable Object object) {
		return object == null ? List.of() : get(object.getClass());
	}

	void invalidate();

}
