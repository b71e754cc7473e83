/*
 * Client-to-server request to open the repeater configuration menu for the item in one of the
 * sender's inventory slots. The payload carries only the slot index, written as a VAR_INT. The
 * handler takes the sending player, then passes the work to context.execute, where the slot is
 * bounds-checked and the stack must pass both the template and permission checks before a
 * RepeaterMenu is opened on it.
 */
package snownee.spacefold.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.SimpleMenuProvider;

import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.PayloadContext;
import snownee.kiwi.network.PlayPacketHandler;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.menu.RepeaterMenu;

@KiwiPacket
public record CRepeaterConfigPacket(int slot) implements CustomPacketPayload {
	public static final Type<CRepeaterConfigPacket> TYPE = new Type<>(SpaceFold.id("repeater_config"));

	@Override
	public Type<CRepeaterConfigPacket> type() {
		return TYPE;
	}

	public static class Handler implements PlayPacketHandler<CRepeaterConfigPacket> {
		public static final StreamCodec<RegistryFriendlyByteBuf, CRepeaterConfigPacket> STREAM_CODEC =
				StreamCodec.composite(
						ByteBufCodecs.VAR_INT, CRepeaterConfigPacket::slot,
						CRepeaterConfigPacket::new
				);

		@Override
		public void handle(CRepeaterConfigPacket p, PayloadContext context) {
			var player = context.serverPlayer();
			context.execute(() -> {
				var inventory = player.getInventory();
				var slot = p.slot();
				// The index comes from the client, so it is bounded before getItem; with a
				// container size of 41, slot 41 or -1 is dropped silently.
				if (slot < 0 || slot >= inventory.getContainerSize()) {
					return;
				}
				var stack = inventory.getItem(slot);
				// Both checks must pass, so a non-template stack or a player who may not configure
				// it gets no menu and no reply.
				if (!FactoryBlockEntity.isTemplateStack(stack) || !RepeaterMenu.canConfigure(player, stack)) {
					return;
				}
				// The menu is built on the stack looked up from the slot, not on anything sent by
				// the client.
				player.openMenu(new SimpleMenuProvider(
						(id, inv, $) -> new RepeaterMenu(id, inv, stack),
						Component.translatable("gui.spacefold.repeater_config")
				));
			});
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, CRepeaterConfigPacket> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
