// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts, or a Fabric custom ingredient
// ({"fabric:type": id, ...}) that tests each stack itself.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.recipe.v1.ingredient.CustomIngredient;
import net.fabricmc.fabric.api.recipe.v1.ingredient.CustomIngredientSerializer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * Matches stacks either by a fixed list of items or through a Fabric custom ingredient, which then
 * answers test, items and display itself. Decoding looks for the fabric:type key first and builds
 * the custom ingredient through its registered serializer. Otherwise it reads one item id or a
 * list of them. Unlike the game, it takes no item tags and lets an empty list through. Plain items
 * are always written back as a list, even a single one.
 */
public final class Ingredient implements Predicate<ItemStack> {
	private static final Codec<List<Item>> ITEMS_CODEC = BuiltInRegistries.ITEM.byNameCodec().listOf();
	public static final Codec<Ingredient> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
			var map = ops.getMap(input).result();
			if (map.isPresent() && map.get().get(CustomIngredientSerializer.TYPE_KEY) != null) {
				return decodeCustom(ops, map.get()).map(ingredient -> Pair.of(ingredient, input));
			}
			var single = BuiltInRegistries.ITEM.byNameCodec().parse(ops, input);
			DataResult<List<Item>> items = single.isSuccess() ? single.map(List::of) : ITEMS_CODEC.parse(ops, input);
			return items.map(list -> Pair.of(new Ingredient(list, null), input));
		}

		private <T> DataResult<Ingredient> decodeCustom(DynamicOps<T> ops, MapLike<T> map) {
			return ops.getStringValue(map.get(CustomIngredientSerializer.TYPE_KEY)).flatMap(Identifier::read).flatMap(id -> {
				CustomIngredientSerializer<?> serializer = CustomIngredientSerializer.get(id);
				return serializer == null ? DataResult.error(() -> "Unknown custom ingredient " + id) : serializer.getCodec().decode(ops, map).map(CustomIngredient::toVanilla);
			});
		}

		@Override
		public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
			if (input.custom != null) {
				return encodeCustom(input.custom.getSerializer(), input.custom, ops).build(prefix);
			}
			return ITEMS_CODEC.encode(input.items, ops, prefix);
		}

		@SuppressWarnings("unchecked")
		private <C extends CustomIngredient, T> com.mojang.serialization.RecordBuilder<T> encodeCustom(CustomIngredientSerializer<C> serializer, CustomIngredient custom, DynamicOps<T> ops) {
			var builder = ops.mapBuilder().add(CustomIngredientSerializer.TYPE_KEY, ops.createString(serializer.getIdentifier().toString()));
			return serializer.getCodec().encode((C) custom, ops, builder);
		}
	};
	public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

	private final List<Item> items;
	private final @Nullable CustomIngredient custom;

	private Ingredient(List<Item> items, @Nullable CustomIngredient custom) {
		this.items = List.copyOf(items);
		this.custom = custom;
	}

	public static Ingredient of(ItemLike... items) {
		return new Ingredient(Stream.of(items).map(ItemLike::asItem).toList(), null);
	}

	/** What CustomIngredient.toVanilla gives. */
	public static Ingredient ofCustom(CustomIngredient custom) {
		return new Ingredient(List.of(), custom);
	}

	public @Nullable CustomIngredient getCustomIngredient() {
		return custom;
	}

	@Override
	public boolean test(ItemStack stack) {
		return custom != null ? custom.test(stack) : items.contains(stack.getItem());
	}

	public Stream<Holder<Item>> items() {
		return custom != null ? custom.items() : items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder);
	}

	public SlotDisplay display() {
		if (custom != null) {
			return custom.display();
		}
		List<SlotDisplay> displays = items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList();
		return displays.size() == 1 ? displays.getFirst() : new SlotDisplay.Composite(displays);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Ingredient other && items.equals(other.items) && Objects.equals(custom, other.custom);
	}

	@Override
	public int hashCode() {
		return Objects.hash(items, custom);
	}
}
