/*
 * Recipe ingredient that accepts an item stack only when the stack matches a base ingredient and
 * carries a simulation result that satisfies every listed condition. Each Condition reads one
 * quantity from that result and checks it against inclusive bounds: an item, fluid or energy rate
 * among the inputs or outputs, or the tier. Conditions can also render themselves as tooltip
 * lines. The nested Serializer supplies the data and network formats, and display() wraps the base
 * display so that recipe viewers show the conditions.
 */
package snownee.spacefold.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.DoubleUnaryOperator;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.recipe.v1.ingredient.CustomIngredient;
import net.fabricmc.fabric.api.recipe.v1.ingredient.CustomIngredientSerializer;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.util.FluidAmounts;

public class SimulationIngredient implements CustomIngredient {

    public static final CustomIngredientSerializer<SimulationIngredient> SERIALIZER = new Serializer();

    private final Ingredient base;
    private final List<Condition> conditions;

    public SimulationIngredient(Ingredient base, List<Condition> conditions) {
        this.base = base;
        // List.copyOf makes the list immutable and rejects null elements, so later changes to the
        // caller's list cannot alter matching.
        this.conditions = List.copyOf(conditions);
    }

    /**
     * A stack outside the base ingredient, or one without a simulation result component, fails
     * before any condition runs. An empty condition list therefore accepts any base match that has
     * a result.
     */
    @Override
    public boolean test(ItemStack stack) {
        if (!base.test(stack)) {
            return false;
        }
        SimulationResult result = stack.get(CoreModule.SIMULATION_RESULT.get());
        if (result == null) {
            return false;
        }
        for (Condition condition : conditions) {
            if (!condition.test(result)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Candidate items come from the base alone; the conditions only narrow this set when test
     * runs.
     */
    @Override
    public Stream<Holder<Item>> items() {
        return base.items();
    }

    /**
     * Returning true forces a per-stack test, because the item list alone cannot tell whether a
     * stack's simulation result meets the conditions.
     */
    @Override
    public boolean requiresTesting() {
        return true;
    }

    @Override
    public CustomIngredientSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public SlotDisplay display() {
        return new SimulationSlotDisplay(base.display(), conditions);
    }

    public Ingredient base() {
        return base;
    }

    public List<Condition> conditions() {
        return conditions;
    }

    /**
     * Equality and hash use base and conditions, the same two values the serializer stores.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        var that = (SimulationIngredient) obj;
        return this.base.equals(that.base) &&
                this.conditions.equals(that.conditions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(base, conditions);
    }

    public enum Io {
        INPUT, OUTPUT;

        /**
         * In data the direction is the lowercase string "input" or "output"; any other string
         * yields a decode error that names it.
         */
        public static final Codec<Io> CODEC = Codec.STRING.comapFlatMap(
                name -> switch (name) {
                    case "input" -> DataResult.success(INPUT);
                    case "output" -> DataResult.success(OUTPUT);
                    default -> DataResult.error(() -> "Unknown direction: " + name);
                },
                d -> d == INPUT ? "input" : "output"
        );
        /**
         * On the network a single boolean is sent, true for OUTPUT and false for INPUT.
         */
        public static final StreamCodec<ByteBuf, Io> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(output -> output ? OUTPUT : INPUT, d -> d == OUTPUT);
    }

    public enum Target {
        ENERGY,
        TIER,
        ;

        public static final Codec<Target> CODEC = Codec.STRING.comapFlatMap(
                name -> switch (name) {
                    case "energy" -> DataResult.success(ENERGY);
                    case "tier" -> DataResult.success(TIER);
                    default -> DataResult.error(() -> "Unknown target: " + name);
                },
                t -> t == ENERGY ? "energy" : "tier"
        );
        /**
         * The network form is one boolean: true for TIER, false for ENERGY.
         */
        public static final StreamCodec<ByteBuf, Target> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(tier -> tier ? TIER : ENERGY, t -> t == TIER);
    }

    /**
     * One bound check on a simulation result. Whichever of item, fluid or target is set picks the
     * quantity, direction picks inputs or outputs, and min and max are inclusive limits.
     */
    public record Condition(
            Optional<Io> direction,
            Optional<Ingredient> item,
            Optional<FluidVariant> fluid,
            Optional<Target> target,
            Optional<Double> min,
            Optional<Double> max) {

        public static final Codec<Condition> CODEC = RecordCodecBuilder.create(i -> i.group(
                Io.CODEC.optionalFieldOf("direction").forGetter(Condition::direction),
                Ingredient.CODEC.optionalFieldOf("item").forGetter(Condition::item),
                FluidVariant.CODEC.optionalFieldOf("fluid").forGetter(Condition::fluid),
                Target.CODEC.optionalFieldOf("target").forGetter(Condition::target),
                Codec.DOUBLE.optionalFieldOf("min").forGetter(Condition::min),
                Codec.DOUBLE.optionalFieldOf("max").forGetter(Condition::max)
        ).apply(i, Condition::new));

        /**
         * Every field is sent as an optional in record order, and the compact constructor still
         * validates whatever is decoded.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Condition> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.optional(Io.STREAM_CODEC), Condition::direction,
                ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC), Condition::item,
                ByteBufCodecs.optional(FluidVariant.PACKET_CODEC), Condition::fluid,
                ByteBufCodecs.optional(Target.STREAM_CODEC), Condition::target,
                ByteBufCodecs.optional(ByteBufCodecs.DOUBLE), Condition::min,
                ByteBufCodecs.optional(ByteBufCodecs.DOUBLE), Condition::max,
                Condition::new
        );

        public Condition {
            // An explicit ENERGY or TIER target counts as one choice, so item plus target energy
            // gives 2 and is rejected, as is a condition with none set.
            int targets = (item.isPresent() ? 1 : 0) + (fluid.isPresent() ? 1 : 0) + (target.isPresent() ? 1 : 0);
            if (targets != 1) {
                throw new IllegalArgumentException("Condition must target exactly one of item, fluid, energy or tier");
            }
            // At least one bound is required, which range relies on when it reads max without
            // checking.
            if (min.isEmpty() && max.isEmpty()) {
                throw new IllegalArgumentException("Condition must define min or max");
            }
            // With item or fluid set, target is empty and defaults to ENERGY here. Every condition
            // except a tier condition therefore needs a direction, and test relies on this when it
            // calls direction.get().
            if (target.orElse(Target.ENERGY) != Target.TIER && direction.isEmpty()) {
                throw new IllegalArgumentException("Resource condition must define a direction");
            }
        }

        public boolean test(SimulationResult result) {
            double value;
            if (target.orElse(Target.ENERGY) == Target.TIER) {
                value = result.tier();
            } else {
                var rates = direction.get() == Io.INPUT ? result.inputs() : result.outputs();
                if (item.isPresent()) {
                    var ingredient = item.get();
                    value = 0;
                    // Sums the rates of every item entry whose stack the ingredient accepts; an
                    // ingredient matching two items at 2.5 and 1.0 gives 3.5.
                    for (var entry : rates.items().object2DoubleEntrySet()) {
                        if (ingredient.test(entry.getKey().toStack())) {
                            value += entry.getDoubleValue();
                        }
                    }
                } else if (fluid.isPresent()) {
                    // Only the entry keyed by this fluid variant is read, unlike the item branch,
                    // which sums all matching entries.
                    value = rates.fluids().getDouble(fluid.get());
                } else {
                    value = rates.energy();
                }
            }
            // Both bounds are inclusive: with min 10 and max 20, a value of 20 passes, while 9.9
            // or 20.1 fails.
            if (min.isPresent() && value < min.get()) {
                return false;
            }
            return max.isEmpty() || value <= max.get();
        }

        /**
         * Picks the translation key by the same item, fluid, tier or energy choice as test. The
         * key gets the direction label, the subject's name and the formatted range as arguments.
         */
        public Component describe() {
            if (item.isPresent()) {
                // The name is taken from the first item the ingredient lists, or "?" when it lists
                // none.
                Component name = item.get().items()
                        .findFirst()
                        .map(holder -> new ItemStack(holder).getHoverName())
                        .orElse(Component.literal("?"));
                return Component.translatable(
                        "tip.spacefold.condition.item",
                        directionLabel(),
                        name,
                        range(value -> value));
            } else if (fluid.isPresent()) {
                // Fluid bounds are shown after conversion to millibuckets by FluidAmounts; all
                // other bounds are shown as stored.
                return Component.translatable(
                        "tip.spacefold.condition.fluid",
                        directionLabel(),
                        FluidVariantAttributes.getName(fluid.get()),
                        range(FluidAmounts::toMilliBuckets));
            } else if (target.orElse(Target.ENERGY) == Target.TIER) {
                return Component.translatable(
                        "tip.spacefold.condition.tier",
                        range(value -> value));
            } else {
                return Component.translatable(
                        "tip.spacefold.condition.energy",
                        directionLabel(),
                        range(value -> value));
            }
        }

        /**
         * Falls back to the inputs label when no direction is set. Only a tier condition allows
         * that, and describe never asks for a label there.
         */
        private Component directionLabel() {
            return Component.translatable(
                    direction.orElse(Io.INPUT) == Io.INPUT ? "gui.spacefold.inputs" : "gui.spacefold.outputs");
        }

        /**
         * Shows "min~max", or only the bound that is set with a ≥ or ≤ prefix; min 5 with max 10
         * gives "5~10". The last branch can read max unchecked because the constructor requires at
         * least one bound.
         */
        private String range(DoubleUnaryOperator unit) {
            if (min.isPresent() && max.isPresent()) {
                return format(unit.applyAsDouble(min.get())) + "~" + format(unit.applyAsDouble(max.get()));
            } else if (min.isPresent()) {
                return "\u2265" + format(unit.applyAsDouble(min.get()));
            } else {
                return "\u2264" + format(unit.applyAsDouble(max.get()));
            }
        }

        /**
         * Whole numbers print without a decimal point and others with one decimal under
         * Locale.ROOT, so the separator is a dot; 12.0 prints "12" and 0.75 prints "0.8".
         */
        private static String format(double value) {
            return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.1f", value);
        }
    }

    /**
     * Identifies the ingredient by SpaceFold.id("simulation") and pairs its data codec with its
     * network codec, both built from base and conditions.
     */
    private static class Serializer implements CustomIngredientSerializer<SimulationIngredient> {

        private static final Identifier ID = SpaceFold.id("simulation");

        /**
         * Both fields are required in data. An empty conditions list is accepted, and then only
         * the base and the presence of a simulation result decide a match.
         */
        private static final MapCodec<SimulationIngredient> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC.fieldOf("base").forGetter(SimulationIngredient::base),
                Condition.CODEC.listOf().fieldOf("conditions").forGetter(SimulationIngredient::conditions)
        ).apply(i, SimulationIngredient::new));

        /**
         * The network order is the base contents first, then the condition list, each condition
         * going through Condition.STREAM_CODEC.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, SimulationIngredient> PACKET_CODEC =
                StreamCodec.composite(
                        Ingredient.CONTENTS_STREAM_CODEC, SimulationIngredient::base,
                        Condition.STREAM_CODEC.apply(ByteBufCodecs.list()), SimulationIngredient::conditions,
                        SimulationIngredient::new
                );

        @Override
        public Identifier getIdentifier() {
            return ID;
        }

        @Override
        public MapCodec<SimulationIngredient> getCodec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, SimulationIngredient> getStreamCodec() {
            return PACKET_CODEC;
        }
    }

}
