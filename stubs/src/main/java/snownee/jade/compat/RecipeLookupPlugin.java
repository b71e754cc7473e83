// Stand-in for Jade's RecipeLookupPlugin (Jade is not served by any registry), written from the mod's call
// sites: a recipe viewer asked for the recipes (uses false) or the uses (uses true) of a stack.
package snownee.jade.compat;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public interface RecipeLookupPlugin {
	RecipeLookupResult lookup(ItemStack stack, @Nullable Identifier specialId, boolean uses);
}
