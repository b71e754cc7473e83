/**
 * Treats unannotated types in the particle package as non-null.
 */
@NullMarked
package snownee.spacefold.particle;

import org.jspecify.annotations.NullMarked;
