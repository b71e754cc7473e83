/*
 * Parses a spacefold:simulation ingredient from NBT through the vanilla Ingredient codec, then
 * checks that it accepts only a repeater whose stored result meets its output condition and that
 * its display shows that condition as lore.
 */
package snownee.spacefold.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.util.context.ContextMap;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;

class SimulationIngredientTest {
	@Test
	void theIngredientMatchesByTheResultsConditionsAndShowsThem() {
		TestGame.get();
		CompoundTag condition = new CompoundTag();
		condition.putString("direction", "output");
		condition.putString("item", "minecraft:amethyst_shard");
		condition.putDouble("min", 2);
		CompoundTag json = new CompoundTag();
		json.putString("fabric:type", "spacefold:simulation");
		json.putString("base", "spacefold:repeater");
		json.put("conditions", new ListTag(List.of(condition)));
		Ingredient ingredient = Ingredient.CODEC.parse(NbtOps.INSTANCE, json).getOrThrow();

		// The condition asks for at least 2 amethyst shards out; a result of exactly 2 passes, so
		// the minimum is inclusive, while 1.5 fails.
		assertTrue(ingredient.test(TestGame.repeater(TestGame.result(Items.IRON_INGOT, 1, Items.AMETHYST_SHARD, 2))));
		assertFalse(ingredient.test(TestGame.repeater(TestGame.result(Items.IRON_INGOT, 1, Items.AMETHYST_SHARD, 1.5))));
		// A repeater with no stored result, and an item that is not a repeater, both fail.
		assertFalse(ingredient.test(new ItemStack(CoreModule.REPEATER)));
		assertFalse(ingredient.test(new ItemStack(Items.IRON_INGOT)));

		List<ItemStack> shown = ingredient.display().resolve(ContextMap.EMPTY, SlotDisplay.ItemStackContentsFactory.INSTANCE).toList();
		assertEquals(1, shown.size());
		// The minimum, stored as the double 2, is shown as ≥2 rather than 2.0.
		assertEquals("Outputs Amethyst Shard \u22652", shown.getFirst().get(DataComponents.LORE).lines().getFirst().getString());
	}
}
