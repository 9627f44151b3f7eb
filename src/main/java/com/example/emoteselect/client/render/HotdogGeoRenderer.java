/*
 * GeckoLib object renderer for HotdogAnimatable, keyed by Integer render ids and backed by
 * HotdogGeoModel. One flag makes an instance draw the astronaut hat with a translucent render
 * type. Every pass has its pose moved into player model space.
 */
package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteType;
import com.geckolib.renderer.GeoObjectRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class HotdogGeoRenderer extends GeoObjectRenderer<HotdogAnimatable, Integer, GeoRenderState> {
    private final boolean translucentVisor;

    public HotdogGeoRenderer() {
        this(false);
    }

    public HotdogGeoRenderer(boolean translucentVisor) {
        super(new HotdogGeoModel());
        this.translucentVisor = translucentVisor;
    }

    @Override
    public RenderType getRenderType(GeoRenderState renderState, Identifier texture) {
        // Both conditions must hold: the instance flag, and the current emote that
        // HotdogEmoteLayer sets on the singleton before rendering.
        return this.translucentVisor && HotdogAnimatable.INSTANCE.currentEmote() == EmoteType.ASTRONAUTEN_HUT
                ? RenderTypes.entityTranslucent(texture)
                : super.getRenderType(renderState, texture);
    }

    /**
     * Runs on each pass's pose stack, so the geometry lines up with the vanilla player model.
     */
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        // Move the pose into the player's model space.
        PlayerSpaceTransform.applyPlayerSpace(renderPassInfo.poseStack());
    }

    @Override
    public long getInstanceId(HotdogAnimatable animatable, Integer id) {
        // The render id from HotdogEmoteLayer becomes the GeckoLib instance id, so each entity and
        // emote pair keeps its own animation state.
        return id;
    }
}
