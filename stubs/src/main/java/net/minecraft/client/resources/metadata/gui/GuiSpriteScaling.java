// Stand-in for Minecraft's GuiSpriteScaling (the game is not served by any registry): how a GUI sprite
// fills a rectangle of another size.
package net.minecraft.client.resources.metadata.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public sealed interface GuiSpriteScaling {
	GuiSpriteScaling DEFAULT = new Stretch();

	/** Reads the "scaling" object of a "gui" metadata section. */
	static GuiSpriteScaling parse(JsonObject json) {
		String type = json.has("type") ? json.get("type").getAsString() : "stretch";
		return switch (type) {
			case "tile" -> new Tile(json.get("width").getAsInt(), json.get("height").getAsInt());
			case "nine_slice" -> new NineSlice(json.get("width").getAsInt(), json.get("height").getAsInt(), NineSlice.Border.parse(json.get("border")),
					json.has("stretch_inner") && json.get("stretch_inner").getAsBoolean());
			default -> DEFAULT;
		};
	}

	record Stretch() implements GuiSpriteScaling {
	}

	record Tile(int width, int height) implements GuiSpriteScaling {
	}

	record NineSlice(int width, int height, Border border, boolean stretchInner) implements GuiSpriteScaling {
		public record Border(int left, int top, int right, int bottom) {
			/** A single number for all sides, or an object with left, top, right and bottom. */
			static Border parse(JsonElement json) {
				if (json.isJsonPrimitive()) {
					int size = json.getAsInt();
					return new Border(size, size, size, size);
				}
				JsonObject object = json.getAsJsonObject();
				return new Border(object.get("left").getAsInt(), object.get("top").getAsInt(), object.get("right").getAsInt(), object.get("bottom").getAsInt());
			}
		}
	}
}
