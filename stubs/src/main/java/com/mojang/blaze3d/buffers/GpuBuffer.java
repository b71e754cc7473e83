// Stand-in for Blaze3D's GpuBuffer (the game is not served by any registry): a buffer on the GPU; the
// stand-in keeps its size and counts what was written to it.
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
	public static final int USAGE_MAP_READ = 1;
	public static final int USAGE_MAP_WRITE = 2;
	public static final int USAGE_HINT_CLIENT_STORAGE = 4;
	public static final int USAGE_COPY_DST = 8;
	public static final int USAGE_COPY_SRC = 16;
	public static final int USAGE_VERTEX = 32;
	public static final int USAGE_INDEX = 64;
	public static final int USAGE_UNIFORM = 128;

	private final String label;
	private final int usage;
	private final long size;
	private long bytesWritten;
	private int writes;
	private boolean closed;

	public GpuBuffer(String label, int usage, long size) {
		this.label = label;
		this.usage = usage;
		this.size = size;
	}

	public String label() {
		return label;
	}

	public int usage() {
		return usage;
	}

	public long size() {
		return size;
	}

	public GpuBufferSlice slice(long offset, long length) {
		if (offset < 0 || length < 0 || offset + length > size) {
			throw new IllegalArgumentException("Slice " + offset + "+" + length + " is outside buffer " + label + " of " + size + " bytes");
		}
		return new GpuBufferSlice(this, offset, length);
	}

	/** Counts a write of the given number of bytes; the bytes themselves are not kept. */
	public void recordWrite(long bytes) {
		if (closed) {
			throw new IllegalStateException("Buffer " + label + " is closed");
		}
		writes++;
		bytesWritten += bytes;
	}

	public int writes() {
		return writes;
	}

	public long bytesWritten() {
		return bytesWritten;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
	}
}
