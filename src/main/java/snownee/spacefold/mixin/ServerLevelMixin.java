/*
 * After a level's tickTime, advances SimulationManager's clock, but only for the simulate level,
 * so each repeated tick adds one to the time LevelMixin reports.
 */
package snownee.spacefold.mixin;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import snownee.spacefold.dim.Simulate;
import snownee.spacefold.dim.SimulationManager;

/**
 * Each tick of the simulate level advances its own clock once.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {
	@Inject(method = "tickTime", at = @At("TAIL"))
	private void spacefold$advanceSimulateClock(CallbackInfo ci) {
		// Other levels return without touching the simulation clock.
		if (((ServerLevel) (Object) this).dimension().equals(Simulate.DIMENSION)) {
			SimulationManager.advanceGameTime();
		}
	}
}
