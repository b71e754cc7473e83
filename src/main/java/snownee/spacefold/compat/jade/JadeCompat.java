/*
 * Jade plugin entry point. Common registration binds the repeater data provider to
 * RepeaterBlockEntity, so throttle values are streamed. Client registration attaches the facing
 * line to chamber walls and simulators, and the percentage line to repeater blocks. lookupRecipes
 * queries Jade's recipe lookup plugins directly.
 */
package snownee.spacefold.compat.jade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import snownee.jade.JadeClient;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.compat.RecipeLookupPlugin;
import snownee.jade.compat.RecipeLookupResult;
import snownee.jade.util.ModIdentification;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.block.RepeaterBlock;
import snownee.spacefold.block.SimulatorBlock;
import snownee.spacefold.block.entity.RepeaterBlockEntity;

@WailaPlugin
public class JadeCompat implements IWailaPlugin {
	@Override
	public void register(IWailaCommonRegistration registration) {
		registration.registerBlockDataProvider(RepeaterProvider.INSTANCE, RepeaterBlockEntity.class);
	}

	@Override
	public void registerClient(IWailaClientRegistration registration) {
		registration.registerBlockComponent(FacingProvider.INSTANCE, ChamberWallBlock.class);
		registration.registerBlockComponent(FacingProvider.INSTANCE, SimulatorBlock.class);
		registration.registerBlockComponent(RepeaterProvider.Client.INSTANCE, RepeaterBlock.class);
	}

	// Runs the action of the highest-scoring recipe lookup, passing all successful results.
	public static void lookupRecipes(ItemStack itemStack, boolean uses) {
		// Nothing is done for an empty stack or when no lookup plugins are present.
		if (itemStack.isEmpty() || JadeClient.recipeLookupPlugins.isEmpty()) {
			return;
		}
		// id is null when Jade has no special id for the stack, and it is passed to each plugin as
		// is.
		Identifier id = ModIdentification.getSpecialId(itemStack).orElse(null);
		RecipeLookupResult result = null;
		List<RecipeLookupResult> results = new ArrayList<>();
		for (RecipeLookupPlugin plugin : JadeClient.recipeLookupPlugins) {
			// Each plugin call is isolated: a throwing plugin is logged and skipped, and the
			// remaining plugins still run.
			try {
				var lookupResult = plugin.lookup(itemStack, id, uses);
				if (lookupResult.isFail()) {
					continue;
				}
				results.add(lookupResult);
				// The comparison is strict, so on equal scores the earliest plugin wins; for
				// example, scores 3, 5, 5 select the second result.
				if (result == null || lookupResult.score() > result.score()) {
					result = lookupResult;
				}
			} catch (Throwable t) {
				SpaceFold.LOGGER.error("Failed to lookup recipes", t);
			}
		}
		if (result != null) {
			// The chosen action receives null first and the full list of non-failed results, which
			// includes the chosen one.
			result.action().accept(null, results);
		}
	}
}
