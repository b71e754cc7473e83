// Stand-in for the Fabric loader's FabricLoader: what a mod may ask the loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return FabricLoaderImpl.INSTANCE;
	}

	Path getGameDir();

	Path getConfigDir();

	boolean isDevelopmentEnvironment();

	boolean isModLoaded(String id);

	EnvType getEnvironmentType();

	<T> List<T> getEntrypoints(String key, Class<T> type);
}
