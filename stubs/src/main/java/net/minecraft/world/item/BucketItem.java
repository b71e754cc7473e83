// Stand-in for Minecraft's BucketItem: a bucket holding one fluid.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.material.Fluid;

/**
 * Using it places or picks up no fluid here, unlike Minecraft.
 */
public class BucketItem extends Item {
	public static final Map<Fluid, Item> BY_FLUID = new HashMap<>();

	private final Fluid content;

	public BucketItem(Fluid content, Properties properties) {
		super(properties);
		this.content = content;
		BY_FLUID.put(content, this);
	}

	public Fluid getContent() {
		return content;
	}
}
