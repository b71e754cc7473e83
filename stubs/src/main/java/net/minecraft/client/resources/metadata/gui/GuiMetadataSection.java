// Stand-in for Minecraft's GuiMetadataSection (the game is not served by any registry): the "gui"
// section of a GUI sprite's .mcmeta file.
package net.minecraft.client.resources.metadata.gui;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public record GuiMetadataSection(GuiSpriteScaling scaling) {
	public static final MetadataSectionType<GuiMetadataSection> TYPE = new MetadataSectionType<>("gui",
			json -> new GuiMetadataSection(json.has("scaling") ? GuiSpriteScaling.parse(json.getAsJsonObject("scaling")) : GuiSpriteScaling.DEFAULT));
}
