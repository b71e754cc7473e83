/**
 * Types in this package are non-null unless marked Nullable.
 */
@NullMarked
package snownee.spacefold.paint;

import org.jspecify.annotations.NullMarked;
