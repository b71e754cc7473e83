// Stand-in for Athena's FactoryManager (Athena is not served by any registry), written from the mod's call
// sites: the model factories by the id that a model JSON names.
package earth.terrarium.athena.api.client.models;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class FactoryManager {
	private static final Map<Identifier, AthenaModelFactory> FACTORIES = new HashMap<>();

	private FactoryManager() {
	}

	public static void register(Identifier id, AthenaModelFactory factory) {
		FACTORIES.put(id, factory);
	}

	public static @Nullable AthenaModelFactory get(Identifier id) {
		return FACTORIES.get(id);
	}
}
