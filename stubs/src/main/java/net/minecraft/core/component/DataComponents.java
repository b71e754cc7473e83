// Stand-in for Minecraft's DataComponents: the vanilla item components that the mod names.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only these three components are registered here, so any other vanilla component id fails to
 * decode.
 */
public final class DataComponents {
	public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponentType.<Component>builder().persistent(ComponentSerialization.CODEC).build());
	public static final DataComponentType<ItemLore> LORE = register("lore", DataComponentType.<ItemLore>builder().persistent(ItemLore.CODEC).build());
	public static final DataComponentType<TypedEntityData<BlockEntityType<?>>> BLOCK_ENTITY_DATA = register("block_entity_data",
			DataComponentType.<TypedEntityData<BlockEntityType<?>>>builder().persistent(TypedEntityData.codec(BuiltInRegistries.BLOCK_ENTITY_TYPE.byNameCodec())).build());

	private DataComponents() {
	}

	private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
		return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), type);
	}
}
