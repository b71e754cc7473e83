/*
 * Builds the server "spacefold" command tree. check_room is open to any source and validates the
 * room the player stands in within the plan dimension. gen_rooms exists only in a development
 * environment, is gated by gamemaster permission, and generates a room tree into a fresh room
 * before handing the player a simulator item tied to it. Both subcommands need a player source,
 * because getPlayerOrException throws a syntax exception for non-players.
 */
package snownee.spacefold.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;

import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.CoreModule;
import snownee.spacefold.dim.Plan;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.RoomTreeGenerator;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.network.SHighlightBlocksPacket;

public final class ServerCommand {
	/**
	 * Shared requirement of gamemaster-level permission, applied here only to gen_rooms.
	 */
	public static final PermissionCheck PERMISSION_CHECK = new PermissionCheck.Require(Permissions.COMMANDS_GAMEMASTER);

	private ServerCommand() {
	}

	public static void register(
			CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection
	) {
		var cmd = Commands.literal("spacefold")
				.then(Commands.literal("check_room").executes(ServerCommand::checkRoom));
		// In a non-development environment the gen_rooms node is never attached, so the subcommand
		// does not exist rather than merely being refused.
		if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
			cmd.then(Commands.literal("gen_rooms").requires(Commands.hasPermission(PERMISSION_CHECK))
					.then(Commands.argument("n", IntegerArgumentType.integer(1, 256))
							.executes(ServerCommand::genRooms)));
		}
		dispatcher.register(cmd);
	}

	private static int checkRoom(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		ServerLevel level = player.level();
		// Room ids are only looked up inside the plan dimension, so any other dimension fails
		// before any room lookup happens.
		if (!level.dimension().equals(Plan.DIMENSION)) {
			ctx.getSource().sendFailure(Component.translatable("command.spacefold.wrong_dimension"));
			return 0;
		}
		int roomId = RoomManager.currentRoom(level, player);
		// A negative id from currentRoom means the player is not inside any room.
		if (roomId < 0) {
			ctx.getSource().sendFailure(Component.translatable("command.spacefold.no_room"));
			return 0;
		}
		RoomManager.RoomCheck result = RoomManager.checkRoom(level, roomId);
		// For a valid room, each material entry is listed with the item's display name and its
		// count.
		if (result.valid()) {
			player.sendSystemMessage(Component.translatable("command.spacefold.check_room.valid"));
			player.sendSystemMessage(Component.translatable("gui.spacefold.materials"));
			for (SimulationResult.Material entry : result.materials()) {
				player.sendSystemMessage(
						Component.translatable("gui.spacefold.material_count", entry.item().toStack().getHoverName(), entry.count()));
			}
			return 1;
		}
		// For an invalid room, the player is sent a highlight packet for the illegal positions,
		// using RoomManager's color and lifetime. The command still returns 1 because it ran
		// successfully.
		player.sendSystemMessage(Component.translatable("command.spacefold.check_room.invalid"));
		KPacketSender.send(new SHighlightBlocksPacket(result.illegal(), RoomManager.HIGHLIGHT_COLOR, RoomManager.HIGHLIGHT_LIFE), player);
		return 1;
	}

	// Development-only: generates a room tree into a new room and gives the
	// player a simulator item bound to that room.
	private static int genRooms(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		int n = IntegerArgumentType.getInteger(ctx, "n");
		// requireNonNull throws if the server has no loaded plan-dimension level.
		ServerLevel plan = Objects.requireNonNull(player.level().getServer().getLevel(Plan.DIMENSION));
		// The steps run in order: create the room to obtain its id, generate the tree into that
		// id, then place the root snapshot and set the same snapshot as the room's preview.
		int roomId = RoomManager.createRoom(plan, player.getUUID());
		var result = RoomTreeGenerator.generate(plan, roomId, n, player.getRandom());
		RoomManager.placeSnapshot(plan, roomId, result.rootSnapshot());
		RoomManager.setPreviewSnapshot(plan, roomId, result.rootSnapshot());
		ItemStack stack = new ItemStack(CoreModule.SIMULATOR.asItem());
		// The item carries the root simulation result plus block entity data whose "room" int
		// holds the new room id.
		stack.set(CoreModule.SIMULATION_RESULT.get(), result.rootResult());
		CompoundTag beTag = new CompoundTag();
		beTag.putInt("room", roomId);
		stack.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(CoreModule.SIMULATOR_BE.get(), beTag));
		// If the inventory cannot take the stack, it is dropped instead so the item is not lost.
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
		// Message arguments, in order: requested count n, the generated root id, and the room id.
		player.sendSystemMessage(Component.translatable("command.spacefold.gen_rooms.success", n, result.rootId(), roomId));
		return 1;
	}
}
