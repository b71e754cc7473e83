/*
 * Captures one room for the GUI voxel preview. of() flattens a RoomSnapshot into a dense list of
 * block states indexed x + y·size + z·size², collects block-entity NBT under the same indices, and
 * scales the cube to fit the target rectangle. Placement is stored as float x/y/w/h. The integer
 * accessors floor the corner and round the extent, and pose() shifts the texture by the fractional
 * remainder so it lands at a sub-pixel position. version records PreviewCache.version() when the
 * state is built.
 */
package snownee.spacefold.client.room;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.client.PreviewCache;
import snownee.spacefold.dim.RoomSnapshot;

public record VoxelRoomRenderState(
		List<BlockState> blocks,
		Int2ObjectMap<CompoundTag> blockEntities,
		int size,
		int snapshotId,
		int version,
		float yaw,
		float pitch,
		float x,
		float y,
		float w,
		float h,
		float scale,
		float alpha,
		@Nullable
		ScreenRectangle scissorArea,
		@Nullable
		ScreenRectangle bounds) implements PictureInPictureRenderState {

	public VoxelRoomRenderState(
			List<BlockState> blocks,
			Int2ObjectMap<CompoundTag> blockEntities,
			int size,
			int snapshotId,
			int version,
			float yaw,
			float pitch,
			float x,
			float y,
			float w,
			float h,
			float scale,
			float alpha,
			@Nullable
			ScreenRectangle scissorArea) {
		// Bounds use the same pixel-aligned rectangle as x0()…y1(), so clipping matches the area
		// that is drawn.
		this(
				blocks, blockEntities, size, snapshotId, version, yaw, pitch, x, y, w, h, scale,
				alpha, scissorArea,
				PictureInPictureRenderState.getBounds(x0(x), y0(y), x0(x) + extent(w), y0(y) + extent(h), scissorArea)
		);
	}

	// Pixel-aligned bounds: the top-left corner is floored and the extent is at least 1px;
	// pose() carries the sub-pixel remainder.
	public int x0() {
		return x0(x);
	}

	public int y0() {
		return y0(y);
	}

	public int x1() {
		return x0(x) + extent(w);
	}

	public int y1() {
		return y0(y) + extent(h);
	}

	public Matrix3x2f pose() {
		// For x = 12.7, x0 is 12 and the translation is 0.7.
		return new Matrix3x2f().translate(x - x0(x), y - y0(y));
	}

	private static int x0(float x) {
		return Mth.floor(x);
	}

	private static int y0(float y) {
		return Mth.floor(y);
	}

	private static int extent(float span) {
		// A span of 0.3 gives 1 and 10.6 gives 11; an empty rectangle still gets one pixel.
		return Math.max(1, Math.round(span));
	}

	/** Returns null for a null snapshot (nothing to submit). */
	@Nullable
	public static VoxelRoomRenderState of(
			@Nullable RoomSnapshot snapshot,
			int snapshotId,
			float yaw,
			float pitch,
			float x,
			float y,
			float x1,
			float y1,
			@Nullable
			ScreenRectangle scissorArea) {
		// Uses a scale factor and alpha of 1.
		return of(snapshot, snapshotId, yaw, pitch, x, y, x1, y1, 1f, 1f, scissorArea);
	}

	@Nullable
	public static VoxelRoomRenderState of(
			@Nullable RoomSnapshot snapshot,
			int snapshotId,
			float yaw,
			float pitch,
			float x,
			float y,
			float x1,
			float y1,
			float scaleK,
			float alpha,
			@Nullable
			ScreenRectangle scissorArea) {
		if (snapshot == null) {
			return null;
		}
		List<BlockState> blocks = flatten(snapshot);
		Int2ObjectMap<CompoundTag> blockEntities = new Int2ObjectOpenHashMap<>();
		for (RoomSnapshot.Entry block : snapshot.blocks()) {
			block.nbt().ifPresent(nbt -> blockEntities.put(index(block, snapshot.size()), nbt));
		}
		// Fits the smaller side. A 200×120 rectangle and size 8 give 120 / 8 × 0.75 = 11.25 per
		// block at scaleK 1.
		float scale = Math.min(x1 - x, y1 - y) / snapshot.size() * 0.75f * scaleK;
		return new VoxelRoomRenderState(
				blocks, blockEntities, snapshot.size(), snapshotId, PreviewCache.version(),
				yaw, pitch, x, y, x1 - x, y1 - y, scale, alpha, scissorArea);
	}

	private static List<BlockState> flatten(RoomSnapshot snapshot) {
		int size = snapshot.size();
		// Filled with air first, so positions absent from the entry list render empty; the list
		// has size³ entries.
		List<BlockState> blocks =
				new ArrayList<>(Collections.nCopies(size * size * size, Blocks.AIR.defaultBlockState()));
		for (RoomSnapshot.Entry block : snapshot.blocks()) {
			// The entry's state is a palette index; a later entry at the same position overwrites
			// an earlier one.
			blocks.set(index(block, size), snapshot.palette().get(block.state()));
		}
		return blocks;
	}

	private static int index(RoomSnapshot.Entry block, int size) {
		// With size 4, (1, 2, 3) maps to 1 + 8 + 48 = 57.
		return block.x() + block.y() * size + block.z() * size * size;
	}

	public void submitDebugOutline(GuiGraphicsExtractor graphics) {
		if (SpaceFoldClientConfig.debugPip && Minecraft.getInstance().hasControlDown()) {
			// Drawn only when debugPip is on and Control is held; the size comes from the
			// pixel-aligned bounds.
			graphics.outline(x0(), y0(), x1() - x0(), y1() - y0(), 0xFFFF00FF);
		}
	}
}
