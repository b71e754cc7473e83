// Stand-in for Minecraft's FeatureFlagSet (the game is not served by any registry): a set of enabled
// features; only the vanilla set exists here.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
	FeatureFlagSet() {
	}
}
