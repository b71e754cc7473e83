// Stand-in for Jade's RecipeLookupResult (Jade is not served by any registry), written from the mod's call
// sites: what a recipe viewer found, how well it matched, and the action that shows it (given the screen
// to return to, which may be null, and every successful result).
package snownee.jade.compat;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public record RecipeLookupResult(int score, @Nullable BiConsumer<@Nullable Screen, List<RecipeLookupResult>> action) {
	/** Nothing found. */
	public static final RecipeLookupResult FAIL = new RecipeLookupResult(0, null);

	public boolean isFail() {
		return action == null;
	}
}
