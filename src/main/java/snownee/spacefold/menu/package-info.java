@NullMarked
package snownee.spacefold.menu;

import org.jspecify.annotations.NullMarked;
