// Stand-in for Blaze3D's PoseStack (the game is not served by any registry): a stack of model
// transforms with their normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.add(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void translate(float x, float y, float z) {
		last().pose.translate(x, y, z);
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	public void scale(float x, float y, float z) {
		Pose pose = last();
		pose.pose.scale(x, y, z);
		// Normals take the inverse scale; they are normalized when used.
		if (x != 0 && y != 0 && z != 0) {
			pose.normal.scale(1 / x, 1 / y, 1 / z);
		}
	}

	public void mulPose(Quaternionfc rotation) {
		Pose pose = last();
		pose.pose.rotate(rotation);
		pose.normal.rotate(rotation);
	}

	public void mulPose(Matrix4fc matrix) {
		Pose pose = last();
		pose.pose.mul(matrix);
		pose.normal.mul(new Matrix3f(matrix).invert().transpose());
	}

	public void pushPose() {
		Pose last = last();
		poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
	}

	public void popPose() {
		if (poses.size() == 1) {
			throw new IllegalStateException("Pose stack underflow");
		}
		poses.removeLast();
	}

	public Pose last() {
		return poses.getLast();
	}

	public static final class Pose {
		final Matrix4f pose;
		final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Matrix3f normal() {
			return normal;
		}

		public Vector3f transformNormal(float x, float y, float z, Vector3f destination) {
			return normal.transform(x, y, z, destination).normalize();
		}

		public Pose copy() {
			return new Pose(new Matrix4f(pose), new Matrix3f(normal));
		}
	}
}
