// Stand-in for Fabric API's CustomIngredientSerializer: reads and writes one kind of custom ingredient;
// registered serializers are found by id when an ingredient is read.
package net.fabricmc.fabric.api.recipe.v1.ingredient;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public interface CustomIngredientSerializer<T extends CustomIngredient> {
	/** The key naming the serializer in a written ingredient. */
	String TYPE_KEY = "fabric:type";

	Identifier getIdentifier();

	MapCodec<T> getCodec();

	StreamCodec<RegistryFriendlyByteBuf, T> getStreamCodec();

	static void register(CustomIngredientSerializer<?> serializer) {
		if (Registered.SERIALIZERS.putIfAbsent(serializer.getIdentifier(), serializer) != null) {
			throw new IllegalArgumentException("A custom ingredient serializer is already registered as " + serializer.getIdentifier());
		}
	}

	static @Nullable CustomIngredientSerializer<?> get(Identifier id) {
		return Registered.SERIALIZERS.get(id);
	}

	final class Registered {
		private static final Map<Identifier, CustomIngredientSerializer<?>> SERIALIZERS = new LinkedHashMap<>();

		private Registered() {
		}
	}
}
