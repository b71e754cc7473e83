// Stand-in for Minecraft's TagAppender (the game is not served by any registry): adds entries to a tag
// being generated.
package net.minecraft.data.tags;

public interface TagAppender<E, T> {
	TagAppender<E, T> add(E element);

	@SuppressWarnings("unchecked")
	default TagAppender<E, T> add(E... elements) {
		for (E element : elements) {
			add(element);
		}
		return this;
	}
}
