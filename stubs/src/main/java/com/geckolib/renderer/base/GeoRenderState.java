// Stand-in for GeckoLib's GeoRenderState: the instance id and partial tick of one render pass, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.renderer.base;

public class GeoRenderState {
	private final long instanceId;
	private final float partialTick;

	public GeoRenderState(long instanceId, float partialTick) {
		this.instanceId = instanceId;
		this.partialTick = partialTick;
	}

	public long instanceId() {
		return instanceId;
	}

	public float partialTick() {
		return partialTick;
	}
}
