package snownee.spacefold.mixin;

import net.minecraft.world.ticks.LevelTicks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import snownee.spacefold.dim.SimulationManager;

/**
 * Ticks copied from the plan into the simulate level keep their delay: their trigger times move by
 * the difference of the two clocks.
 */
@Mixin(LevelTicks.class)
public abstract class LevelTicksMixin {
	@ModifyArg(method = "copyAreaFrom", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/ticks/ScheduledTick;<init>(Ljava/lang/Object;Lnet/minecraft/core/BlockPos;JJ)V"), index = 2)
	private long spacefold$shiftTriggerTick(long triggerTick) {
		return triggerTick + SimulationManager.copyTriggerOffset();
	}
}
