// Stand-in for Jade's ITooltip (Jade is not served by any registry), written from the mod's call sites: the
// lines of a tooltip being built.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
	void add(Component line);
}
