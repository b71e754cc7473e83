// Stand-in for Fabric API's FabricDataGenerator: the data generator of one mod. Its entrypoint adds
// providers to packs; run then runs every provider, in the order added, into the output folder.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;

public final class FabricDataGenerator {
	private final FabricPackOutput output;
	private final CompletableFuture<HolderLookup.Provider> registries = CompletableFuture.completedFuture(RegistryAccess.BUILT_IN);
	private final List<DataProvider> providers = new ArrayList<>();

	public FabricDataGenerator(Path outputFolder, String modId) {
		this.output = new FabricPackOutput(modId, outputFolder);
	}

	public Pack createPack() {
		return new Pack();
	}

	public void run() {
		for (DataProvider provider : providers) {
			// Each provider writes through NO_CACHE and is joined before the next one starts, so
			// every file is rewritten on each run, unlike the vanilla generator, which runs
			// providers through a hash cache that skips unchanged files.
			provider.run(CachedOutput.NO_CACHE).join();
		}
	}

	public final class Pack {
		private Pack() {
		}

		public <T extends DataProvider> T addProvider(Factory<T> factory) {
			T provider = factory.create(output);
			providers.add(provider);
			return provider;
		}

		public <T extends DataProvider> T addProvider(RegistryDependentFactory<T> factory) {
			T provider = factory.create(output, registries);
			providers.add(provider);
			return provider;
		}

		@FunctionalInterface
		public interface Factory<T extends DataProvider> {
			T create(FabricPackOutput output);
		}

		@FunctionalInterface
		public interface RegistryDependentFactory<T extends DataProvider> {
			T create(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries);
		}
	}
}
