// Stand-in for Minecraft's ItemEntityRenderState (the game is not served by any registry): a dropped item
// as extracted for drawing.
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState extends ItemClusterRenderState {
	public float bobOffset;
}
