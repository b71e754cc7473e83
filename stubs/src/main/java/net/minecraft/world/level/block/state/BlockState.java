// Stand-in for Minecraft's BlockState (the game is not served by any registry): one combination of a
// block's settings. Its behaviour calls go to the block.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public final class BlockState {
	/** {"Name": block id, "Properties": {name: value}}. */
	public static final Codec<BlockState> CODEC = RecordCodecBuilder.<Stored>create(i -> i.group(
			BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(Stored::block),
			Codec.STRING.listOf().optionalFieldOf("Properties", List.of()).forGetter(Stored::properties)
	).apply(i, Stored::new)).flatXmap(Stored::toState, state -> DataResult.success(Stored.of(state)));

	private final Block owner;
	private final Map<Property<?>, Comparable<?>> values;
	private final Map<Map<Property<?>, Comparable<?>>, BlockState> allStates;

	public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> allStates) {
		this.owner = owner;
		this.values = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values));
		this.allStates = allStates;
	}

	public Block getBlock() {
		return owner;
	}

	public Map<Property<?>, Comparable<?>> getValues() {
		return values;
	}

	public boolean hasProperty(Property<?> property) {
		return values.containsKey(property);
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T getValue(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) {
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		}
		return (T) value;
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		if (!values.containsKey(property)) {
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		}
		Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
		changed.put(property, value);
		BlockState state = allStates.get(changed);
		if (state == null) {
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
		}
		return state;
	}

	public boolean is(Block block) {
		return owner == block;
	}

	public boolean is(TagKey<Block> tag) {
		return tag.contains(owner);
	}

	public boolean isAir() {
		return owner.isAir();
	}

	public boolean hasBlockEntity() {
		return owner instanceof EntityBlock;
	}

	public FluidState getFluidState() {
		// Always the empty fluid here, while Minecraft gives water for waterlogged states.
		return Fluids.EMPTY.defaultFluidState();
	}

	public RenderShape getRenderShape() {
		// Decided by isAir alone here, while Minecraft asks the block, so a block that is not air,
		// such as the moving piston, can be invisible there.
		return isAir() ? RenderShape.INVISIBLE : RenderShape.MODEL;
	}

	public long getSeed(BlockPos pos) {
		long seed = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
		return seed * seed * 42317861L + seed * 11L >> 16;
	}

	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
		return owner.getCloneItemStack(level, pos, this, includeData);
	}

	public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
		return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
	}

	public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
		return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
	}

	public @Nullable MenuProvider getMenuProvider(Level level, BlockPos pos) {
		return owner.getMenuProvider(this, level, pos);
	}

	public List<ItemStack> getDrops(LootParams.Builder params) {
		return owner.getDrops(this, params);
	}

	public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
		owner.tick(this, level, pos, random);
	}

	public boolean skipRendering(BlockState adjacent, Direction direction) {
		return owner.skipRendering(this, adjacent, direction);
	}

	public boolean isSignalSource() {
		return owner.isSignalSource(this);
	}

	public int getSignal(Level level, BlockPos pos, Direction direction) {
		return owner.getSignal(this, level, pos, direction);
	}

	public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		owner.onPlace(this, level, pos, oldState, movedByPiston);
	}

	public void entityStepOn(Level level, BlockPos pos, Entity entity) {
		owner.stepOn(level, pos, this, entity);
	}

	@Override
	public String toString() {
		// Starts with the bare block id, as in minecraft:iron_block, while Minecraft starts with
		// the block's own toString, as in Block{minecraft:iron_block}.
		StringBuilder builder = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(owner)));
		if (!values.isEmpty()) {
			builder.append('[');
			values.forEach((property, value) -> builder.append(builder.charAt(builder.length() - 1) == '[' ? "" : ",").append(property.getName()).append('=').append(name(property, value)));
			builder.append(']');
		}
		return builder.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
		return property.getName((T) value);
	}

	/** The state as written: its block and "name=value" settings. */
	private record Stored(Block block, List<String> properties) {
		static Stored of(BlockState state) {
			return new Stored(state.owner, state.values.entrySet().stream().map(entry -> entry.getKey().getName() + "=" + name(entry.getKey(), entry.getValue())).toList());
		}

		/**
		 * Properties are read as a list of "name=value" strings, each applied in turn to the
		 * default state, while Minecraft stores them as a map of name to value.
		 */
		DataResult<BlockState> toState() {
			BlockState state = block.defaultBlockState();
			for (String setting : properties) {
				String[] parts = setting.split("=", 2);
				Property<?> property = block.getStateDefinition().getProperty(parts[0]);
				if (property == null || parts.length < 2) {
					return DataResult.error(() -> "Unknown setting " + setting + " of " + block);
				}
				Optional<BlockState> changed = with(state, property, parts[1]);
				if (changed.isEmpty()) {
					return DataResult.error(() -> "Unknown value in " + setting + " of " + block);
				}
				state = changed.get();
			}
			return DataResult.success(state);
		}

		private static <T extends Comparable<T>> Optional<BlockState> with(BlockState state, Property<T> property, String value) {
			return property.getValue(value).map(v -> state.setValue(property, v));
		}
	}
}
