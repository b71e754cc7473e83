/*
 * Client-to-server request for the room snapshot with a given id, answered with an
 * SSnapshotPacket. The id travels as a VAR_INT. Inside context.execute the handler asks
 * RoomManager for the snapshot in the player's current level and sends it straight back to the
 * same player.
 */
package snownee.spacefold.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import snownee.kiwi.network.KPacketSender;
import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.PayloadContext;
import snownee.kiwi.network.PlayPacketHandler;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.dim.RoomManager;

@KiwiPacket
public record CSnapshotRequestPacket(int id) implements CustomPacketPayload {
	public static final Type<CSnapshotRequestPacket> TYPE = new Type<>(SpaceFold.id("snapshot_request"));

	@Override
	public Type<CSnapshotRequestPacket> type() {
		return TYPE;
	}

	public static class Handler implements PlayPacketHandler<CSnapshotRequestPacket> {
		public static final StreamCodec<RegistryFriendlyByteBuf, CSnapshotRequestPacket> STREAM_CODEC =
				StreamCodec.composite(
						ByteBufCodecs.VAR_INT, CSnapshotRequestPacket::id,
						CSnapshotRequestPacket::new
				);

		@Override
		public void handle(CSnapshotRequestPacket p, PayloadContext context) {
			var player = context.serverPlayer();
			context.execute(() -> {
				var level = player.level();
				// The lookup uses the sender's current level, so the same id can give a different
				// result from a different dimension.
				var snapshot = RoomManager.snapshot(level, p.id);
				// The reply repeats the requested id, so the client can match the answer even when
				// the snapshot is null.
				KPacketSender.send(new SSnapshotPacket(p.id, snapshot), player);
			});
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, CSnapshotRequestPacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
