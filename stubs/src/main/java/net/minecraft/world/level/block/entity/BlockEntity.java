// Stand-in for Minecraft's BlockEntity (the game is not served by any registry): the data of one block,
// saved and loaded through ValueOutput/ValueInput over NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class BlockEntity {
	private final BlockEntityType<?> type;
	protected final BlockPos worldPosition;
	protected @Nullable Level level;
	private BlockState blockState;
	private boolean removed;

	/**
	 * Any state is accepted here, while Minecraft's constructor throws when the type is not valid
	 * for the state's block.
	 */
	protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	/** Makes the block entity that the saved tag's "id" names, and loads it. */
	public static @Nullable BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
		// A missing or unknown id gives null silently here, whereas Minecraft logs that it skips
		// the entry.
		Identifier id = Identifier.read(tag.getStringOr("id", "")).result().orElse(null);
		BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
		BlockEntity blockEntity = type == null ? null : type.create(pos, state);
		if (blockEntity != null) {
			blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
		}
		return blockEntity;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	public void setBlockState(BlockState state) {
		this.blockState = state;
	}

	public @Nullable Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public boolean hasLevel() {
		return level != null;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved() {
		removed = true;
	}

	public void clearRemoved() {
		removed = false;
	}

	/** Marks the data as changed, so that the level is saved. */
	public void setChanged() {
	}

	protected void saveAdditional(ValueOutput output) {
	}

	protected void loadAdditional(ValueInput input) {
	}

	/** What a client is sent of this block entity. */
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return new CompoundTag();
	}

	/** A client's copy receiving what getUpdateTag gave. */
	public void handleUpdateTag(ValueInput input) {
		loadWithComponents(input);
	}

	protected void applyImplicitComponents(DataComponentGetter components) {
	}

	protected void collectImplicitComponents(DataComponentMap.Builder components) {
	}

	/** Loads the saved data, then the saved components. */
	public final void loadWithComponents(ValueInput input) {
		// The loaded components go straight to applyImplicitComponents and are not kept, so
		// collectComponents later returns only what collectImplicitComponents adds. Minecraft
		// keeps them on the block entity.
		loadAdditional(input);
		input.read("components", DataComponentMap.CODEC).ifPresent(this::applyImplicitComponents);
	}

	public final void loadCustomOnly(ValueInput input) {
		loadAdditional(input);
	}

	public final void saveCustomOnly(ValueOutput output) {
		saveAdditional(output);
	}

	public final void saveWithId(ValueOutput output) {
		output.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
		saveWithoutMetadata(output);
	}

	public final void saveWithoutMetadata(ValueOutput output) {
		saveAdditional(output);
		DataComponentMap components = collectComponents();
		if (!components.isEmpty()) {
			output.store("components", DataComponentMap.CODEC, components);
		}
	}

	/** Id, position, data and components. */
	public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		saveWithId(output);
		output.putInt("x", worldPosition.getX());
		output.putInt("y", worldPosition.getY());
		output.putInt("z", worldPosition.getZ());
		return output.buildResult();
	}

	public final DataComponentMap collectComponents() {
		DataComponentMap.Builder builder = DataComponentMap.builder();
		collectImplicitComponents(builder);
		return builder.build();
	}

	/** What a placed item hands on to the block entity. */
	public final void applyComponentsFromItemStack(ItemStack stack) {
		applyImplicitComponents(stack);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + worldPosition;
	}
}
