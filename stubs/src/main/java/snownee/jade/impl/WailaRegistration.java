// Stand-in for Jade's plugin registrations (Jade is not served by any registry), written from the mod's call
// sites: the server data providers by block entity class and the tooltip providers by block class, each
// found for a class and its superclasses.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.StreamServerDataProvider;

public final class WailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
	private final Map<Class<?>, List<StreamServerDataProvider<BlockAccessor, ?>>> dataProviders = new LinkedHashMap<>();
	private final Map<Class<?>, List<IBlockComponentProvider>> componentProviders = new LinkedHashMap<>();

	@Override
	public void registerBlockDataProvider(StreamServerDataProvider<BlockAccessor, ?> provider, Class<? extends BlockEntity> blockEntityClass) {
		dataProviders.computeIfAbsent(blockEntityClass, key -> new ArrayList<>()).add(provider);
	}

	@Override
	public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
		componentProviders.computeIfAbsent(blockClass, key -> new ArrayList<>()).add(provider);
	}

	public List<StreamServerDataProvider<BlockAccessor, ?>> dataProviders(Class<?> blockEntityClass) {
		return collect(dataProviders, blockEntityClass);
	}

	public List<IBlockComponentProvider> componentProviders(Class<?> blockClass) {
		return collect(componentProviders, blockClass);
	}

	/** The providers registered for the class and then for each of its superclasses, each once. */
	private static <P> List<P> collect(Map<Class<?>, List<P>> byClass, Class<?> type) {
		List<P> found = new ArrayList<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (P provider : byClass.getOrDefault(c, List.of())) {
				if (!found.contains(provider)) {
					found.add(provider);
				}
			}
		}
		return found;
	}
}
