// Stand-in for Fabric API's AttachmentType (Fabric API is not served by any registry): a kind of value
// attached to an entity; a persistent one is saved with it through its codec.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentType<A> {
	private final Identifier identifier;
	private final @Nullable Codec<A> persistenceCodec;

	AttachmentType(Identifier identifier, @Nullable Codec<A> persistenceCodec) {
		this.identifier = identifier;
		this.persistenceCodec = persistenceCodec;
	}

	public Identifier identifier() {
		return identifier;
	}

	public @Nullable Codec<A> persistenceCodec() {
		return persistenceCodec;
	}

	public boolean isPersistent() {
		return persistenceCodec != null;
	}
}
