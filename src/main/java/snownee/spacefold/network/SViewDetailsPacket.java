/*
 * Server-to-client packet that opens the details screen with a list of item entries, a progress
 * flag, a snapshot id and an item stack. The static helpers derive entries and a snapshot id from
 * the SIMULATION_RESULT component on a stack, so a sender can fill the packet from one stack.
 * Entries use a composite codec of item variant and two VAR_LONG counts; the stack uses the
 * optional codec, so an empty stack can be sent. On receipt the handler closes the player's open
 * container and then opens a DetailsScreen.
 */
package snownee.spacefold.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.PayloadContext;
import snownee.kiwi.network.PlayPacketHandler;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.client.DetailsScreen;
import snownee.spacefold.dim.SimulationResult;

@KiwiPacket
public record SViewDetailsPacket(List<SViewDetailsPacket.Entry> entries, boolean showProgress, int snapshotId, ItemStack stack) implements CustomPacketPayload {
	public static final Type<SViewDetailsPacket> TYPE = new Type<>(SpaceFold.id("view_details"));

	@Override
	public Type<SViewDetailsPacket> type() {
		return TYPE;
	}

	/// Both `provided` and `total` are set to the material count.
	public static List<Entry> entriesFrom(ItemStack stack) {
		// A stack without the simulation result component gives an empty, immutable list.
		var result = stack.get(CoreModule.SIMULATION_RESULT.get());
		if (result == null) {
			return List.of();
		}
		var entries = new ArrayList<Entry>();
		for (var material : result.materials()) {
			// Each material appears once per occurrence in the result, in the result's order; for
			// a material with count 12 the entry is (item, 12, 12).
			entries.add(new Entry(material.item(), material.count(), material.count()));
		}
		return entries;
	}

	/**
	 * Returns SimulationResult.NO_SNAPSHOT when the stack carries no simulation result.
	 */
	public static int snapshotIdFrom(ItemStack stack) {
		var result = stack.get(CoreModule.SIMULATION_RESULT.get());
		return result == null ? SimulationResult.NO_SNAPSHOT : result.snapshotId();
	}

	public record Entry(ItemVariant item, long provided, long total) {
		public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC =
				StreamCodec.composite(
						ItemVariant.PACKET_CODEC, Entry::item,
						ByteBufCodecs.VAR_LONG, Entry::provided,
						ByteBufCodecs.VAR_LONG, Entry::total,
						Entry::new
				);
	}

	public static class Handler implements PlayPacketHandler<SViewDetailsPacket> {
		/**
		 * Wire order is the entry list, the progress flag, the snapshot id as VAR_INT, then the
		 * stack through ItemStack.OPTIONAL_STREAM_CODEC, which also accepts an empty stack.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SViewDetailsPacket> STREAM_CODEC =
				StreamCodec.composite(
						Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), SViewDetailsPacket::entries,
						ByteBufCodecs.BOOL, SViewDetailsPacket::showProgress,
						ByteBufCodecs.VAR_INT, SViewDetailsPacket::snapshotId,
						ItemStack.OPTIONAL_STREAM_CODEC, SViewDetailsPacket::stack,
						SViewDetailsPacket::new
				);

		@Override
		public void handle(SViewDetailsPacket p, PayloadContext context) {
			context.execute(() -> {
				var minecraft = Minecraft.getInstance();
				// The open container is closed before the new screen is set, so the details screen
				// replaces any menu the player had open; requireNonNull throws if there is no
				// local player.
				Objects.requireNonNull(minecraft.player).closeContainer();
				// The fourth constructor argument is always -1 for screens opened from this
				// packet.
				minecraft.setScreen(new DetailsScreen(p.entries(), p.showProgress(), p.snapshotId(), -1, p.stack()));
			});
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, SViewDetailsPacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
