@NullMarked
package snownee.spacefold.client;

import org.jspecify.annotations.NullMarked;
