// Stand-in for Jade's ModIdentification (Jade is not served by any registry), written from the mod's call
// sites: the id a stack is shown under when it is not its item's own id.
package snownee.jade.util;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ModIdentification {
	private ModIdentification() {
	}

	/** Empty: no item of the stand-in is shown under another id than its own. */
	public static Optional<Identifier> getSpecialId(ItemStack stack) {
		return Optional.empty();
	}
}
