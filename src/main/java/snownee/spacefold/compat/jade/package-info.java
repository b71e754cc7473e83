/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NullMarked
package snownee.spacefold.compat.jade;

import org.jspecify.annotations.NullMarked;
