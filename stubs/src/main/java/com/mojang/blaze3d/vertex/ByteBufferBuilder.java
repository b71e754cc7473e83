// Stand-in for Blaze3D's ByteBufferBuilder (the game is not served by any registry): the memory a buffer
// builder writes into, growable or of a fixed size.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
	private int maxCapacity = Integer.MAX_VALUE;
	private boolean closed;

	/** Memory that grows as needed. */
	public ByteBufferBuilder(int initialCapacity) {
	}

	/** Memory of exactly this many bytes; writing more fails. */
	public static ByteBufferBuilder exactlySized(int capacity) {
		ByteBufferBuilder builder = new ByteBufferBuilder(capacity);
		builder.maxCapacity = capacity;
		return builder;
	}

	/** Fails like the game does when a fixed-size builder overflows or is used after closing. */
	void checkCapacity(int bytes) {
		if (closed) {
			throw new IllegalStateException("ByteBufferBuilder is closed");
		}
		if (bytes > maxCapacity) {
			throw new IllegalArgumentException("Maximum capacity of ByteBufferBuilder (" + maxCapacity + ") exceeded by " + bytes + " bytes");
		}
	}

	@Override
	public void close() {
		closed = true;
	}
}
