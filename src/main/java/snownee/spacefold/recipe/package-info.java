/**
 * Treats unannotated types in the recipe package as non-null.
 */
@NullMarked
package snownee.spacefold.recipe;

import org.jspecify.annotations.NullMarked;
