// Stand-in for Fabric API Lookup's BlockApiLookup (Fabric API is not served by any registry): finds an API object (a storage) for a block in a level.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class BlockApiLookup<A, C> {
	private static final Map<Identifier, BlockApiLookup<?, ?>> LOOKUPS = new HashMap<>();

	private final Class<A> apiClass;
	private final Class<C> contextClass;
	private final Map<BlockEntityType<?>, BlockEntityApiProvider<A, C>> blockEntityProviders = new HashMap<>();

	private BlockApiLookup(Class<A> apiClass, Class<C> contextClass) {
		this.apiClass = apiClass;
		this.contextClass = contextClass;
	}

	/** The same id always gives the same lookup. */
	@SuppressWarnings("unchecked")
	public static synchronized <A, C> BlockApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
		BlockApiLookup<?, ?> lookup = LOOKUPS.computeIfAbsent(id, key -> new BlockApiLookup<>(apiClass, contextClass));
		if (lookup.apiClass != apiClass || lookup.contextClass != contextClass) {
			throw new IllegalArgumentException("Lookup " + id + " already exists with other classes");
		}
		return (BlockApiLookup<A, C>) lookup;
	}

	/** The first provider registered for a block entity type is the one asked. */
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, @Nullable A> provider, BlockEntityType<T> blockEntityType) {
		blockEntityProviders.putIfAbsent(blockEntityType, (blockEntity, context) -> provider.apply((T) blockEntity, context));
	}

	/** A null state or block entity is read from the level. */
	public @Nullable A find(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
		if (state == null) {
			state = level.getBlockState(pos);
		}
		if (blockEntity == null && state.hasBlockEntity()) {
			blockEntity = level.getBlockEntity(pos);
		}
		if (blockEntity == null) {
			return null;
		}
		BlockEntityApiProvider<A, C> provider = blockEntityProviders.get(blockEntity.getType());
		return provider == null ? null : provider.find(blockEntity, context);
	}

	public @Nullable A find(Level level, BlockPos pos, C context) {
		return find(level, pos, null, null, context);
	}

	@FunctionalInterface
	public interface BlockEntityApiProvider<A, C> {
		@Nullable A find(BlockEntity blockEntity, C context);
	}
}
