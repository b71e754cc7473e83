// Part of the Kiwi stand-in: finds a mod's @KiwiConfig, @KiwiModule and @KiwiPacket classes in its code
// folder (read with ASM, so no class is loaded just to look at it), loads the settings, registers each
// module's static KiwiGO fields under MODID:NAME with an item for every block, runs the modules'
// addEntries and init, and registers each packet's nested Handler for its TYPE.
package snownee.kiwi;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import snownee.kiwi.block.IKiwiBlock;
import snownee.kiwi.config.ConfigHandler;
import snownee.kiwi.config.KiwiConfig;
import snownee.kiwi.config.KiwiConfigManager;
import snownee.kiwi.loader.event.InitEvent;
import snownee.kiwi.network.KiwiPacket;
import snownee.kiwi.network.KiwiPackets;
import snownee.kiwi.network.PlayPacketHandler;

public final class Kiwi {
	private Kiwi() {
	}

	/** Sets up every Kiwi class of the mod whose classes are under root. */
	public static void loadMod(String modId, Path root) {
		List<String> configs = new ArrayList<>();
		List<String> modules = new ArrayList<>();
		List<String> packets = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
				try (InputStream stream = Files.newInputStream(file)) {
					ClassReader reader = new ClassReader(stream);
					reader.accept(new ClassVisitor(Opcodes.ASM9) {
						@Override
						public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
							String name = reader.getClassName().replace('/', '.');
							if (descriptor.equals(descriptor(KiwiConfig.class))) {
								configs.add(name);
							} else if (descriptor.equals(descriptor(KiwiModule.class))) {
								modules.add(name);
							} else if (descriptor.equals(descriptor(KiwiPacket.class))) {
								packets.add(name);
							}
							return null;
						}
					}, ClassReader.SKIP_CODE);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try {
			for (String name : configs) {
				Class<?> type = Class.forName(name);
				String kind = type.getAnnotation(KiwiConfig.class).type().name().toLowerCase(Locale.ROOT);
				ConfigHandler handler = new ConfigHandler(type, FabricLoader.getInstance().getConfigDir().resolve(modId + "-" + kind + ".json"));
				KiwiConfigManager.register(type, handler);
				handler.load();
			}
			List<AbstractModule> loaded = new ArrayList<>();
			for (String name : modules) {
				AbstractModule.loadingModId = modId;
				Class<?> type = Class.forName(name, true, Kiwi.class.getClassLoader());
				AbstractModule module = (AbstractModule) type.getDeclaredConstructor().newInstance();
				registerFields(modId, type);
				loaded.add(module);
			}
			InitEvent event = new InitEvent();
			for (AbstractModule module : loaded) {
				module.addEntries();
				module.init(event);
			}
			event.runQueuedWork();
			for (String name : packets) {
				Class<?> type = Class.forName(name);
				CustomPacketPayload.Type<?> packetType = (CustomPacketPayload.Type<?>) type.getField("TYPE").get(null);
				KiwiPackets.register(packetType, (PlayPacketHandler<?>) Class.forName(name + "$Handler").getDeclaredConstructor().newInstance());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load the Kiwi classes of " + modId, e);
		}
	}

	private static String descriptor(Class<?> annotation) {
		return "L" + annotation.getName().replace('.', '/') + ";";
	}

	private static void registerFields(String modId, Class<?> type) throws IllegalAccessException {
		KiwiModule.Category category = type.getAnnotation(KiwiModule.Category.class);
		List<Item> items = new ArrayList<>();
		List<CreativeModeTab> tabs = new ArrayList<>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || !KiwiGO.class.isAssignableFrom(field.getType())) {
				continue;
			}
			KiwiModule.Name name = field.getAnnotation(KiwiModule.Name.class);
			Identifier id = Identifier.fromNamespaceAndPath(modId, name != null ? name.value() : field.getName().toLowerCase(Locale.ROOT));
			KiwiGO<?> object = (KiwiGO<?>) field.get(null);
			Object value = object.getOrCreate();
			register(object, registryOf(object, value), id);
			if (value instanceof Block block) {
				Item item = new BlockItem(block, new Item.Properties()) {
					@Override
					public Component getName(ItemStack stack) {
						return block instanceof IKiwiBlock kiwiBlock ? kiwiBlock.getName(stack) : super.getName(stack);
					}
				};
				Registry.register(BuiltInRegistries.ITEM, id, item);
				items.add(item);
			} else if (value instanceof Item item) {
				items.add(item);
			} else if (value instanceof CreativeModeTab tab) {
				tabs.add(tab);
			}
		}
		if (category != null) {
			CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse(category.value()));
			if (tab != null) {
				items.forEach(item -> tab.getDisplayItems().add(new ItemStack(item)));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void register(KiwiGO<T> object, Registry<?> registry, Identifier id) {
		Registry<? super T> target = (Registry<? super T>) registry;
		Registry.register((Registry<Object>) target, id, object.getOrCreate());
		object.setRegistry(target);
	}

	/** The registry named by the field, or the one for the object's kind. */
	private static Registry<?> registryOf(KiwiGO<?> object, Object value) {
		ResourceKey<? extends Registry<?>> key = object.registryKey();
		if (key == null) {
			key = value instanceof PoiType ? Registries.POINT_OF_INTEREST_TYPE
					: value instanceof CreativeModeTab ? Registries.CREATIVE_MODE_TAB
					: value instanceof Block ? Registries.BLOCK
					: value instanceof Item ? Registries.ITEM : null;
		}
		@SuppressWarnings({"unchecked", "rawtypes"})
		Registry<?> registry = key == null ? null : BuiltInRegistries.get((ResourceKey) key);
		if (registry == null) {
			throw new IllegalStateException("No registry for " + value);
		}
		return registry;
	}
}
