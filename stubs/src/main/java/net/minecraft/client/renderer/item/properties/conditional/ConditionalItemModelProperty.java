// Stand-in for Minecraft's ConditionalItemModelProperty (the game is not served by any registry): a
// yes-or-no property of an item stack that picks an item model.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ConditionalItemModelProperty {
	boolean get(ItemStack stack, @Nullable Level level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext);
}
