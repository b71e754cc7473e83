// Stand-in for Minecraft's MetadataSectionType (the game is not served by any registry): one named
// section of a resource's .mcmeta file and how to read it.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

import java.util.function.Function;

public record MetadataSectionType<T>(String name, Function<JsonObject, T> parser) {
}
