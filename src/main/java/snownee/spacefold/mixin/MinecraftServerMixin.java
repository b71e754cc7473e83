/*
 * Replaces each level's tick call in the server loop with a loop that repeats the tick for the
 * simulate level while a simulation is active.
 */
package snownee.spacefold.mixin;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.dim.Simulate;
import snownee.spacefold.dim.SimulationManager;

/**
 * While a simulation runs, the simulate level ticks simulationTickMultiplier times per server tick.
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
	@Redirect(method = "tickChildren", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;tick(Ljava/util/function/BooleanSupplier;)V"))
	private void spacefold$tickSimulateFaster(ServerLevel level, BooleanSupplier hasTimeLeft) {
		// Multipliers of zero or below are raised to 1, so a config of 0 or -3 still ticks once; a
		// multiplier of 4 gives four ticks per server tick.
		int times = level.dimension().equals(Simulate.DIMENSION) && SimulationManager.hasActive() ? Math.max(1, SpaceFoldConfig.simulationTickMultiplier) : 1;
		for (int i = 0; i < times; i++) {
			level.tick(hasTimeLeft);
		}
	}
}
