@NullMarked
package snownee.spacefold.datagen;

import org.jspecify.annotations.NullMarked;
