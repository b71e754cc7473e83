// Stand-in for Fabric API's AttachmentRegistry: creates attachment types, known by id so that saved
// attachments can be read back.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentRegistry {
	private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

	private AttachmentRegistry() {
	}

	public static <A> AttachmentType<A> createPersistent(Identifier id, Codec<A> codec) {
		AttachmentType<A> type = new AttachmentType<>(id, codec);
		TYPES.put(id, type);
		return type;
	}

	public static @Nullable AttachmentType<?> getAttachmentType(Identifier id) {
		return TYPES.get(id);
	}
}
