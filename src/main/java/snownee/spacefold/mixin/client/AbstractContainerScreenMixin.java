package snownee.spacefold.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import snownee.spacefold.client.ViewDetailsKey;

/**
 * Joins ViewDetailsKey to the client tick: each tick of an open container screen passes its hovered slot.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
	@Shadow
	protected @Nullable Slot hoveredSlot;

	@Inject(method = "tick", at = @At("TAIL"))
	private void spacefold$viewDetailsKey(CallbackInfo ci) {
		ViewDetailsKey.tick(hoveredSlot);
	}
}
