// Stand-in for Minecraft's StateDefinition: every combination of a block's settings, one BlockState
// each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

public final class StateDefinition<O, S> {
	private final O owner;
	private final List<Property<?>> properties;
	private final List<S> states;

	private StateDefinition(O owner, List<Property<?>> properties, StateFactory<O, S> factory) {
		this.owner = owner;
		// Properties keep the order they were added in; Minecraft sorts them by name, which also
		// sets the order of the states.
		this.properties = List.copyOf(properties);
		List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
		combinations.add(new LinkedHashMap<>());
		for (Property<?> property : properties) {
			List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
			for (Map<Property<?>, Comparable<?>> values : combinations) {
				for (Comparable<?> value : property.getPossibleValues()) {
					Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
					copy.put(property, value);
					next.add(copy);
				}
			}
			combinations = next;
		}
		Map<Map<Property<?>, Comparable<?>>, S> byValues = new LinkedHashMap<>();
		for (Map<Property<?>, Comparable<?>> values : combinations) {
			byValues.put(values, factory.create(owner, values, byValues));
		}
		this.states = List.copyOf(byValues.values());
	}

	public O getOwner() {
		return owner;
	}

	public List<S> getPossibleStates() {
		return states;
	}

	public S any() {
		return states.getFirst();
	}

	public List<Property<?>> getProperties() {
		return properties;
	}

	public @Nullable Property<?> getProperty(String name) {
		return properties.stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
	}

	public interface StateFactory<O, S> {
		/** All states share the map of states by values, which is filled as they are made. */
		S create(O owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> allStates);
	}

	public static final class Builder<O, S> {
		private final O owner;
		private final List<Property<?>> properties = new ArrayList<>();

		public Builder(O owner) {
			this.owner = owner;
		}

		public Builder<O, S> add(Property<?>... added) {
			// Duplicate names and properties with fewer than two values are accepted here;
			// Minecraft's builder throws for both.
			properties.addAll(List.of(added));
			return this;
		}

		public StateDefinition<O, S> create(StateFactory<O, S> factory) {
			return new StateDefinition<>(owner, properties, factory);
		}
	}
}
