/**
 * Treats unannotated types in this package as non-null, per JSpecify.
 */
@NullMarked
package snownee.spacefold.util;

import org.jspecify.annotations.NullMarked;
