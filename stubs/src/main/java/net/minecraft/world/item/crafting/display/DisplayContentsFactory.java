// Stand-in for Minecraft's DisplayContentsFactory (the game is not served by any registry): turns what
// a slot display shows into the caller's form.
package net.minecraft.world.item.crafting.display;

import net.minecraft.world.item.ItemStack;

public interface DisplayContentsFactory<T> {
	interface ForStacks<T> extends DisplayContentsFactory<T> {
		T forStack(ItemStack stack);
	}

	interface ForRemainders<T> extends DisplayContentsFactory<T> {
	}
}
