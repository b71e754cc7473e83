/*
 * Client entrypoint that wires the mod's client side into the game when the client starts. It
 * registers menu screens, particle providers and groups, a HUD element, tooltip hooks,
 * picture-in-picture renderers, model-loading hooks, a paint-atlas tick and client commands. Item
 * tooltips flow through appendSimulationTooltip into addSection and format, and fluid amounts pass
 * through FluidAmounts on the way. The voxel-room and preview caches are cleared when the level
 * changes or the connection drops. registerFactoryRenderer is a separate static method that
 * onInitializeClient does not call.
 */
package snownee.spacefold.util;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.data.models.model.ItemModelUtils;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import snownee.kiwi.loader.ClientPlatform;
import snownee.kiwi.loader.Platform;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.client.ClientSimulationTooltip;
import snownee.spacefold.client.FacingCtmModel;
import snownee.spacefold.client.FactoryRenderer;
import snownee.spacefold.client.FactoryScreen;
import snownee.spacefold.client.PreviewCache;
import snownee.spacefold.client.RepeaterScreen;
import snownee.spacefold.client.SimulationHud;
import snownee.spacefold.client.SimulationTooltip;
import snownee.spacefold.client.SimulatorScreen;
import snownee.spacefold.client.ViewDetailsKey;
import snownee.spacefold.client.paint.PaintAtlas;
import snownee.spacefold.client.paint.PaintRoot;
import snownee.spacefold.client.paint.RepeaterPaintSpecialRenderer;
import snownee.spacefold.client.particle.BeamParticle;
import snownee.spacefold.client.particle.BeamParticleGroup;
import snownee.spacefold.client.particle.BeamParticleProvider;
import snownee.spacefold.client.particle.BeamRenderType;
import snownee.spacefold.client.particle.CubeParticle;
import snownee.spacefold.client.particle.CubeParticleGroup;
import snownee.spacefold.client.particle.CubeParticleProvider;
import snownee.spacefold.client.particle.CubeRenderType;
import snownee.spacefold.client.room.RoomSkyRenderer;
import snownee.spacefold.client.room.VoxelRoomRenderer;
import snownee.spacefold.client.sky.FogVolume;
import snownee.spacefold.command.ClientCommand;
import snownee.spacefold.dim.SimulationResult;

public class ClientProxy implements ClientModInitializer {

	/**
	 * Unit carries no data, so for this key only whether it is set on a render state can matter.
	 */
	public static final RenderStateDataKey<Unit> NO_BOB = RenderStateDataKey.create(() -> "no_bob");

	/**
	 * Not called from onInitializeClient, so the factory block-entity renderer is registered only
	 * when some other code calls this method.
	 */
	public static void registerFactoryRenderer() {
		ClientPlatform.registerBlockEntityRenderer(CoreModule.FACTORY_BE.getOrCreate(), FactoryRenderer::new);
	}

