// Stand-in for Fabric API's ModelLoadingPlugin (Fabric API is not served by any registry): registered
// once; each time models load it is asked to add its modifiers.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;

@FunctionalInterface
public interface ModelLoadingPlugin {
	static void register(ModelLoadingPlugin plugin) {
		ModelLoadingPluginManager.register(plugin);
	}

	void initialize(Context pluginContext);

	interface Context {
		Event<ModelModifier.OnLoadBlock> modifyBlockModelOnLoad();

		Event<ModelModifier.BeforeBakeItem> modifyItemModelBeforeBake();
	}
}
