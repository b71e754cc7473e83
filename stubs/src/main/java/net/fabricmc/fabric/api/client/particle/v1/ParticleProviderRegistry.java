// Stand-in for Fabric API's ParticleProviderRegistry (Fabric API is not served by any registry): which
// provider makes the client particle for each particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jspecify.annotations.Nullable;

public final class ParticleProviderRegistry {
	private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

	private ParticleProviderRegistry() {
	}

	public static ParticleProviderRegistry getInstance() {
		return INSTANCE;
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
		providers.put(type, provider);
	}

	/** The provider for the type, for the particle engine. */
	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> @Nullable ParticleProvider<T> get(ParticleType<T> type) {
		return (ParticleProvider<T>) providers.get(type);
	}
}
