// Stand-in for Fabric API's CommandRegistrationCallback: called when the server builds its commands.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

@FunctionalInterface
public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = Event.create(CommandRegistrationCallback.class, listeners -> (dispatcher, context, selection) -> {
		for (CommandRegistrationCallback listener : listeners) {
			listener.register(dispatcher, context, selection);
		}
	});

	void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection);
}
