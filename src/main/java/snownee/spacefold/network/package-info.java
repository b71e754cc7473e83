/**
 * Marks every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package snownee.spacefold.network;

import org.jspecify.annotations.NullMarked;
