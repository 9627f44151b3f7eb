// Stand-in for GeckoLib's RenderPassInfo, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, PoseStack poseStack) {
	@FunctionalInterface
	public interface BoneUpdater<R extends GeoRenderState> {
		void update(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots);
	}
}
