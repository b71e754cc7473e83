/*
 * Server-to-client instruction to highlight a list of block positions with cube particles. The
 * codec writes the position list, the colour as a fixed four-byte INT and the life as a VAR_INT,
 * in that order. On receipt the handler passes all three values unchanged to
 * CubeParticleHighlighter.highlight inside context.execute.
 */
package snownee.spacefold.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.PayloadContext;
import snownee.kiwi.network.PlayPacketHandler;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.client.particle.CubeParticleHighlighter;

@KiwiPacket
public record SHighlightBlocksPacket(List<BlockPos> positions, int color, int life) implements CustomPacketPayload {
	public static final Type<SHighlightBlocksPacket> TYPE = new Type<>(SpaceFold.id("highlight_blocks"));

	@Override
	public Type<SHighlightBlocksPacket> type() {
		return TYPE;
	}

	public static class Handler implements PlayPacketHandler<SHighlightBlocksPacket> {
		/**
		 * Field order here is the wire order; encode and decode both follow it, so reordering the
		 * arguments changes the format on both sides together.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SHighlightBlocksPacket> STREAM_CODEC =
				StreamCodec.composite(
						BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), SHighlightBlocksPacket::positions,
						ByteBufCodecs.INT, SHighlightBlocksPacket::color,
						ByteBufCodecs.VAR_INT, SHighlightBlocksPacket::life,
						SHighlightBlocksPacket::new
				);

		@Override
		public void handle(SHighlightBlocksPacket p, PayloadContext context) {
			// No checks are made here; an empty list or any colour and life are handed on as
			// received.
			context.execute(() -> CubeParticleHighlighter.highlight(p.positions(), p.color(), p.life()));
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, SHighlightBlocksPacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
