// Stand-in for Kiwi's KiwiConfigManager, written from the mod's call sites: the handler of each settings
// class.
package snownee.kiwi.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class KiwiConfigManager {
	private static final Map<Class<?>, ConfigHandler> HANDLERS = new LinkedHashMap<>();

	private KiwiConfigManager() {
	}

	public static void register(Class<?> type, ConfigHandler handler) {
		HANDLERS.put(type, handler);
	}

	public static @Nullable ConfigHandler getHandler(Class<?> type) {
		return HANDLERS.get(type);
	}
}
