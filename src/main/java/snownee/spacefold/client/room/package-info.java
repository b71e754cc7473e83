/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package snownee.spacefold.client.room;

import org.jspecify.annotations.NullMarked;
