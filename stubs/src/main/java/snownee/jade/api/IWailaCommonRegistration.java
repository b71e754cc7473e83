// Stand-in for Jade's IWailaCommonRegistration (Jade is not served by any registry), written from the mod's
// call sites: where a plugin registers the server data providers of a block entity class.
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface IWailaCommonRegistration {
	void registerBlockDataProvider(StreamServerDataProvider<BlockAccessor, ?> provider, Class<? extends BlockEntity> blockEntityClass);
}
