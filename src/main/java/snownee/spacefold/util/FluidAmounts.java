/*
 * Converts fluid amounts from droplets to millibuckets at 81 droplets each, so 405 droplets give
 * 5.0.
 */
package snownee.spacefold.util;

public final class FluidAmounts {

	public static final double DROPLETS_PER_MILLI_BUCKET = 81;

	private FluidAmounts() {
	}

	public static double toMilliBuckets(double droplets) {
		return droplets / DROPLETS_PER_MILLI_BUCKET;
	}

}
