// Stand-in for Fabric API's ModelLoadingPluginManager (Fabric API is not served by any registry): the
// registered plugins, and the modifiers they give when models load.
package net.fabricmc.fabric.impl.client.model.loading;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;

public final class ModelLoadingPluginManager {
	private static final List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

	private ModelLoadingPluginManager() {
	}

	public static void register(ModelLoadingPlugin plugin) {
		PLUGINS.add(plugin);
	}

	/** Asks every plugin for its modifiers; the game calls this each time models load. */
	public static Modifiers initializePlugins() {
		Event<ModelModifier.OnLoadBlock> onLoadBlock = Event.create(ModelModifier.OnLoadBlock.class, listeners -> (model, context) -> {
			for (ModelModifier.OnLoadBlock listener : listeners) {
				model = listener.modifyModelOnLoad(model, context);
			}
			return model;
		});
		Event<ModelModifier.BeforeBakeItem> beforeBakeItem = Event.create(ModelModifier.BeforeBakeItem.class, listeners -> (model, context) -> {
			for (ModelModifier.BeforeBakeItem listener : listeners) {
				model = listener.modifyModelBeforeBake(model, context);
			}
			return model;
		});
		Modifiers modifiers = new Modifiers(onLoadBlock, beforeBakeItem);
		for (ModelLoadingPlugin plugin : PLUGINS) {
			plugin.initialize(modifiers);
		}
		return modifiers;
	}

	public record Modifiers(Event<ModelModifier.OnLoadBlock> onLoadBlock, Event<ModelModifier.BeforeBakeItem> beforeBakeItem) implements ModelLoadingPlugin.Context {
		@Override
		public Event<ModelModifier.OnLoadBlock> modifyBlockModelOnLoad() {
			return onLoadBlock;
		}

		@Override
		public Event<ModelModifier.BeforeBakeItem> modifyItemModelBeforeBake() {
			return beforeBakeItem;
		}
	}
}
