// Stand-in for blaze3d's PoseStack: counts pushes and pops, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

public class PoseStack {
	private int depth;

	public void pushPose() {
		depth++;
	}

	public void popPose() {
		depth--;
	}

	public int depth() {
		return depth;
	}

	public void translate(float x, float y, float z) {
	}

	public void scale(float x, float y, float z) {
	}

	public void rotateDegrees(Axis axis, float degrees) {
	}
}
