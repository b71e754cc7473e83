// Stand-in for Minecraft's Util (the game is not served by any registry): the clock that animations read.
package net.minecraft.util;

import java.util.function.LongSupplier;

public final class Util {
	/** Nanoseconds; a tester may replace it to move time on without waiting. */
	public static LongSupplier timeSource = System::nanoTime;

	private Util() {
	}

	public static long getMillis() {
		return getNanos() / 1_000_000L;
	}

	public static long getNanos() {
		return timeSource.getAsLong();
	}
}
