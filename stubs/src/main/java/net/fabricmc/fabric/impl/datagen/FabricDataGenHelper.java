// Stand-in for Fabric API's data generation start: makes a data generator for each mod with a
// "fabric-datagen" entrypoint, lets the entrypoint add its providers, and runs them into one output folder.
// The mods must be loaded first (Game.start registers their objects).
package net.fabricmc.fabric.impl.datagen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class FabricDataGenHelper {
	public static final String ENTRYPOINT_KEY = "fabric-datagen";

	private FabricDataGenHelper() {
	}

	public static void run(Path outputDir) {
		for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints(ENTRYPOINT_KEY, DataGeneratorEntrypoint.class)) {
			FabricDataGenerator generator = new FabricDataGenerator(outputDir, modIdOf(entrypoint));
			entrypoint.onInitializeDataGenerator(generator);
			generator.run();
		}
	}

	/** The mod whose fabric.mod.json lists the entrypoint's class. */
	private static String modIdOf(DataGeneratorEntrypoint entrypoint) {
		String name = entrypoint.getClass().getName();
		for (FabricLoaderImpl.ModEntry mod : FabricLoaderImpl.INSTANCE.mods().values()) {
			JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
			if (entrypoints == null || !entrypoints.has(ENTRYPOINT_KEY)) {
				continue;
			}
			for (JsonElement entry : entrypoints.getAsJsonArray(ENTRYPOINT_KEY)) {
				String value = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
				if (value.equals(name)) {
					return mod.id();
				}
			}
		}
		throw new IllegalStateException("No mod lists the data generator " + name);
	}
}
