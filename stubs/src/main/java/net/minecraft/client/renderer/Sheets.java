// Stand-in for Minecraft's Sheets (the game is not served by any registry): render types that draw with
// the block atlas.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class Sheets {
	/**
	 * These setups give only a pipeline and no texture, unlike the game's sheets, which bind the
	 * block atlas.
	 */
	private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.create("cutout_block_sheet", RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).createRenderSetup());
	private static final RenderType CUTOUT_BLOCK_ITEM_SHEET = RenderType.create("cutout_block_item_sheet", RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).createRenderSetup());
	private static final RenderType TRANSLUCENT_BLOCK_SHEET = RenderType.create("translucent_block_sheet", RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).createRenderSetup());

	private Sheets() {
	}

	public static RenderType cutoutBlockSheet() {
		return CUTOUT_BLOCK_SHEET;
	}

	public static RenderType cutoutBlockItemSheet() {
		return CUTOUT_BLOCK_ITEM_SHEET;
	}

	public static RenderType translucentBlockSheet() {
		return TRANSLUCENT_BLOCK_SHEET;
	}
}
