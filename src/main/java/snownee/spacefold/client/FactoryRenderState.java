/*
 * Holds per-frame factory render data: an item entity state for the shown stack and the shake
 * offsets FactoryRenderer applies.
 */
package snownee.spacefold.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;

public class FactoryRenderState extends BlockEntityRenderState {
	ItemEntityRenderState item = new ItemEntityRenderState();
	float shakeX;
	float shakeY;
	float shakeZ;
}
