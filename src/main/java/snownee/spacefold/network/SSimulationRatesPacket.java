/*
 * Carries the HUD's progress value plus two sections, inputs then outputs, each with its rate
 * entries, an energy figure and a count of entries left out. Entries are written by a hand-made
 * codec because each holds either an item or a fluid; sections and the whole packet use composite
 * codecs. The handler passes the decoded packet to SimulationHud.accept inside context.execute.
 */
package snownee.spacefold.network;

import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.PayloadContext;
import snownee.kiwi.network.PlayPacketHandler;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.client.SimulationHud;

/// Server-to-client packet carrying the simulation progress and the input and output rates shown
/// by the simulation HUD.
@KiwiPacket
public record SSimulationRatesPacket(
		int progress,
		SSimulationRatesPacket.Section inputs,
		SSimulationRatesPacket.Section outputs) implements CustomPacketPayload {
	public static final Type<SSimulationRatesPacket> TYPE = new Type<>(SpaceFold.id("simulation_rates"));

	@Override
	public Type<SSimulationRatesPacket> type() {
		return TYPE;
	}

	/// A list of rate entries plus the energy behind them.
	/// @param hidden number of entries not included in the list
	public record Section(List<Entry> entries, double energy, int hidden) {
		/**
		 * Shared empty section with no entries, zero energy and zero hidden entries.
		 */
		public static final Section EMPTY = new Section(List.of(), 0, 0);

		/**
		 * Wire order is the entry list, then energy as an eight-byte double, then the hidden count
		 * as a VAR_INT.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Section> STREAM_CODEC =
				StreamCodec.composite(
						Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), Section::entries,
						ByteBufCodecs.DOUBLE, Section::energy,
						ByteBufCodecs.VAR_INT, Section::hidden,
						Section::new
				);
	}

	/// One line of a rate panel. Exactly one of `item`/`fluid` is non-null.
	public record Entry(@Nullable ItemVariant item, @Nullable FluidVariant fluid, double rate) {
		/**
		 * Each entry is written as a boolean, then a fluid or item variant, then the rate as a
		 * double. If fluid is non-null it wins and item is not written; otherwise item must be
		 * non-null or requireNonNull throws while encoding.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.of(
				(buf, entry) -> {
					var isFluid = entry.fluid() != null;
					buf.writeBoolean(isFluid);
					if (isFluid) {
						FluidVariant.PACKET_CODEC.encode(buf, entry.fluid());
					} else {
						ItemVariant.PACKET_CODEC.encode(buf, Objects.requireNonNull(entry.item()));
					}
					buf.writeDouble(entry.rate());
				}, buf -> {
					// The leading boolean picks the variant codec, and the rate is read last to
					// match the encode order, so a decoded entry always has exactly one of item or
					// fluid set.
					if (buf.readBoolean()) {
						return new Entry(null, FluidVariant.PACKET_CODEC.decode(buf), buf.readDouble());
					}
					return new Entry(ItemVariant.PACKET_CODEC.decode(buf), null, buf.readDouble());
				}
		);
	}

	public static class Handler implements PlayPacketHandler<SSimulationRatesPacket> {
		/**
		 * Progress is a VAR_INT, followed by the input section and then the output section, both
		 * through Section.STREAM_CODEC.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SSimulationRatesPacket> STREAM_CODEC =
				StreamCodec.composite(
						ByteBufCodecs.VAR_INT, SSimulationRatesPacket::progress,
						Section.STREAM_CODEC, SSimulationRatesPacket::inputs,
						Section.STREAM_CODEC, SSimulationRatesPacket::outputs,
						SSimulationRatesPacket::new
				);

		@Override
		public void handle(SSimulationRatesPacket p, PayloadContext context) {
			// The whole packet goes to the HUD; nothing is checked or transformed here.
			context.execute(() -> SimulationHud.accept(p));
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, SSimulationRatesPacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
