@NullMarked
package snownee.spacefold.dim;

import org.jspecify.annotations.NullMarked;
