/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NullMarked
package snownee.spacefold;

import org.jspecify.annotations.NullMarked;
