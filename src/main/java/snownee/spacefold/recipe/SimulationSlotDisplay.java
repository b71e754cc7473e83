/*
 * Slot display that wraps another display. When a viewer asks for item stacks, it returns copies
 * of the base stacks carrying one lore line per simulation condition. Its codecs store the base
 * display and the condition list, and TYPE bundles them for type().
 */
package snownee.spacefold.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.crafting.display.DisplayContentsFactory;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public record SimulationSlotDisplay(
        SlotDisplay base,
        List<SimulationIngredient.Condition> conditions)
        implements SlotDisplay {

    public static final MapCodec<SimulationSlotDisplay> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            SlotDisplay.CODEC.fieldOf("base").forGetter(SimulationSlotDisplay::base),
            SimulationIngredient.Condition.CODEC.listOf().fieldOf("conditions").forGetter(SimulationSlotDisplay::conditions)
    ).apply(i, SimulationSlotDisplay::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, SimulationSlotDisplay> STREAM_CODEC = StreamCodec.composite(
            SlotDisplay.STREAM_CODEC, SimulationSlotDisplay::base,
            SimulationIngredient.Condition.STREAM_CODEC.apply(ByteBufCodecs.list()), SimulationSlotDisplay::conditions,
            SimulationSlotDisplay::new
    );

    public static final SlotDisplay.Type<SimulationSlotDisplay> TYPE = new SlotDisplay.Type<>(MAP_CODEC, STREAM_CODEC);

    @Override
    public SlotDisplay.Type<SimulationSlotDisplay> type() {
        return TYPE;
    }

    @Override
    public <T> Stream<T> resolve(ContextMap context, DisplayContentsFactory<T> factory) {
        // Factories that are not stack factories, remainder factories, and displays with an empty
        // condition list all get the base result unchanged.
        if (!(factory instanceof DisplayContentsFactory.ForStacks<T> stacks)
                || factory instanceof DisplayContentsFactory.ForRemainders
                || conditions.isEmpty()) {
            return base.resolve(context, factory);
        }
        // The lore lines are built once and shared by every resulting stack.
        List<Component> lines = conditions.stream()
                .map(SimulationIngredient.Condition::describe)
                .toList();
        // The base is first resolved as plain item stacks, so lore can be attached before the
        // caller's factory turns each stack into its own type.
        return base.resolve(context, SlotDisplay.ItemStackContentsFactory.INSTANCE)
                .map(stack -> {
                    // Copying leaves the base display's stacks untouched; setting LORE replaces
                    // any lore the stack already had.
                    ItemStack copy = stack.copy();
                    copy.set(DataComponents.LORE, new ItemLore(lines));
                    return stacks.forStack(copy);
                });
    }

}
