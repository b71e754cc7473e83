package snownee.spacefold.util;

import it.unimi.dsi.fastutil.objects.Object2DoubleMaps;
import it.unimi.dsi.fastutil.objects.Object2DoubleOpenHashMap;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import snownee.spacefold.dim.SimulationResult;

public class SpaceFoldUtil {
	public static ItemStack randomItem() {
		var list = BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR).toList();
		// Math.random() is below 1, so the index never reaches size.
		return new ItemStack(list.get((int) (Math.random() * list.size())));
	}

	public static SimulationResult.Rates randomRates() {
		var map = new Object2DoubleOpenHashMap<ItemVariant>();
		for (int i = 0; i < 2; i++) {
			// Rates are whole numbers from 0 to 63. Drawing the same item twice overwrites the
			// first entry, leaving only one.
			map.put(ItemVariant.of(randomItem()), (int) (Math.random() * 64));
		}
		return new SimulationResult.Rates(map, Object2DoubleMaps.emptyMap(), 0);
	}

	/**
	 * Calls back once: with ABORTED as soon as this transaction or any it is nested in aborts, else
	 * with COMMITTED after the outermost one commits. Undo steps registered in one transaction run
	 * last first.
	 */
	public static void onClose(TransactionContext transaction, TransactionContext.OuterCloseCallback callback) {
		boolean[] aborted = {false};
		for (int depth = transaction.nestingDepth(); depth >= 0; depth--) {
			transaction.getOpenTransaction(depth).addCloseCallback((closed, result) -> {
				if (result.wasAborted() && !aborted[0]) {
					aborted[0] = true;
					callback.afterOuterClose(result);
				}
			});
		}
		transaction.addOuterCloseCallback(result -> {
			if (!aborted[0]) {
				callback.afterOuterClose(result);
			}
		});
	}
}
