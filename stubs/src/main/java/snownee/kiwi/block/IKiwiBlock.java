// Stand-in for Kiwi's IKiwiBlock, written from the mod's call sites: a block that names the item Kiwi
// registers for it.
package snownee.kiwi.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public interface IKiwiBlock {
	default Component getName(ItemStack stack) {
		return ((Block) this).getName();
	}
}
