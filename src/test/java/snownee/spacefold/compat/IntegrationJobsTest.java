/*
 * Covers the mod's integrations: Jade block tooltips, clicking material icons on the details
 * screen to run a registered recipe lookup, and the Athena facing_ctm model. It also runs the data
 * generator, whose output must match the committed generated files. lookAt, crosshair and
 * jadeTooltip aim the player and read Jade's lines for the block under the crosshair, while json
 * and tag read generated files. Shared state that a test changes, such as the recipe plugin list,
 * Util.timeSource and the open screen, is put back in finally.
 */
package snownee.spacefold.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.stream.Stream;

import earth.terrarium.athena.api.client.models.AthenaBlockModel;
import earth.terrarium.athena.api.client.models.AthenaModelFactory;
import earth.terrarium.athena.api.client.models.FactoryManager;
import earth.terrarium.athena.api.client.utils.AppearanceAndTintGetter;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.impl.datagen.FabricDataGenHelper;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Game;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import snownee.jade.JadeClient;
import snownee.jade.compat.RecipeLookupPlugin;
import snownee.jade.compat.RecipeLookupResult;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.client.DetailsScreen;
import snownee.spacefold.dim.Plan;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.network.SViewDetailsPacket;

class IntegrationJobsTest {
	/**
	 * The same simulator is aimed at from two points to hit two different faces, then a repeater
	 * and a chamber wall are read.
	 */
	@Test
	void jadeShowsWallAndSimulatorFacingAndRepeaterThrottle() {
		Game game = TestGame.reset(3000);
		BlockPos simulator = new BlockPos(3000, 64, 3);
		TestGame.place(simulator, new ItemStack(CoreModule.SIMULATOR));
		BlockPos repeater = new BlockPos(3002, 64, 3);
		ItemStack repeaterStack = new ItemStack(CoreModule.REPEATER);
		repeaterStack.set(CoreModule.SIMULATION_RESULT.get(), new SimulationResult(SimulationResult.Rates.EMPTY, SimulationResult.Rates.EMPTY, List.of()));
		TestGame.place(repeater, repeaterStack);
		game.hold(ItemStack.EMPTY);
		game.tick();

		// Aiming at the middle of the z = 3 side and then at the top center gives different facing
		// lines for one simulator.
		lookAt(game, new Vec3(3000.5, 64.5, 3));
		assertEquals(List.of("Facing: North"), jadeTooltip(game));
		lookAt(game, new Vec3(3000.5, 65, 3.5));
		assertEquals(List.of("Facing: Up"), jadeTooltip(game));
		// An idle repeater runs at full throttle; a new one starts at 0%.
		lookAt(game, new Vec3(3002.5, 64.5, 3));
		assertEquals(List.of("Throttle: 100%"), jadeTooltip(game));

		// Carried beside the new room, the player looks at its west wall, which faces into the room (east).
		game.useItemOn(simulator, Direction.NORTH);
		TestGame.clickButton("Teleport");
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		BlockHitResult hit = crosshair(game);
		assertInstanceOf(ChamberWallBlock.class, game.client.level.getBlockState(hit.getBlockPos()).getBlock());
		// The wall's FACING is EAST yet Jade says West, so the line is not the FACING value
		// printed directly.
		assertEquals(Direction.EAST, game.client.level.getBlockState(hit.getBlockPos()).getValue(ChamberWallBlock.FACING));
		assertEquals(List.of("Facing: West"), jadeTooltip(game));
	}

