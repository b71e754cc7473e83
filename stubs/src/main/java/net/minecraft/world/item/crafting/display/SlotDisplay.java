// Stand-in for Minecraft's SlotDisplay: what a recipe slot shows, written with its type id.
package net.minecraft.world.item.crafting.display;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Writes each display as a map with a type key, holding the type's id in the slot display
 * registry, plus that type's own fields. It reads the map back by looking the type up again.
 * Unlike the game, the two types here register a null stream codec, so STREAM_CODEC goes through
 * the registry-aware map codec. An item display yields a stack only for a stack-making factory,
 * and a composite chains its parts' results in order.
 */
public interface SlotDisplay {
	/** {"type": id, ...the type's fields}. */
	Codec<SlotDisplay> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<SlotDisplay, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getMap(input).flatMap(map -> ops.getStringValue(map.get("type")).flatMap(Identifier::read).flatMap(id -> {
				Type<?> type = BuiltInRegistries.SLOT_DISPLAY.getValue(id);
				return type == null ? DataResult.error(() -> "Unknown slot display " + id) : type.codec().decode(ops, map).map(display -> (SlotDisplay) display);
			})).map(display -> Pair.of(display, input));
		}

		@Override
		public <T> DataResult<T> encode(SlotDisplay input, DynamicOps<T> ops, T prefix) {
			return encodeTyped(input.type(), input, ops).build(prefix);
		}

		@SuppressWarnings("unchecked")
		private <D extends SlotDisplay, T> com.mojang.serialization.RecordBuilder<T> encodeTyped(Type<D> type, SlotDisplay input, DynamicOps<T> ops) {
			var builder = ops.mapBuilder().add("type", ops.createString(String.valueOf(BuiltInRegistries.SLOT_DISPLAY.getKey(type))));
			return type.codec().encode((D) input, ops, builder);
		}
	};
	StreamCodec<RegistryFriendlyByteBuf, SlotDisplay> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

	<T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory);

	Type<? extends SlotDisplay> type();

	record Type<T extends SlotDisplay>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
	}

	/** Makes plain stacks. */
	final class ItemStackContentsFactory implements DisplayContentsFactory.ForStacks<ItemStack> {
		public static final ItemStackContentsFactory INSTANCE = new ItemStackContentsFactory();

		private ItemStackContentsFactory() {
		}

		@Override
		public ItemStack forStack(ItemStack stack) {
			return stack;
		}
	}

	/** One item. */
	record ItemSlotDisplay(Item item) implements SlotDisplay {
		public static final Type<ItemSlotDisplay> TYPE = register("item", new Type<>(RecordCodecBuilder.mapCodec(i -> i.group(
				BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ItemSlotDisplay::item)
		).apply(i, ItemSlotDisplay::new)), null));

		@Override
		public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
			return factory instanceof DisplayContentsFactory.ForStacks<T> stacks ? Stream.of(stacks.forStack(new ItemStack(item))) : Stream.empty();
		}

		@Override
		public Type<ItemSlotDisplay> type() {
			return TYPE;
		}
	}

	/** Several displays one after another. */
	record Composite(List<SlotDisplay> contents) implements SlotDisplay {
		public static final Type<Composite> TYPE = register("composite", new Type<>(RecordCodecBuilder.mapCodec(i -> i.group(
				CODEC.listOf().fieldOf("contents").forGetter(Composite::contents)
		).apply(i, Composite::new)), null));

		@Override
		public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
			return contents.stream().flatMap(display -> display.resolve(context, factory));
		}

		@Override
		public Type<Composite> type() {
			return TYPE;
		}
	}

	private static <T extends SlotDisplay> Type<T> register(String name, Type<T> type) {
		return Registry.register(BuiltInRegistries.SLOT_DISPLAY, Identifier.withDefaultNamespace(name), type);
	}
}
