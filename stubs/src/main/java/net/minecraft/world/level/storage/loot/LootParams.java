// Stand-in for Minecraft's LootParams: the level and the values a loot roll reads.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;

import org.jspecify.annotations.Nullable;

public final class LootParams {
	private LootParams() {
	}

	public static class Builder {
		private final ServerLevel level;
		private final Map<ContextKey<?>, Object> params = new HashMap<>();

		public Builder(ServerLevel level) {
			this.level = level;
		}

		public ServerLevel getLevel() {
			return level;
		}

		public <T> Builder withParameter(ContextKey<T> key, T value) {
			params.put(key, value);
			return this;
		}

		public <T> Builder withOptionalParameter(ContextKey<T> key, @Nullable T value) {
			// A null value leaves any earlier value for the key in place; Minecraft's builder
			// removes the key instead.
			if (value != null) {
				params.put(key, value);
			}
			return this;
		}

		@SuppressWarnings("unchecked")
		public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
			return (T) params.get(key);
		}
	}
}
