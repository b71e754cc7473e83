// Stand-in for Jade's StreamServerDataProvider (Jade is not served by any registry), written from the mod's
// call sites: on the server it takes a value from the block being looked at and sends it with its stream
// codec; on the client decodeFromData reads that value back from the accessor.
package snownee.jade.api;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public interface StreamServerDataProvider<T extends BlockAccessor, D> {
	@Nullable D streamData(T accessor);

	StreamCodec<RegistryFriendlyByteBuf, D> streamCodec();

	Identifier getUid();

	/** The value the server sent for this provider, decoded; empty when none arrived. */
	default Optional<D> decodeFromData(T accessor) {
		return accessor.decodeServerData(getUid(), streamCodec());
	}
}
