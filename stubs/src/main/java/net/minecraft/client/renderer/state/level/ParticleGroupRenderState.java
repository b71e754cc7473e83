// Stand-in for Minecraft's ParticleGroupRenderState (the game is not served by any registry): one
// particle group as extracted for a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface ParticleGroupRenderState {
	void submit(SubmitNodeCollector submitNodeCollector, CameraRenderState camera);

	default void clear() {
	}
}
