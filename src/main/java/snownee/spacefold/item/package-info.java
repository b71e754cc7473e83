@NullMarked
package snownee.spacefold.item;

import org.jspecify.annotations.NullMarked;
