// Stand-in for Minecraft's BlockStateProperties: the shared block settings the mod names.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
	public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
	/**
	 * Values here run north, south, west, east; Minecraft lists the horizontal plane as north,
	 * east, south, west.
	 */
	public static final EnumProperty<Direction> HORIZONTAL_FACING = EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
	public static final BooleanProperty POWERED = BooleanProperty.create("powered");
	public static final IntegerProperty CANDLES = IntegerProperty.create("candles", 1, 4);
	public static final IntegerProperty EGGS = IntegerProperty.create("eggs", 1, 4);
	public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);
	public static final IntegerProperty PICKLES = IntegerProperty.create("pickles", 1, 4);
	public static final IntegerProperty RESPAWN_ANCHOR_CHARGES = IntegerProperty.create("charges", 0, 4);
	public static final EnumProperty<SlabType> SLAB_TYPE = EnumProperty.create("type", SlabType.class);

	private BlockStateProperties() {
	}
}
