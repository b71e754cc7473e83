// Stand-in for Jade's IWailaClientRegistration (Jade is not served by any registry), written from the mod's
// call sites: where a plugin registers the tooltip providers of a block class.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
	void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
