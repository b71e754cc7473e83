// Stand-in for Minecraft's MutableComponent: a component with contents, colour and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

public final class MutableComponent implements Component {
	private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

	private final Contents contents;
	private final List<Component> siblings = new ArrayList<>();
	private @Nullable Integer color;

	MutableComponent(Contents contents) {
		this.contents = contents;
	}

	public Contents getContents() {
		return contents;
	}

	public List<Component> getSiblings() {
		return siblings;
	}

	public @Nullable Integer getColor() {
		return color;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String text) {
		return append(Component.literal(text));
	}

	/** An RGB colour. */
	public MutableComponent withColor(int color) {
		this.color = color & 0xFFFFFF;
		return this;
	}

	/**
	 * Only the colour is applied; Minecraft's withStyle also applies bold, italic and the other
	 * formats.
	 */
	public MutableComponent withStyle(ChatFormatting formatting) {
		return withColor(formatting.getColor());
	}

	@Override
	public String getString() {
		StringBuilder builder = new StringBuilder(contents.text());
		siblings.forEach(sibling -> builder.append(sibling.getString()));
		return builder.toString();
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(contents);
		copy.siblings.addAll(siblings);
		copy.color = color;
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MutableComponent other && contents.equals(other.contents) && siblings.equals(other.siblings) && Objects.equals(color, other.color);
	}

	@Override
	public int hashCode() {
		return Objects.hash(contents, siblings, color);
	}

	@Override
	public String toString() {
		return getString();
	}

	public sealed interface Contents {
		String text();

		record Literal(String value) implements Contents {
			@Override
			public String text() {
				return value;
			}
		}

		record Keybind(String name) implements Contents {
			@Override
			public String text() {
				return Language.getInstance().getOrDefault(name);
			}
		}

		record Translatable(String key, Object[] args) implements Contents {
			/** The English text with %s and %1$s replaced by the arguments, and %% by %. */
			@Override
			public String text() {
				String format = Language.getInstance().getOrDefault(key);
				Matcher matcher = ARGUMENT.matcher(format);
				StringBuilder builder = new StringBuilder();
				int next = 0;
				while (matcher.find()) {
					if (matcher.group(2).equals("%")) {
						matcher.appendReplacement(builder, "%");
						continue;
					}
					int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
					// A missing argument becomes empty text here, so "%s and %s" with the one
					// argument x gives "x and "; Minecraft instead shows the format string
					// unfilled.
					Object arg = index < args.length ? args[index] : "";
					matcher.appendReplacement(builder, Matcher.quoteReplacement(arg instanceof Component component ? component.getString() : String.valueOf(arg)));
				}
				matcher.appendTail(builder);
				return builder.toString();
			}

			@Override
			public boolean equals(Object obj) {
				return obj instanceof Translatable other && key.equals(other.key) && Arrays.equals(args, other.args);
			}

			@Override
			public int hashCode() {
				return key.hashCode() * 31 + Arrays.hashCode(args);
			}
		}
	}
}
