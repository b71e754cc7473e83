// Stand-in for Jade's IBlockComponentProvider (Jade is not served by any registry), written from the mod's
// call sites: adds lines to the tooltip of a block being looked at.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

import snownee.jade.api.config.IPluginConfig;

public interface IBlockComponentProvider {
	void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);

	Identifier getUid();
}
