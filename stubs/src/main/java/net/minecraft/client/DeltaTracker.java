// Stand-in for Minecraft's DeltaTracker (the game is not served by any registry): how far the frame is
// between two game ticks; a tester sets it.
package net.minecraft.client;

public class DeltaTracker {
	private float partialTick;

	public float getGameTimeDeltaPartialTick(boolean runsNormally) {
		return partialTick;
	}

	public void setPartialTick(float partialTick) {
		this.partialTick = partialTick;
	}
}
