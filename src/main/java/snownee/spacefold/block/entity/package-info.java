/**
 * Types in this package are non-null unless marked Nullable.
 */
@NullMarked
package snownee.spacefold.block.entity;

import org.jspecify.annotations.NullMarked;
