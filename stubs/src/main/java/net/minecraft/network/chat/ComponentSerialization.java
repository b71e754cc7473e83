// Stand-in for Minecraft's ComponentSerialization: writes a component as a map of its contents,
// colour and siblings.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.List;

public final class ComponentSerialization {
	public static final Codec<Component> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
			DataResult<String> plain = ops.getStringValue(input);
			if (plain.isSuccess()) {
				return plain.map(text -> Pair.of(Component.literal(text), ops.empty()));
			}
			// A list is rejected here, unlike Minecraft, which reads it as its first component
			// with the rest appended.
			return ops.getMap(input).flatMap(map -> read(ops, map)).map(component -> Pair.of(component, ops.empty()));
		}

		private <T> DataResult<Component> read(DynamicOps<T> ops, MapLike<T> map) {
			MutableComponent component;
			if (map.get("translate") != null) {
				List<Object> args = new ArrayList<>();
				T with = map.get("with");
				if (with != null) {
					for (T arg : ops.getStream(with).result().orElseThrow().toList()) {
						args.add(ops.getStringValue(arg).result().isPresent() ? ops.getStringValue(arg).getOrThrow() : parse(ops, arg).getOrThrow());
					}
				}
				component = Component.translatable(ops.getStringValue(map.get("translate")).getOrThrow(), args.toArray());
			} else if (map.get("keybind") != null) {
				component = Component.keybind(ops.getStringValue(map.get("keybind")).getOrThrow());
			} else if (map.get("text") != null) {
				component = Component.literal(ops.getStringValue(map.get("text")).getOrThrow());
			} else {
				return DataResult.error(() -> "Not a component: " + map);
			}
			T color = map.get("color");
			if (color != null) {
				// The colour is read as an int, where Minecraft's codec uses a string, either a
				// colour name or "#RRGGBB".
				component.withColor(ops.getNumberValue(color).getOrThrow().intValue());
			}
			T extra = map.get("extra");
			if (extra != null) {
				for (T sibling : ops.getStream(extra).getOrThrow().toList()) {
					component.append(parse(ops, sibling).getOrThrow());
				}
			}
			return DataResult.success(component);
		}

		@Override
		public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
			MutableComponent component = (MutableComponent) input;
			// Always writes a map, while Minecraft writes a plain literal with no style or
			// siblings as a bare string.
			var builder = ops.mapBuilder();
			switch (component.getContents()) {
				case MutableComponent.Contents.Literal literal -> builder.add("text", ops.createString(literal.value()));
				case MutableComponent.Contents.Keybind keybind -> builder.add("keybind", ops.createString(keybind.name()));
				case MutableComponent.Contents.Translatable translatable -> {
					builder.add("translate", ops.createString(translatable.key()));
					if (translatable.args().length > 0) {
						List<T> args = new ArrayList<>();
						for (Object arg : translatable.args()) {
							args.add(arg instanceof Component argument ? encodeStart(ops, argument).getOrThrow() : ops.createString(String.valueOf(arg)));
						}
						builder.add("with", ops.createList(args.stream()));
					}
				}
			}
			if (component.getColor() != null) {
				builder.add("color", ops.createInt(component.getColor()));
			}
			if (!component.getSiblings().isEmpty()) {
				builder.add("extra", ops.createList(component.getSiblings().stream().map(sibling -> encodeStart(ops, sibling).getOrThrow())));
			}
			return builder.build(prefix);
		}
	};

	private ComponentSerialization() {
	}
}
