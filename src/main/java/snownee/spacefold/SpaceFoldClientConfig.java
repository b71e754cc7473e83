/*
 * Client-only settings for previews, debug views and room rendering, held in static fields that
 * are bound to dotted config paths.
 */
package snownee.spacefold;

import snownee.kiwi.config.ConfigUI;
import snownee.kiwi.config.KiwiConfig;

@KiwiConfig(type = KiwiConfig.ConfigType.CLIENT)
public final class SpaceFoldClientConfig {
	/**
	 * Hidden from the config screen, so it can only be changed by editing the config file.
	 */
	@ConfigUI.Hide
	@KiwiConfig.Path("preview.snapshotYaws")
	public static String snapshotYaws = "";
	/**
	 * Kept between 1 and 4096 by the range annotation.
	 */
	@KiwiConfig.Path("preview.cacheLimit")
	@KiwiConfig.Range(min = 1, max = 4096)
	public static int previewCacheLimit = 256;
	@KiwiConfig.Path("debug.pip")
	public static boolean debugPip = false;
	@KiwiConfig.Path("debug.graph")
	public static boolean debugGraph = false;
	@KiwiConfig.Path("room.windows")
	public static boolean roomWindows = true;
	@KiwiConfig.Path("room.ambientOcclusion")
	public static float roomAmbientOcclusion = 0.6f;
	@KiwiConfig.Path("room.fogVolume")
	public static boolean roomFogVolume = true;
	@KiwiConfig.Path("room.shootingStars")
	public static boolean roomShootingStars = true;
}