	/**
	 * Runs for every item tooltip. A stack without a simulation result gets only the configure
	 * hint, and only when ViewDetailsKey.canConfigure accepts it. A stack with a result gets the
	 * input and output sections while Shift is held, and then always gets the materials hint.
	 */
	private static void appendSimulationTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag flag, List<Component> lines) {
		var progress = ViewDetailsKey.progress();
		// Hint brightness follows the key's progress: 0 gives 170, 1 gives 255, and 0.5 gives 170
		// + round(42.5) = 213.
		int shade = 170 + Math.round(progress * 85);
		// The same shade goes into the red, green and blue bytes, so the hint stays grey; for
		// example, 170 packs to 0xAAAAAA.
		int color = shade << 16 | shade << 8 | shade;
		var result = stack.get(CoreModule.SIMULATION_RESULT.get());
		if (result == null) {
			if (ViewDetailsKey.canConfigure(stack)) {
				lines.add(Component.translatable("gui.spacefold.repeater_configure_hint", Component.keybind("key.spacefold.view_details")).withColor(color));
			}
			return;
		}
		if (Minecraft.getInstance().hasShiftDown()) {
			addSection(lines, "gui.spacefold.inputs", result.inputs());
			addSection(lines, "gui.spacefold.outputs", result.outputs());
		}
		lines.add(Component.translatable("gui.spacefold.repeater_materials_hint", Component.keybind("key.spacefold.view_details")).withColor(color));
	}

	private static void addSection(List<Component> lines, String header, SimulationResult.Rates rates) {
		// Nothing, not even the header, is written for an empty rate set. Energy counts only when
		// it is positive, so zero or negative energy is treated as absent.
		if (rates.items().isEmpty() && rates.fluids().isEmpty() && rates.energy() <= 0) {
			return;
		}
		lines.add(Component.translatable(header));
		for (var entry : rates.items().object2DoubleEntrySet()) {
			lines.add(Component.translatable("gui.spacefold.item_rate", entry.getKey().toStack().getHoverName(), format(entry.getDoubleValue())));
		}
		for (var entry : rates.fluids().object2DoubleEntrySet()) {
			// Fluid rates are held in droplets and shown in millibuckets; for example, 81000 is
			// shown as "1000.0".
			lines.add(Component.translatable("gui.spacefold.fluid_rate", FluidVariantAttributes.getName(entry.getKey()), format(FluidAmounts.toMilliBuckets(entry.getDoubleValue()))));
		}
		if (rates.energy() > 0) {
			lines.add(Component.translatable("gui.spacefold.energy_rate", format(rates.energy())));
		}
	}

	private static String format(double value) {
		// Locale.ROOT keeps '.' as the decimal separator whatever the player's locale is, and one
		// decimal place is kept, so 12.34 becomes "12.3".
		return String.format(Locale.ROOT, "%.1f", value);
	}

	@Override
	public void onInitializeClient() {
		// Only outside production, and only when the system property spacefold.autoQuit is true,
		// the client stops as soon as it has finished starting.
		if (!Platform.isProduction() && Boolean.getBoolean("spacefold.autoQuit")) {
			ClientLifecycleEvents.CLIENT_STARTED.register(Minecraft::stop);
		}

		ViewDetailsKey.register();
		// The facing connected-texture model is registered only when the "athena" mod is present.
		if (Platform.isModLoaded("athena")) {
			FacingCtmModel.register();
		}

		// Screens
		MenuScreens.register(CoreModule.SIMULATOR_MENU.getOrCreate(), (menu, inv, title) -> new SimulatorScreen(menu, inv, title));
		MenuScreens.register(CoreModule.FACTORY_MENU.getOrCreate(), (menu, inv, title) -> new FactoryScreen(menu, inv, title));
		MenuScreens.register(CoreModule.REPEATER_MENU.getOrCreate(), (menu, inv, title) -> new RepeaterScreen(menu, inv, title));

		// Particles
		ParticleProviderRegistry.getInstance().register(CoreModule.CUBE.getOrCreate(), new CubeParticleProvider());
		ParticleProviderRegistry.getInstance().register(CoreModule.BEAM.getOrCreate(), new BeamParticleProvider());
		// Each custom particle render type is tied to the group factory that batches particles of
		// that type.
		ParticleGroupRegistry.register(CubeParticle.RENDER_TYPE, CubeParticleGroup::new);
		ParticleGroupRegistry.register(BeamParticle.RENDER_TYPE, BeamParticleGroup::new);
		CubeRenderType.bootstrap();
		BeamRenderType.bootstrap();
		FogVolume.init();

		// HUD and tooltips
		HudElementRegistry.attachElementAfter(VanillaHudElements.SCOREBOARD, SpaceFold.id("simulation_rates"), new SimulationHud());
		ItemTooltipCallback.EVENT.register(ClientProxy::appendSimulationTooltip);
		// Only SimulationTooltip data is turned into a client component here; for any other
		// component null is returned, which leaves it unhandled by this callback.
		ClientTooltipComponentCallback.EVENT.register(component -> component instanceof SimulationTooltip tooltip ? new ClientSimulationTooltip(tooltip) : null);

		// Picture-in-picture
		PictureInPictureRendererRegistry.register(context -> new VoxelRoomRenderer(context.bufferSource()));
		PictureInPictureRendererRegistry.register(context -> new RoomSkyRenderer(context.bufferSource()));

		// Voxel-room renders are dropped on every level change, and both caches are dropped on
		// disconnect, so data from an earlier world is not shown in the next one.
		ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, level) -> VoxelRoomRenderer.clearCache());
		ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> {
			VoxelRoomRenderer.clearCache();
			PreviewCache.clear();
		});

		// This entry lets item model definitions name the "repeater_paint" special renderer; the
		// repeater item model built below uses it.
		SpecialModelRenderers.ID_MAPPER.put(SpaceFold.id("repeater_paint"), RepeaterPaintSpecialRenderer.Unbaked.MAP_CODEC);
		ModelLoadingPlugin.register(context -> {
			// Every block model loaded for a repeater state is wrapped in PaintRoot; models for
			// all other blocks pass through unchanged.
			context.modifyBlockModelOnLoad().register((model, ctx) -> {
				if (ctx.state().is(CoreModule.REPEATER.get())) {
					return new PaintRoot(model);
				}
				return model;
			});
			context.modifyItemModelBeforeBake().register((model, ctx) -> {
				// For the repeater item only, the model becomes conditional. A stack that has the
				// paint component draws the original model with the paint renderer composited on
				// top, and any other stack keeps the original model.
				if (ctx.itemId().equals(SpaceFold.id("repeater"))) {
					var resource = SpaceFold.id("block/repeater");
					var paintModel = ItemModelUtils.specialModel(resource, new RepeaterPaintSpecialRenderer.Unbaked());
					var newModel = ItemModelUtils.composite(model, paintModel);
					return ItemModelUtils.conditional(ItemModelUtils.hasComponent(CoreModule.REPEATER_PAINT.get()), newModel, model);
				}
				return model;
			});
		});
		// The paint atlas advances once at the end of each client tick.
		ClientTickEvents.END_CLIENT_TICK.register(client -> PaintAtlas.get().tick());
		ClientCommandRegistrationCallback.EVENT.register(ClientCommand::register);
	}

}
