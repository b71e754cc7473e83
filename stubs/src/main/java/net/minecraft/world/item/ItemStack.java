// Stand-in for Minecraft's ItemStack: a count of one item with its data components.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

public final class ItemStack implements DataComponentGetter {
	public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

	/**
	 * Accepts any count here, while Minecraft's codec limits the count field to 1 through 99.
	 */
	private static final Codec<ItemStack> NON_EMPTY_CODEC = RecordCodecBuilder.create(i -> i.group(
			BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
			Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
			DataComponentMap.CODEC.optionalFieldOf("components", DataComponentMap.EMPTY).forGetter(ItemStack::getComponents)
	).apply(i, ItemStack::new));
	/** An empty stack is written as an empty map. */
	public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
			// Any map without an id decodes as EMPTY here, while Minecraft gives EMPTY only for an
			// empty map and reports an error for other maps that lack an id.
			boolean empty = ops.getMap(input).result().map(map -> map.get("id") == null).orElse(false);
			return empty ? DataResult.success(Pair.of(EMPTY, input)) : NON_EMPTY_CODEC.decode(ops, input);
		}

		@Override
		public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
			return input.isEmpty() ? ops.mergeToMap(prefix, List.of()) : NON_EMPTY_CODEC.encode(input, ops, prefix);
		}
	};
	/** Written through the codec, so the components travel too. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(OPTIONAL_CODEC);

	private final @Nullable Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(Holder<Item> item) {
		this(item.value(), 1);
	}

	public ItemStack(@Nullable ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
	}

	private ItemStack(Item item, int count, DataComponentMap components) {
		this(item, count);
		components.keySet().forEach(type -> this.components.put(type, components.get(type)));
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void grow(int amount) {
		count += amount;
	}

	public void shrink(int amount) {
		count -= amount;
	}

	public boolean isEmpty() {
		return item == null || item == Items.AIR || count <= 0;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return tag.contains(getItem());
	}

	public int getMaxStackSize() {
		// Ignores any max stack size component on the stack, which Minecraft reads, so a changed
		// stack limit is not seen here.
		return getItem().getDefaultMaxStackSize();
	}

	public ItemStack copy() {
		return copyWithCount(count);
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = new ItemStack(item, count);
		copy.components.putAll(components);
		return copy;
	}

	/** Takes up to amount off this stack into a new one. */
	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		// Only components set on this stack are found, so this gives null where Minecraft would
		// return the item's default component.
		return (T) components.get(type);
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	/** Sets a component; null removes it. Returns the previous value. */
	@SuppressWarnings("unchecked")
	public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T remove(DataComponentType<? extends T> type) {
		return (T) components.remove(type);
	}

	public DataComponentMap getComponents() {
		// The map holds only the stack's own components, without the item defaults that Minecraft
		// includes.
		DataComponentMap.Builder builder = DataComponentMap.builder();
		components.forEach((type, value) -> put(builder, type, value));
		return builder.build();
	}

	public void applyComponents(DataComponentMap map) {
		map.keySet().forEach(type -> components.put(type, map.get(type)));
	}

	@SuppressWarnings("unchecked")
	private static <T> void put(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
		builder.set(type, (T) value);
	}

	public @Nullable Component getCustomName() {
		return get(DataComponents.CUSTOM_NAME);
	}

	public Component getHoverName() {
		Component name = getCustomName();
		return name != null ? name : getItem().getName(this);
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		// Two empty stacks still holding different components compare unequal here, while
		// Minecraft counts any two empty stacks as the same.
		return a.getItem() == b.getItem() && a.components.equals(b.components);
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
	}
}
