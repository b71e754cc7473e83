// Stand-in for Minecraft's BlockPlaceContext: where a block item would place its block, next to the
// clicked face unless the clicked block is air.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
	private final BlockPos pos;

	public BlockPlaceContext(UseOnContext context) {
		super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
		BlockPos clicked = context.getClickedPos();
		this.pos = context.getLevel().getBlockState(clicked).isAir() ? clicked : clicked.relative(context.getClickedFace());
	}

	@Override
	public BlockPos getClickedPos() {
		return pos;
	}

	public boolean canPlace() {
		return getLevel().getBlockState(pos).isAir();
	}

	/** The direction the player looks along most. */
	public Direction getNearestLookingDirection() {
		Player player = getPlayer();
		if (player == null) {
			return Direction.NORTH;
		}
		Vec3 view = player.getViewVector(1);
		return Direction.getApproximateNearest(view.x, view.y, view.z);
	}
}
