/*
 * Item that swaps an Interface with a Chamber wall, and an Interface window with a Chamber window,
 * in either direction, copying the facing across. convert maps the clicked state to its
 * counterpart or null. useOn changes the block only on the server and outside the simulation
 * dimension, then shows particles and plays a sound.
 */
package snownee.spacefold.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.block.InterfaceBlock;
import snownee.spacefold.dim.Simulate;

/**
 * Toggles an Interface block and its Chamber wall counterpart, keeping the facing.
 */
public class OpenerItem extends Item {

	public OpenerItem(Properties properties) {
		super(properties);
	}

	/**
	 * Returns null for any block outside the four pairs, and useOn turns that into PASS. Each
	 * branch reads the source block's FACING property and sets it on the target, because the two
	 * block classes declare their own FACING properties.
	 */
	private static @Nullable BlockState convert(BlockState state) {
		Block block = state.getBlock();
		if (block == CoreModule.INTERFACE.get()) {
			return CoreModule.CHAMBER_WALL.get().defaultBlockState().setValue(
					ChamberWallBlock.FACING,
					state.getValue(InterfaceBlock.FACING));
		}
		if (block == CoreModule.INTERFACE_WINDOW.get()) {
			return CoreModule.CHAMBER_WINDOW.get().defaultBlockState().setValue(
					ChamberWallBlock.FACING,
					state.getValue(InterfaceBlock.FACING));
		}
		if (block == CoreModule.CHAMBER_WALL.get()) {
			return CoreModule.INTERFACE.get().defaultBlockState().setValue(
					InterfaceBlock.FACING,
					state.getValue(ChamberWallBlock.FACING));
		}
		if (block == CoreModule.CHAMBER_WINDOW.get()) {
			return CoreModule.INTERFACE_WINDOW.get().defaultBlockState().setValue(
					InterfaceBlock.FACING,
					state.getValue(ChamberWallBlock.FACING));
		}
		return null;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockState state = level.getBlockState(pos);
		BlockState converted = convert(state);
		if (converted == null) {
			return InteractionResult.PASS;
		}
		// The client reports SUCCESS before the dimension check, so inside the simulation
		// dimension the client still reports SUCCESS while the server returns PASS and changes
		// nothing.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (level.dimension().equals(Simulate.DIMENSION)) {
			return InteractionResult.PASS;
		}
		// UPDATE_ALL notifies neighbours and sends the change to clients.
		level.setBlock(pos, converted, Block.UPDATE_ALL);
		// This cast holds because client levels already returned above.
		ServerLevel serverLevel = (ServerLevel) level;
		// Sends 16 end-rod particles centred on the block, spread 0.35 on each axis, with speed
		// 0.02.
		serverLevel.sendParticles(
				ParticleTypes.END_ROD,
				pos.getX() + 0.5,
				pos.getY() + 0.5,
				pos.getZ() + 0.5,
				16,
				0.35,
				0.35,
				0.35,
				0.02);
		// A null player makes the sound audible to every nearby player, including the user.
		level.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 1, 1);
		return InteractionResult.SUCCESS;
	}
}