	/**
	 * A fake recipe viewer records each lookup, then the amethyst icon is clicked with each mouse
	 * button.
	 */
	@Test
	void clickingAMaterialIconLooksUpItsRecipesOrUses() {
		Game game = TestGame.reset(3100);
		ItemStack stack = new ItemStack(CoreModule.SIMULATOR);
		stack.set(CoreModule.SIMULATION_RESULT.get(), new SimulationResult(SimulationResult.Rates.EMPTY, SimulationResult.Rates.EMPTY,
				List.of(new SimulationResult.Material(ItemVariant.of(Items.IRON_INGOT), 3), new SimulationResult.Material(ItemVariant.of(Items.AMETHYST_SHARD), 5))));
		List<String> lookups = new ArrayList<>();
		// The returned result's action logs "recipes of" or "uses of" plus the item's name,
		// depending on the uses flag.
		RecipeLookupPlugin viewer = (item, id, uses) -> new RecipeLookupResult(1,
				(screen, results) -> lookups.add((uses ? "uses of " : "recipes of ") + item.getHoverName().getString()));
		JadeClient.recipeLookupPlugins.add(viewer);
		// Util.timeSource is global, so it is saved here and restored in finally.
		LongSupplier clock = Util.timeSource;
		try {
			// The details screen is built straight from the stack, with entries and snapshot id
			// read by SViewDetailsPacket's helpers.
			game.client.setScreen(new DetailsScreen(SViewDetailsPacket.entriesFrom(stack), false, SViewDetailsPacket.snapshotIdFrom(stack), -1, stack));
			long opened = Util.getNanos();
			// A second later the opening fade is over and the icons are drawn.
			Util.timeSource = () -> opened + 1_000_000_000L;
			GuiRenderState frame = game.client.renderFrame();
			GuiRenderState.Item icon = frame.items.stream().filter(item -> item.stack().is(Items.AMETHYST_SHARD)).findFirst().orElseThrow();
			// Icon coordinates are local to its pose; transforming the center (x + 8, y + 8) gives
			// the screen point to click.
			Vector2f center = icon.pose().transformPosition(new Vector2f(icon.x() + 8, icon.y() + 8));
			MouseButtonEvent left = new MouseButtonEvent(center.x, center.y, 0);
			game.client.screen.mouseClicked(left, false);
			// A press alone looks nothing up.
			assertEquals(List.of(), lookups);
			game.client.screen.mouseReleased(left);
			MouseButtonEvent right = new MouseButtonEvent(center.x, center.y, 1);
			game.client.screen.mouseClicked(right, false);
			game.client.screen.mouseReleased(right);
			// The left button ends in a recipes lookup and the right in a uses lookup, in that
			// order.
			assertEquals(List.of("recipes of Amethyst Shard", "uses of Amethyst Shard"), lookups);
		} finally {
			JadeClient.recipeLookupPlugins.remove(viewer);
			game.client.setScreen(null);
			Util.timeSource = clock;
		}
	}

	@Test
	void athenaFacingModelHasQuadsOnlyOnTheFacingSide() {
		TestGame.get();
		AthenaModelFactory factory = FactoryManager.get(SpaceFold.id("facing_ctm"));
		// The factory must be registered under facing_ctm by the time the game is up.
		assertNotNull(factory);
		JsonObject json = JsonParser.parseString("{\"type\": \"spacefold:facing_ctm\", \"ctm_textures\": {\"center\": \"spacefold:block/chamber_wall\"}}").getAsJsonObject();
		// The model is built from inline JSON, with only a center texture given.
		AthenaBlockModel model = factory.create(json).get();
		BlockState wall = CoreModule.CHAMBER_WALL.get().defaultBlockState().setValue(ChamberWallBlock.FACING, Direction.SOUTH);
		// An anonymous getter that overrides nothing, relying only on the interface's default
		// methods.
		AppearanceAndTintGetter level = new AppearanceAndTintGetter() {
		};
		for (Direction side : Direction.values()) {
			int quads = model.getQuads(level, wall, BlockPos.ZERO, side).size();
			// For a wall facing south, only the south side has a quad, exactly one. The side's
			// name labels a failing check.
			assertEquals(side == Direction.SOUTH ? 1 : 0, quads, side.getSerializedName());
		}
	}

