// Stand-in for Minecraft's Fluid: one kind of fluid and the bucket that holds it.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
	public FluidState defaultFluidState() {
		return new FluidState(this, this != Fluids.EMPTY);
	}

	public Item getBucket() {
		return BucketItem.BY_FLUID.getOrDefault(this, Items.AIR);
	}

	@Override
	public String toString() {
		return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
	}
}
