// Stand-in for Minecraft's BlockModelGenerators (the game is not served by any registry): where a model
// provider generates block models; the mod generates none, so it holds only the outputs.
package net.minecraft.client.data.models;

import com.google.gson.JsonObject;

import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;

public class BlockModelGenerators {
	public final ItemModelOutput itemModelOutput;
	public final BiConsumer<Identifier, JsonObject> modelOutput;

	public BlockModelGenerators(ItemModelOutput itemModelOutput, BiConsumer<Identifier, JsonObject> modelOutput) {
		this.itemModelOutput = itemModelOutput;
		this.modelOutput = modelOutput;
	}
}