	@Test
	void datagenWritesLanguageModelsRecipesAndTags(@TempDir Path out) throws IOException {
		TestGame.get();
		// Runs data generation into the temporary directory; the checks below sample each kind of
		// output.
		FabricDataGenHelper.run(out);
		assertEquals("Facing: %s", json(out, "assets/spacefold/lang/en_us.json").get("jade.spacefold.facing").getAsString());
		assertEquals("spacefold:item/chamber_window", json(out, "assets/spacefold/items/chamber_window.json").getAsJsonObject("model").get("model").getAsString());
		JsonObject window = json(out, "assets/spacefold/models/item/chamber_window.json");
		assertEquals("minecraft:block/cube_all", window.get("parent").getAsString());
		assertEquals("spacefold:block/chamber_window/particle", window.getAsJsonObject("textures").get("all").getAsString());
		assertEquals("spacefold:block/simulator", json(out, "assets/spacefold/items/simulator.json").getAsJsonObject("model").get("model").getAsString());
		assertEquals("spacefold:item/opener", json(out, "assets/spacefold/models/item/opener.json").getAsJsonObject("textures").get("layer0").getAsString());

		for (String recipe : List.of("opener", "simulator", "factory", "simulation_redstone")) {
			// All four recipes are shaped crafting recipes; the recipe name labels a failure.
			assertEquals("minecraft:crafting_shaped", json(out, "data/spacefold/recipe/" + recipe + ".json").get("type").getAsString(), recipe);
		}
		JsonObject factory = json(out, "data/spacefold/recipe/factory.json");
		// The pattern is compared as compact JSON text, so the spacing inside each row must match
		// exactly.
		assertEquals("[\"AOA\",\" I \",\" O \"]", factory.get("pattern").toString());
		assertEquals("minecraft:crying_obsidian", factory.getAsJsonObject("key").get("O").getAsString());
		// The result is compared as text, so key order matters too: count before id.
		assertEquals("{\"count\":2,\"id\":\"spacefold:factory\"}", factory.get("result").toString());

		assertEquals("[\"spacefold:chamber_window\",\"spacefold:interface_window\"]", tag(out, "spacefold", "chamber_windows"));
		// Dragon and wither immunity list the same four blocks in this order.
		String shell = "[\"spacefold:chamber_wall\",\"spacefold:chamber_window\",\"spacefold:interface\",\"spacefold:interface_window\"]";
		assertEquals(shell, tag(out, "minecraft", "dragon_immune"));
		assertEquals(shell, tag(out, "minecraft", "wither_immune"));
		assertEquals("[\"spacefold:repeater\"]", tag(out, "minecraft", "needs_iron_tool"));

		// The committed src/main/generated is exactly this output but the language file, and the game reads its tags.
		Path generated = Path.of("src/main/generated");
		// The relative, sorted file lists must be equal once the language file is left out of the
		// generated set, and then each file's text must match.
		List<Path> made = files(out).stream().filter(file -> !file.equals(Path.of("assets/spacefold/lang/en_us.json"))).toList();
		assertEquals(made, files(generated));
		for (Path file : made) {
			assertEquals(Files.readString(out.resolve(file)), Files.readString(generated.resolve(file)), file.toString());
		}
		// These check at runtime that the game loaded the tags.
		assertTrue(CoreModule.CHAMBER_WINDOW.get().defaultBlockState().is(CoreModule.CHAMBER_WINDOWS));
		assertTrue(CoreModule.SIMULATOR.get().defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE));
	}

	/** The files under root, relative to it, sorted. */
	private static List<Path> files(Path root) throws IOException {
		// Files.walk does not promise an order, so sorting makes two trees comparable; the try
		// closes the stream the walk keeps open.
		try (Stream<Path> paths = Files.walk(root)) {
			return paths.filter(Files::isRegularFile).map(root::relativize).sorted().toList();
		}
	}

	/** Turns the player to look at the point, as the mouse would. */
	private static void lookAt(Game game, Vec3 target) {
		// Yaw is atan2(dz, dx) in degrees minus 90. A target straight along +z gives atan2(1, 0) =
		// 90, so yaw 0, the game's facing for +z. Pitch is minus the elevation angle, so a target
		// above gives a negative pitch.
		Vec3 d = target.subtract(game.player.getEyePosition());
		game.player.setYRot((float) (Mth.atan2(d.z, d.x) * (180 / Math.PI)) - 90);
		game.player.setXRot((float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * (180 / Math.PI)));
		game.tick();
	}

	/** The block under the client's crosshair, within reach. */
	private static BlockHitResult crosshair(Game game) {
		LocalPlayer player = game.client.player;
		Vec3 eye = player.getEyePosition();
		// The ray runs 5 blocks from the eyes along the view vector at partial tick 1, against
		// outline shapes and ignoring fluids; a miss fails the assertion.
		BlockHitResult hit = game.client.level.clip(new ClipContext(eye, eye.add(player.getViewVector(1).scale(5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		assertEquals(HitResult.Type.BLOCK, hit.getType());
		return hit;
	}

	/** Jade's tooltip for the block under the crosshair, the server's data included. */
	private static List<String> jadeTooltip(Game game) {
		BlockHitResult hit = crosshair(game);
		// The hit face is passed along with the position, so aiming at another side of the same
		// block can change the lines.
		return JadeClient.tooltipFor(game.client.level, hit.getBlockPos(), hit.getDirection(), game.player.level()).stream().map(Component::getString).toList();
	}

	private static JsonObject json(Path out, String file) throws IOException {
		// Reads a generated file relative to out and parses it as a JSON object; an absent file
		// throws.
		return JsonParser.parseString(Files.readString(out.resolve(file))).getAsJsonObject();
	}

	private static String tag(Path out, String namespace, String name) throws IOException {
		// Block tags sit at data/<namespace>/tags/block/<name>.json, and the values array comes
		// back as compact JSON text for exact comparison.
		return json(out, "data/" + namespace + "/tags/block/" + name + ".json").get("values").toString();
	}
}
