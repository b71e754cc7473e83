// Stand-in for Minecraft's ModelTemplates (the game is not served by any registry): the vanilla model
// templates the mod generates from.
package net.minecraft.client.data.models.model;

import net.minecraft.resources.Identifier;

public final class ModelTemplates {
	public static final ModelTemplate CUBE_ALL = new ModelTemplate(Identifier.withDefaultNamespace("block/cube_all"), "all");
	public static final ModelTemplate FLAT_ITEM = new ModelTemplate(Identifier.withDefaultNamespace("item/generated"), "layer0");

	private ModelTemplates() {
	}
}
