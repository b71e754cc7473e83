/*
 * Keeps one face's pixel values and rotation as a value type. The codec decodes through
 * fromStream. equals and hashCode compare the array contents instead of the array reference.
 */
package snownee.spacefold.paint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * Pixel art painted onto one block face: a {@value #SIZE}x{@value #SIZE} pixel grid and
 * a rotation in quarter turns (always normalized to 0..3).
 */
public record FacePaint(int[] pixels, int rotation) {
	public static final int SIZE = 16;
	public static final int PIXEL_COUNT = SIZE * SIZE;

	public static final Codec<FacePaint> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT_STREAM.fieldOf("pixels").forGetter(FacePaint::pixelStream),
			Codec.INT.optionalFieldOf("rotation", 0).forGetter(FacePaint::rotation)
	).apply(instance, FacePaint::fromStream));

	public FacePaint {
		// Copies the array, so later changes to the caller's array don't reach this record.
		// Shorter input is padded with zeros and longer input is cut to 256.
		pixels = Arrays.copyOf(pixels, PIXEL_COUNT);
		// floorMod gives no negative results, so -1 becomes 3 and 5 becomes 1.
		rotation = Math.floorMod(rotation, 4);
	}

	private static FacePaint fromStream(IntStream pixels, int rotation) {
		int[] array = new int[PIXEL_COUNT];
		// Decoding keeps at most 256 values, and a short list leaves the remaining pixels at 0.
		int[] decoded = pixels.limit(PIXEL_COUNT).toArray();
		System.arraycopy(decoded, 0, array, 0, decoded.length);
		return new FacePaint(array, rotation);
	}

	public IntStream pixelStream() {
		return Arrays.stream(this.pixels);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FacePaint(var pixels, var rotation) && this.rotation == rotation && Arrays.equals(this.pixels, pixels);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(this.pixels) + this.rotation;
	}
}
