/*
 * Checks that toMilliBuckets turns 81000 into 1000, a ratio of 81 to 1.
 */
package snownee.spacefold.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FluidAmountsTest {
	@Test
	void oneBucketIsAThousandMilliBuckets() {
		assertEquals(1000, FluidAmounts.toMilliBuckets(81000));
	}
}
