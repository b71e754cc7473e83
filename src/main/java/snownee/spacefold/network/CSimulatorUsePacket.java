/*
 * Client-to-server request to use a simulator block at a given position, with a flag for windows.
 * The codec writes the block position then one boolean. The handler runs its checks inside
 * context.execute: the player must be in the Simulate dimension and within reach of the position,
 * and only then is RoomManager.useSimulator called with the level, player, position and flag.
 */
package snownee.spacefold.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.PayloadContext;
import snownee.kiwi.network.PlayPacketHandler;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.Simulate;

@KiwiPacket
public record CSimulatorUsePacket(BlockPos pos, boolean windows) implements CustomPacketPayload {
	public static final Type<CSimulatorUsePacket> TYPE = new Type<>(SpaceFold.id("simulator_use"));

	@Override
	public Type<CSimulatorUsePacket> type() {
		return TYPE;
	}

	public static class Handler implements PlayPacketHandler<CSimulatorUsePacket> {
		public static final StreamCodec<RegistryFriendlyByteBuf, CSimulatorUsePacket> STREAM_CODEC =
				StreamCodec.composite(
						BlockPos.STREAM_CODEC, CSimulatorUsePacket::pos,
						ByteBufCodecs.BOOL, CSimulatorUsePacket::windows,
						CSimulatorUsePacket::new
				);

		@Override
		public void handle(CSimulatorUsePacket p, PayloadContext context) {
			var player = context.serverPlayer();
			context.execute(() -> {
				var level = player.level();
				// the simulator only works in the Simulate dimension
				if (!level.dimension().equals(Simulate.DIMENSION)) {
					return;
				}
				var pos = p.pos();
				// The 1.0 margin widens the normal block reach by one block; a client-sent
				// position beyond that is ignored without a reply.
				if (!player.isWithinBlockInteractionRange(pos, 1.0d)) {
					return;
				}
				// The windows flag is passed through unchanged; what it changes is decided by
				// RoomManager.
				RoomManager.useSimulator(level, player, pos, p.windows());
			});
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, CSimulatorUsePacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
