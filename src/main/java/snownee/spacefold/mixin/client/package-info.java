/**
 * Marks every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package snownee.spacefold.mixin.client;

import org.jspecify.annotations.NullMarked;
