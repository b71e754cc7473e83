// Stand-in for Minecraft's BlockOutlineRenderState (the game is not served by any registry): the outline
// of the targeted block, with the extra data Fabric lets mods attach.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

public class BlockOutlineRenderState {
	private final BlockPos pos;
	private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

	public BlockOutlineRenderState(BlockPos pos) {
		this.pos = pos;
	}

	public BlockPos pos() {
		return pos;
	}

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
