// Stand-in for GeckoLib's BoneSnapshot: the overrides set on one bone for a render pass, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.renderer.base;

import org.joml.Vector3f;

public class BoneSnapshot {
	private boolean skipRender;
	private final Vector3f rotation = new Vector3f();
	private final Vector3f translation = new Vector3f();

	public void skipRender(boolean skip) {
		this.skipRender = skip;
	}

	public boolean skipsRender() {
		return skipRender;
	}

	public void setRotation(float x, float y, float z) {
		rotation.set(x, y, z);
	}

	public Vector3f rotation() {
		return rotation;
	}

	public void setTranslation(float x, float y, float z) {
		translation.set(x, y, z);
	}

	public Vector3f translation() {
		return translation;
	}
}
