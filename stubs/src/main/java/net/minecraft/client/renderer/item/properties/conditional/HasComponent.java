// Stand-in for Minecraft's HasComponent (the game is not served by any registry): whether the stack has
// a data component.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public record HasComponent(DataComponentType<?> componentType) implements ConditionalItemModelProperty {
	@Override
	public boolean get(ItemStack stack, @Nullable Level level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
		return stack.has(componentType);
	}
}
