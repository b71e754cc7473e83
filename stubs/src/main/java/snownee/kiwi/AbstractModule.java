// Stand-in for Kiwi's AbstractModule, written from the mod's call sites: the base of a module, with the
// factories its static fields are made with.
package snownee.kiwi;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import snownee.kiwi.loader.event.InitEvent;

public abstract class AbstractModule {
	/** The mod whose module class is being set up; its id names the tags made meanwhile. */
	static String loadingModId = "minecraft";

	protected static <T extends Block> BlockObject<T> block(Function<BlockBehaviour.Properties, T> factory) {
		return new BlockObject<>(() -> factory.apply(BlockBehaviour.Properties.of()));
	}

	/** A block with a copy of another block's properties. */
	protected static <T extends Block> BlockObject<T> block(Function<BlockBehaviour.Properties, T> factory, Supplier<? extends Block> copyFrom) {
		return new BlockObject<>(() -> factory.apply(BlockBehaviour.Properties.ofFullCopy(copyFrom.get())));
	}

	protected static <T extends Item> ItemObject<T> item(Function<Item.Properties, T> factory) {
		return new ItemObject<>(() -> factory.apply(new Item.Properties()));
	}

	/** The registry is found from the object's kind when it is registered. */
	protected static <T> KiwiGO<T> go(Supplier<? extends T> factory) {
		return new KiwiGO<>(factory, null);
	}

	protected static <T> KiwiGO<T> go(Supplier<? extends T> factory, ResourceKey<? extends Registry<? super T>> registry) {
		return new KiwiGO<>(factory, registry);
	}

	@SafeVarargs
	protected static <T extends BlockEntity> KiwiGO<BlockEntityType<T>> blockEntity(BlockEntityType.BlockEntitySupplier<T> factory, Supplier<? extends Block>... blocks) {
		return new KiwiGO<>(() -> new BlockEntityType<>(factory, Set.copyOf(Stream.of(blocks).map(Supplier::get).toList())), Registries.BLOCK_ENTITY_TYPE);
	}

	protected static TagKey<Block> blockTag(String name) {
		return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(loadingModId, name));
	}

	protected static CreativeModeTab.Builder itemCategory(Identifier id, Supplier<ItemStack> icon) {
		return CreativeModeTab.builder().title(Component.translatable("itemGroup." + id.getNamespace() + "." + id.getPath())).icon(icon);
	}

	protected void addEntries() {
	}

	protected void init(InitEvent event) {
	}
}
