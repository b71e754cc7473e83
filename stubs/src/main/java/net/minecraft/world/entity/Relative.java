// Stand-in for Minecraft's Relative: which parts of a teleport are kept from the entity.
package net.minecraft.world.entity;

import java.util.Set;

public enum Relative {
	X, Y, Z, Y_ROT, X_ROT;

	public static final Set<Relative> ROTATION = Set.of(Y_ROT, X_ROT);
}
