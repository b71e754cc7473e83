// Stand-in for Athena's AthenaModelFactory (Athena is not served by any registry), written from the mod's
// call sites: reads a model's JSON once and makes the model on each call of the supplier.
package earth.terrarium.athena.api.client.models;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

@FunctionalInterface
public interface AthenaModelFactory {
	Supplier<AthenaBlockModel> create(JsonObject json);
}
