/*
 * Server-to-client delivery of a simulation result for a given container id, where the result may
 * be null. The result is serialized through SimulationResult.CODEC with registry access, behind a
 * presence flag. On receipt, a result whose snapshot id is a preview id first invalidates that
 * cached preview, and then the container id and result, null included, go to
 * SimulatorScreen.acceptResult.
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
import snownee.spacefold.client.SimulatorScreen;
import snownee.spacefold.dim.RoomSnapshot;
import snownee.spacefold.dim.SimulationResult;

@KiwiPacket
public record SSimulationResultPacket(int containerId, @Nullable SimulationResult result) implements CustomPacketPayload {
	public static final Type<SSimulationResultPacket> TYPE = new Type<>(SpaceFold.id("simulation_result"));
	/**
	 * Wraps the Codec with registry-aware ops so registry references inside the result can be
	 * written and read over the network buffer.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, SimulationResult> RESULT_CODEC =
			ByteBufCodecs.fromCodecWithRegistries(SimulationResult.CODEC);

	@Override
	public Type<SSimulationResultPacket> type() {
		return TYPE;
	}

	public static class Handler implements PlayPacketHandler<SSimulationResultPacket> {
		/**
		 * A hand-made codec is used because the result is nullable: container id as VAR_INT, then
		 * a boolean, then the result only when that boolean is true. A null result costs just the
		 * id and one boolean.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SSimulationResultPacket> STREAM_CODEC = StreamCodec.of(
				(buf, packet) -> {
					ByteBufCodecs.VAR_INT.encode(buf, packet.containerId());
					buf.writeBoolean(packet.result() != null);
					if (packet.result() != null) {
						RESULT_CODEC.encode(buf, packet.result());
					}
				}, buf -> {
					var containerId = ByteBufCodecs.VAR_INT.decode(buf);
					var result = buf.readBoolean() ? RESULT_CODEC.decode(buf) : null;
					return new SSimulationResultPacket(containerId, result);
				}
		);

		@Override
		public void handle(SSimulationResultPacket p, PayloadContext context) {
			context.execute(() -> {
				// Invalidate the cached preview snapshot this result refers to.
				if (p.result() != null && RoomSnapshot.isPreviewId(p.result().snapshotId())) {
					PreviewCache.invalidate(p.result().snapshotId());
				}
				// Runs after the invalidation, so a screen reacting to the result will not see the
				// stale cached preview for that snapshot id.
				SimulatorScreen.acceptResult(p.containerId(), p.result());
			});
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, SSimulationResultPacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
