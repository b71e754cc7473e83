// Stand-in for Minecraft's EntityRenderState (the game is not served by any registry): an entity as
// extracted for drawing, with the extra data Fabric lets mods attach.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderState {
	public @Nullable EntityType<?> entityType;
	public double x;
	public double y;
	public double z;
	public float ageInTicks;
	public int lightCoords;
	private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

	public <T> void setData(RenderStateDataKey<T> key, @Nullable T value) {
		data.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T getData(RenderStateDataKey<T> key) {
		return (T) data.get(key);
	}

	public <T> T getDataOrDefault(RenderStateDataKey<T> key, T fallback) {
		T value = getData(key);
		return value != null ? value : fallback;
	}
}
