// Stand-in for Minecraft's ContextMap: typed context values.
package net.minecraft.util.context;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class ContextMap {
	public static final ContextMap EMPTY = new ContextMap(Map.of());

	private final Map<ContextKey<?>, Object> values;

	/**
	 * This constructor is public here, unlike the game's, which builds maps through a Builder.
	 */
	public ContextMap(Map<ContextKey<?>, Object> values) {
		this.values = new HashMap<>(values);
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T getOptional(ContextKey<T> key) {
		return (T) values.get(key);
	}
}
