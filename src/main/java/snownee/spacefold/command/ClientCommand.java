/*
 * Registers a client-only "spacefoldc export_atlas" command that writes the paint atlas as a PNG
 * into the game directory, then reports the absolute path written, or the exception message if
 * anything fails.
 */
package snownee.spacefold.command;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

import snownee.spacefold.client.paint.PaintAtlas;

public class ClientCommand {
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext context) {
        dispatcher.register(
            ClientCommands.literal("spacefoldc").then(
                ClientCommands.literal("export_atlas").executes(c -> exportAtlas(c.getSource()))
            )
        );
    }

    public static int exportAtlas(FabricClientCommandSource source) {
        // Any exception from resolving the path or exporting is caught, so the command returns 0
        // with an error message instead of propagating; 1 marks success.
        try {
            Path path = FabricLoader.getInstance().getGameDir().resolve("spacefold_paint_atlas.png");
            PaintAtlas.get().export(path);
            source.sendFeedback(Component.literal("Exported paint atlas to " + path.toAbsolutePath()));
            return 1;
        } catch (Exception e) {
            source.sendError(Component.literal("Failed to export paint atlas: " + e.getMessage()));
            return 0;
        }
    }
}
