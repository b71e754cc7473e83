/*
 * Common entrypoint for the Kiwi mod "spacefold". It loads the core module, registers the
 * simulation ingredient serializer, initialises the dimension and simulation systems, adds paint
 * conversion when xercapaint is present, and hooks server commands into command registration.
 */
package snownee.spacefold.util;

import java.util.Objects;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.recipe.v1.ingredient.CustomIngredientSerializer;

import snownee.kiwi.Mod;
import snownee.kiwi.loader.Platform;
import snownee.spacefold.CoreModule;
import snownee.spacefold.command.ServerCommand;
import snownee.spacefold.dim.PlanConfinement;
import snownee.spacefold.dim.PlanFlight;
import snownee.spacefold.dim.SimulateMode;
import snownee.spacefold.dim.SimulationManager;
import snownee.spacefold.paint.PaintConversion;
import snownee.spacefold.recipe.SimulationIngredient;

@Mod("spacefold")
public class CommonProxy implements ModInitializer {

	@Override
	public void onInitialize() {
		// Reading the static field forces CoreModule to load and run its static initialisers
		// before the steps below. If the field is null, startup fails here.
		Objects.requireNonNull(CoreModule.CHAMBER_WALL);
		CustomIngredientSerializer.register(SimulationIngredient.SERIALIZER);
		PlanFlight.init();
		PlanConfinement.init();
		SimulateMode.init();
		SimulationManager.init();
		// Paint conversion is set up only when the xercapaint mod is loaded.
		if (Platform.isModLoaded("xercapaint")) {
			PaintConversion.init();
		}

		CommandRegistrationCallback.EVENT.register(ServerCommand::register);
	}

}
