// Stand-in for Fabric Transfer's ItemVariant (Fabric API is not served by any registry): an item kind as
// a value key, compared by item.
package net.fabricmc.fabric.api.transfer.v1.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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
			BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ItemVariant::getItem)
	).apply(i, ItemVariant::of));
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemVariant> PACKET_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

	private final Item item;

	private ItemVariant(Item item) {
		this.item = item;
	}

	public static ItemVariant of(ItemLike item) {
		return new ItemVariant(item.asItem());
	}

	public static ItemVariant of(ItemStack stack) {
		return of(stack.getItem());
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

	public ItemStack toStack() {
		return toStack(1);
	}

	public ItemStack toStack(int count) {
		return new ItemStack(item, count);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemVariant other && item == other.item;
	}

	@Override
	public int hashCode() {
		return item.hashCode();
	}

	@Override
	public String toString() {
		return "ItemVariant[" + item + "]";
	}
}
