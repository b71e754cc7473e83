@NullMarked
package snownee.spacefold.block;

import org.jspecify.annotations.NullMarked;
