// Stand-in for Jade's JadeClient (Jade is not served by any registry), written from the mod's call sites:
// the recipe lookup plugins, and the tooltip of the block the player looks at. The "jade" entrypoint
// plugins register on first use; the server's data providers write through their stream codecs into
// the client's accessor, then the tooltip providers of the block's class add the lines.
package snownee.jade;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.compat.RecipeLookupPlugin;
import snownee.jade.impl.WailaRegistration;

public final class JadeClient {
	/** Recipe viewers that can show the recipes or uses of a stack; none unless someone adds one. */
	public static final List<RecipeLookupPlugin> recipeLookupPlugins = new ArrayList<>();
	private static final IPluginConfig CONFIG = new IPluginConfig() {
	};
	private static @Nullable WailaRegistration registration;

	private JadeClient() {
	}

	/** Registers every "jade" entrypoint plugin, once: all common sides, then all client sides. */
	public static synchronized WailaRegistration init() {
		if (registration == null) {
			WailaRegistration created = new WailaRegistration();
			List<IWailaPlugin> plugins = FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class);
			plugins.forEach(plugin -> plugin.register(created));
			plugins.forEach(plugin -> plugin.registerClient(created));
			registration = created;
		}
		return registration;
	}

	/** The tooltip lines for the block at pos in the client's level, looked at on side, with data from the server's level. */
	public static List<Component> tooltipFor(Level level, BlockPos pos, Direction side, ServerLevel serverLevel) {
		WailaRegistration providers = init();
		BlockState state = level.getBlockState(pos);
		BlockAccessor accessor = new BlockAccessor(level, pos, state, level.getBlockEntity(pos), side);
		BlockEntity serverBlockEntity = serverLevel.getBlockEntity(pos);
		if (serverBlockEntity != null) {
			BlockAccessor serverAccessor = new BlockAccessor(serverLevel, pos, serverLevel.getBlockState(pos), serverBlockEntity, side);
			for (StreamServerDataProvider<BlockAccessor, ?> provider : providers.dataProviders(serverBlockEntity.getClass())) {
				byte[] data = writeData(provider, serverAccessor, serverLevel);
				if (data != null) {
					accessor.putServerData(provider.getUid(), data);
				}
			}
		}
		List<Component> lines = new ArrayList<>();
		ITooltip tooltip = lines::add;
		for (IBlockComponentProvider provider : providers.componentProviders(state.getBlock().getClass())) {
			provider.appendTooltip(tooltip, accessor, CONFIG);
		}
		return lines;
	}

	/** The provider's value encoded with its stream codec, or null when it has nothing to send. */
	private static <D> byte @Nullable [] writeData(StreamServerDataProvider<BlockAccessor, D> provider, BlockAccessor accessor, ServerLevel serverLevel) {
		D value = provider.streamData(accessor);
		if (value == null) {
			return null;
		}
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverLevel.registryAccess());
		provider.streamCodec().encode(buf, value);
		byte[] data = new byte[buf.readableBytes()];
		buf.readBytes(data);
		return data;
	}
}
