/*
 * Makes getGameTime on the server's simulate level return SimulationManager's own counter instead
 * of the level's, so code there that reads the game time sees the simulation clock.
 */
package snownee.spacefold.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import snownee.spacefold.dim.Simulate;
import snownee.spacefold.dim.SimulationManager;

/**
 * The simulate level reads the time from its own clock, which SimulationManager keeps.
 */
@Mixin(Level.class)
public abstract class LevelMixin {
	@Inject(method = "getGameTime", at = @At("HEAD"), cancellable = true)
	private void spacefold$simulateClock(CallbackInfoReturnable<Long> cir) {
		// The cast through Object lets the mixin test the runtime class; other levels and the
		// client keep vanilla time.
		if ((Object) this instanceof ServerLevel level && level.dimension().equals(Simulate.DIMENSION)) {
			cir.setReturnValue(SimulationManager.gameTime());
		}
	}
}
