/*
 * The server side streams a repeater block entity's throttle as a double. The nested Client
 * decodes that value through the same provider instance and shows it as a rounded percentage. Both
 * classes return the same "repeater" id.
 */
package snownee.spacefold.compat.jade;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.block.entity.RepeaterBlockEntity;

public class RepeaterProvider implements StreamServerDataProvider<BlockAccessor, Double> {
	public static final RepeaterProvider INSTANCE = new RepeaterProvider();

	private RepeaterProvider() {
	}

	@Override
	public Double streamData(BlockAccessor accessor) {
		// The cast relies on this provider being registered only against RepeaterBlockEntity in
		// JadeCompat.
		var be = (RepeaterBlockEntity) accessor.typedBlockEntity();
		return be.getThrottle();
	}

	@Override
	public StreamCodec<RegistryFriendlyByteBuf, Double> streamCodec() {
		// Encodes the throttle as a plain double.
		return ByteBufCodecs.DOUBLE.cast();
	}

	@Override
	public Identifier getUid() {
		return SpaceFold.id("repeater");
	}

	public static class Client implements IBlockComponentProvider {
		public static final Client INSTANCE = new Client();

		private Client() {
		}

		@Override
		public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
			// An empty Optional means no data arrived, so no line is added.
			Optional<Double> value = RepeaterProvider.INSTANCE.decodeFromData(accessor);
			// For example, v = 0.456 gives Math.round(45.6) = 46, displayed as "46%".
			value.ifPresent(v -> tooltip.add(Component.translatable(
					"jade.spacefold.repeater_percent",
					Math.round(v * 100) + "%")));
		}

		@Override
		public Identifier getUid() {
			return SpaceFold.id("repeater");
		}
	}
}
