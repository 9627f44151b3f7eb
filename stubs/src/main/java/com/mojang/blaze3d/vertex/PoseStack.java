// Stand-in for Mojang's PoseStack: a stack of JOML matrices, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
	/**
	 * Holds only the pose matrix, while the real Pose also carries a normal matrix.
	 */
	public record Pose(Matrix4f pose) {
	}

	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.push(new Pose(new Matrix4f()));
	}

	public void pushPose() {
		poses.push(new Pose(new Matrix4f(last().pose())));
	}

	public void popPose() {
		poses.pop();
	}

	public Pose last() {
		return poses.peek();
	}

	public void translate(float x, float y, float z) {
		last().pose().translate(x, y, z);
	}

	public void scale(float x, float y, float z) {
		last().pose().scale(x, y, z);
	}

	public void mulPose(Quaternionfc rotation) {
		last().pose().rotate(rotation);
	}

	public void rotateDegrees(Axis axis, float degrees) {
		last().pose().rotate((float) Math.toRadians(degrees), axis == Axis.XP ? 1 : 0, axis == Axis.YP ? 1 : 0, axis == Axis.ZP ? 1 : 0);
	}
}
