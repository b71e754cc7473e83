@NullMarked
package snownee.spacefold.client.paint;

import org.jspecify.annotations.NullMarked;
