// Stand-in for Mojang's VertexConsumer, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
	VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

	VertexConsumer setColor(int color);

	VertexConsumer setLight(int light);
}
