/*
 * Resolves GeckoLib's three resources in the emoteselect namespace from the shared animatable's
 * current emote and animation, so the current emote must be set whenever they are asked for. An
 * emote id of wave, for example, gives geo/wave.geo.json and textures/emote/wave.png.
 */
package com.example.emoteselect.client.render;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

/**
 * Geometry and texture of the emote or cosmetic being drawn, named after its id; each animation
 * has a file of its own, named after the animation.
 */
public class HotdogGeoModel extends GeoModel<HotdogAnimatable> {
    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return asset("geo/" + HotdogAnimatable.INSTANCE.currentEmote().id() + ".geo.json");
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return asset("textures/emote/" + HotdogAnimatable.INSTANCE.currentEmote().id() + ".png");
    }

    @Override
    public Identifier getAnimationResource(HotdogAnimatable animatable) {
        return asset("animations/" + animatable.currentAnimation() + ".animation.json");
    }

    private static Identifier asset(String path) {
        return Identifier.fromNamespaceAndPath("emoteselect", path);
    }
}
