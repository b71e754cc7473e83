@NullMarked
package snownee.spacefold.client.sky;

import org.jspecify.annotations.NullMarked;
