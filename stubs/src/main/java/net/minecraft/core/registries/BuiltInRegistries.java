// Stand-in for Minecraft's BuiltInRegistries: the registries of the game's static content. Reading any
// of them first registers the vanilla entries that the stand-in holds.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
	public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
	public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);

	static {
		for (String name : new String[] {"net.minecraft.world.level.material.Fluids", "net.minecraft.world.item.Items"}) {
			try {
				Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private BuiltInRegistries() {
	}
}
