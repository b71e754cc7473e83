/*
 * Holds the mod's namespace and shared logger; id builds identifiers in that namespace, so id("x")
 * gives spacefold:x.
 */
package snownee.spacefold;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpaceFold {
	public static final String ID = "spacefold";
	public static final Logger LOGGER = LoggerFactory.getLogger(ID);

	private SpaceFold() {
	}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(ID, path);
	}
}
