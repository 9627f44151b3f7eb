// Stand-in for GeckoLib's GeoModel: names the geometry, texture and animation files of a render pass,
// written from this mod's calls only; not GeckoLib's code.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import net.minecraft.resources.Identifier;

public abstract class GeoModel<T extends GeoAnimatable> {
	public abstract Identifier getModelResource(GeoRenderState renderState);

	public abstract Identifier getTextureResource(GeoRenderState renderState);

	public abstract Identifier getAnimationResource(T animatable);
}
