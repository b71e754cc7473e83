/*
 * Server-to-client answer carrying a room snapshot for an id, or null when none is available. The
 * snapshot is serialized through RoomSnapshot.CODEC with registry access, behind a presence flag,
 * after the id. The handler stores the pair in PreviewCache inside context.execute, so a null
 * snapshot reaches the cache too.
 */
package snownee.spacefold.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.PayloadContext;
import snownee.kiwi.network.PlayPacketHandler;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.client.PreviewCache;
import snownee.spacefold.dim.RoomSnapshot;

@KiwiPacket
public record SSnapshotPacket(int id, @Nullable RoomSnapshot snapshot) implements CustomPacketPayload {
	public static final Type<SSnapshotPacket> TYPE = new Type<>(SpaceFold.id("snapshot"));
	/**
	 * Registry-aware wrapper around RoomSnapshot.CODEC, needed for registry references inside the
	 * snapshot.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, RoomSnapshot> SNAPSHOT_CODEC =
			ByteBufCodecs.fromCodecWithRegistries(RoomSnapshot.CODEC);

	@Override
	public Type<SSnapshotPacket> type() {
		return TYPE;
	}

	public static class Handler implements PlayPacketHandler<SSnapshotPacket> {
		/**
		 * Wire format is the id as VAR_INT, then a boolean, then the snapshot only when that
		 * boolean is true; decoding reads in the same order and yields null when it is false.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SSnapshotPacket> STREAM_CODEC = StreamCodec.of(
				(buf, packet) -> {
					ByteBufCodecs.VAR_INT.encode(buf, packet.id());
					buf.writeBoolean(packet.snapshot() != null);
					if (packet.snapshot() != null) {
						SNAPSHOT_CODEC.encode(buf, packet.snapshot());
					}
				}, buf -> {
					var id = ByteBufCodecs.VAR_INT.decode(buf);
					var snapshot = buf.readBoolean() ? SNAPSHOT_CODEC.decode(buf) : null;
					return new SSnapshotPacket(id, snapshot);
				}
		);

		@Override
		public void handle(SSnapshotPacket p, PayloadContext context) {
			// The id is passed with the snapshot so the cache can file it under the id the client
			// asked for.
			context.execute(() -> PreviewCache.accept(p.id(), p.snapshot()));
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, SSnapshotPacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
