// Stand-in for Minecraft's Vec3: an immutable point or vector of doubles.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.Vec3i;
import net.minecraft.network.codec.StreamCodec;

public class Vec3 {
	public static final Vec3 ZERO = new Vec3(0, 0, 0);
	public static final Codec<Vec3> CODEC = Codec.DOUBLE.listOf().comapFlatMap(list -> list.size() == 3
			? DataResult.success(new Vec3(list.get(0), list.get(1), list.get(2)))
			: DataResult.error(() -> "A vector needs 3 numbers"), vec -> List.of(vec.x, vec.y, vec.z));
	public static final StreamCodec<ByteBuf, Vec3> STREAM_CODEC = StreamCodec.of((buf, vec) -> {
		buf.writeDouble(vec.x);
		buf.writeDouble(vec.y);
		buf.writeDouble(vec.z);
	}, buf -> new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));

	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vec3 atCenterOf(Vec3i pos) {
		return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double z() {
		return z;
	}

	public Vec3 add(Vec3 other) {
		return add(other.x, other.y, other.z);
	}

	public Vec3 add(double dx, double dy, double dz) {
		return new Vec3(x + dx, y + dy, z + dz);
	}

	public Vec3 subtract(Vec3 other) {
		return add(-other.x, -other.y, -other.z);
	}

	public Vec3 scale(double factor) {
		return new Vec3(x * factor, y * factor, z * factor);
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public double distanceToSqr(Vec3 other) {
		return subtract(other).lengthSqr();
	}

	public double lengthSqr() {
		return x * x + y * y + z * z;
	}

	@Override
	public boolean equals(Object obj) {
		// Components are compared with ==, so 0.0 equals -0.0 and a NaN component never equals
		// itself; Minecraft's Vec3 compares each with Double.compare, which gives the opposite in
		// both cases.
		return obj instanceof Vec3 other && x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
