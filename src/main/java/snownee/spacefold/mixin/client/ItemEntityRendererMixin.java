package snownee.spacefold.mixin.client;

import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import snownee.spacefold.util.ClientProxy;

/**
 * Joins ClientProxy.NO_BOB to the item renderer: an item state carrying it (the factory's floating item) does not bob.
 */
@Mixin(ItemEntityRenderer.class)
public abstract class ItemEntityRendererMixin {
	@ModifyVariable(method = "submit", at = @At("STORE"), ordinal = 0)
	private float spacefold$noBob(float bob, ItemEntityRenderState state) {
		return state.getData(ClientProxy.NO_BOB) != null ? 0 : bob;
	}
}
