/*
 * Shared settings for room size, containment, simulation trials, repeaters and the factory, held
 * in static fields bound to dotted config paths. The path groups trial, engine and carver hold the
 * fields named simulation, repeater and factory respectively, so a key and its field do not share
 * a prefix.
 */
package snownee.spacefold;

import snownee.kiwi.config.KiwiConfig;

@KiwiConfig
public final class SpaceFoldConfig {
	/**
	 * No initialiser, so it is false until the config sets it.
	 */
	@KiwiConfig.Path("debug.enable")
	public static boolean debug;
	/**
	 * Kept between 3 and 16, and a changed value takes effect only after a game restart.
	 */
	@KiwiConfig.Path("room.size")
	@KiwiConfig.Range(min = 3, max = 16)
	@KiwiConfig.GameRestart
	public static int roomSize = 11;
	@KiwiConfig.Path("containment.placement")
	public static boolean placementEnabled = true;
	@KiwiConfig.Path("containment.confine")
	public static boolean confinementEnabled = true;
	/**
	 * Trial keys set the simulation duration, cooldown, source chunk radius, tick multiplier,
	 * minimum output rates and input and output type limits; none has a range annotation.
	 */
	@KiwiConfig.Path("trial.duration")
	public static int simulationDuration = 15;
	@KiwiConfig.Path("trial.cooldown")
	public static int simulationCooldown = 60;
	@KiwiConfig.Path("trial.sourceChunkRadius")
	public static int simulationSourceChunkRadius = 0;
	@KiwiConfig.Path("trial.tickMultiplier")
	public static int simulationTickMultiplier = 20;
	@KiwiConfig.Path("trial.minItemOutputRate")
	public static double simulationMinItemOutputRate = 2;
	@KiwiConfig.Path("trial.minFluidOutputRate")
	public static double simulationMinFluidOutputRate = 8100;
	@KiwiConfig.Path("trial.minEnergyOutputRate")
	public static double simulationMinEnergyOutputRate = 10000;
	@KiwiConfig.Path("trial.maxInputTypes")
	public static int simulationMaxInputTypes = 9;
	@KiwiConfig.Path("trial.maxOutputTypes")
	public static int simulationMaxOutputTypes = 9;
	/**
	 * Engine keys hold the repeater buffers and the starting throttle and ramp percentages, all
	 * plain ints without a range annotation.
	 */
	@KiwiConfig.Path("engine.itemBuffer")
	public static int repeaterItemBuffer = 64;
	@KiwiConfig.Path("engine.fluidBuffer")
	public static int repeaterFluidBuffer = 648000;
	@KiwiConfig.Path("engine.energyBuffer")
	public static int repeaterEnergyBuffer = 100000;
	@KiwiConfig.Path("engine.initialThrottlePercent")
	public static int repeaterInitialThrottlePercent = 0;
	@KiwiConfig.Path("engine.rampUpPercent")
	public static int repeaterRampUpPercent = 10;
	@KiwiConfig.Path("engine.rampDownPercent")
	public static int repeaterRampDownPercent = 15;
	/**
	 * Carver keys set the factory's duration in ticks, energy per tick, energy buffer and two
	 * shake amplitudes.
	 */
	@KiwiConfig.Path("carver.durationTicks")
	public static int factoryDurationTicks = 100;
	@KiwiConfig.Path("carver.energyPerTick")
	public static int factoryEnergyPerTick = 10;
	@KiwiConfig.Path("carver.energyBuffer")
	public static int factoryEnergyBuffer = 100000;
	@KiwiConfig.Path("carver.shakeAmplitude")
	public static double factoryShakeAmplitude = 0.04;
	@KiwiConfig.Path("carver.shakeLargeAmplitude")
	public static double factoryShakeLargeAmplitude = 0.2;
}
