// Stand-in for Minecraft's Items: the vanilla items that the mod and its tests name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
	public static final Item AIR = register("air");
	public static final Item AMETHYST_SHARD = register("amethyst_shard");
	public static final Item ENDER_EYE = register("ender_eye");
	public static final Item END_ROD = register("end_rod");
	public static final Item IRON_INGOT = register("iron_ingot");
	public static final Item OAK_SIGN = register("oak_sign");
	public static final Item WET_SPONGE = register("wet_sponge");

	private Items() {
	}

	private static Item register(String name) {
		return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(new Item.Properties()));
	}
}
