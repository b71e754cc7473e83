// Stand-in for Fabric Transfer's ItemVariant (Fabric API is not served by any registry): an item kind
// with its data components, as a value key.
package net.fabricmc.fabric.api.transfer.v1.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class ItemVariant {
	public static final Codec<ItemVariant> CODEC = RecordCodecBuilder.create(i -> i.group(
			BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ItemVariant::getItem),
			DataComponentMap.CODEC.optionalFieldOf("components", DataComponentMap.EMPTY).forGetter(ItemVariant::getComponents)
	).apply(i, ItemVariant::new));
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemVariant> PACKET_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

	private final Item item;
	private final DataComponentMap components;

	private ItemVariant(Item item, DataComponentMap components) {
		this.item = item;
		this.components = components;
	}

	public static ItemVariant of(ItemLike item) {
		return new ItemVariant(item.asItem(), DataComponentMap.EMPTY);
	}

	public static ItemVariant of(ItemStack stack) {
		// The stack's full component map is kept, default components included, so of(item) and
		// of(new ItemStack(item)) are unequal here, unlike Fabric, whose ItemVariant keeps only
		// the stack's component changes and treats the two as equal.
		return new ItemVariant(stack.getItem(), stack.getComponents());
	}

	public static ItemVariant blank() {
		return of(Items.AIR);
	}

	public boolean isBlank() {
		return item == Items.AIR;
	}

	public Item getItem() {
		return item;
	}

	public DataComponentMap getComponents() {
		return components;
	}

	public ItemStack toStack() {
		return toStack(1);
	}

	public ItemStack toStack(int count) {
		ItemStack stack = new ItemStack(item, count);
		stack.applyComponents(components);
		return stack;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemVariant other && item == other.item && components.equals(other.components);
	}

	@Override
	public int hashCode() {
		return item.hashCode() * 31 + components.hashCode();
	}

	@Override
	public String toString() {
		return "ItemVariant[" + item + (components.isEmpty() ? "" : " " + components) + "]";
	}
}
