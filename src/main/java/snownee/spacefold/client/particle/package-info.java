/**
 * Types in this package are non-null by default under JSpecify.
 */
@NullMarked
package snownee.spacefold.client.particle;

import org.jspecify.annotations.NullMarked;
