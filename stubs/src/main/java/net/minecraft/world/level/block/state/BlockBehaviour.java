// Stand-in for Minecraft's BlockBehaviour (the game is not served by any registry): what a block does
// when used, broken, ticked or asked for drops; overridden by blocks and called through BlockState.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public abstract class BlockBehaviour {
	protected final Properties properties;

	protected BlockBehaviour(Properties properties) {
		this.properties = properties;
	}

	/** A codec that makes the block from default properties. */
	public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> constructor) {
		return MapCodec.unit(() -> constructor.apply(Properties.of()));
	}

	protected abstract MapCodec<? extends Block> codec();

	public Properties properties() {
		return properties;
	}

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return InteractionResult.PASS;
	}

	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	protected @Nullable MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
		return null;
	}

	/** The block's loot table, data/NAMESPACE/loot_table/blocks/PATH.json; none gives no drops. */
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		return LootTable.forBlock((Block) this).getRandomItems(params);
	}

	protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
		return new ItemStack((Block) this);
	}

	/** A scheduled tick. */
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
	}

	/** Whether the face toward an adjacent block is left undrawn. */
	protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
		return false;
	}

	protected boolean isSignalSource(BlockState state) {
		return false;
	}

	protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		return 0;
	}

	/**
	 * Holds only destroy time and explosion resistance, while Minecraft's Properties also carries
	 * sound, map colour, light and collision, which its ofFullCopy copies too.
	 */
	public static class Properties {
		private float destroyTime;
		private float explosionResistance;

		public static Properties of() {
			return new Properties();
		}

		public static Properties ofFullCopy(BlockBehaviour block) {
			Properties copy = new Properties();
			copy.destroyTime = block.properties.destroyTime;
			copy.explosionResistance = block.properties.explosionResistance;
			return copy;
		}

		public Properties strength(float strength) {
			return strength(strength, strength);
		}

		/**
		 * Explosion resistance is stored unclamped: strength(-1) gives -1 here, while Minecraft
		 * raises a negative resistance to 0.
		 */
		public Properties strength(float destroyTime, float explosionResistance) {
			this.destroyTime = destroyTime;
			this.explosionResistance = explosionResistance;
			return this;
		}

		public float destroyTime() {
			return destroyTime;
		}
	}
}
