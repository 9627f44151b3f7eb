/*
 * Works on post-processing passes at two points. In the PostPass constructor it ORs 8 into the
 * usage flags of every buffer created through GpuDevice.createBuffer. Each time the pass is added
 * to a frame, it rewrites the ColorAdjustConfig uniform block, if the pass has one, with hue,
 * saturation, brightness and contrast from EmoteSelectPreferences. When the COLOR_SATURATION
 * widget is disabled, fixed defaults are written instead.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.UiWidget;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.util.Map;

import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.Identifier;

import org.lwjgl.system.MemoryStack;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PostPass.class)
public abstract class PostPassVisualUniformMixin {
    @Shadow
    @Final
    private Map<String, GpuBuffer> customUniforms;

    /**
     * Index 1 is the int usage argument of createBuffer. With no ordinal given, every such call in
     * the constructor is changed, and the OR keeps any flags already set.
     */
    @ModifyArg(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/GpuDevice;createBuffer(Ljava/util/function/Supplier;ILjava/nio/ByteBuffer;)Lcom/mojang/blaze3d/buffers/GpuBuffer;"
            ),
            index = 1
    )
    private int emoteselect$makeCustomUniformsWritable(int usage) {
        return usage | 8;
    }

    @Inject(method = "addToFrame", at = @At("HEAD"))
    private void emoteselect$updateVisualUniforms(FrameGraphBuilder frameGraphBuilder, Map<Identifier, ResourceHandle<RenderTarget>> targets,
            GpuBufferSlice projectionMatrix, CallbackInfo ci) {
        // Runs at HEAD, so the values are in the buffer before the pass is recorded into the frame
        // graph. Because it runs each time the pass is added, preference changes show on the next
        // frame. Passes without this block are untouched.
        GpuBuffer color = this.customUniforms.get("ColorAdjustConfig");
        if (color != null) {
            updateColorAdjust(color);
        }
    }

    private static void updateColorAdjust(GpuBuffer buffer) {
        // When the widget is disabled the values are hue 0 and 1 for saturation, brightness and
        // contrast.
        float hue = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.COLOR_SATURATION.id()) ? EmoteSelectPreferences.colorSaturationHue() : 0.0F;
        float saturation = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.COLOR_SATURATION.id()) ? EmoteSelectPreferences.colorSaturationSaturation() : 1.0F;
        float brightness = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.COLOR_SATURATION.id()) ? EmoteSelectPreferences.colorSaturationBrightness() : 1.0F;
        float contrast = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.COLOR_SATURATION.id()) ? EmoteSelectPreferences.colorSaturationContrast() : 1.0F;
        // Four 4-byte floats fill the 16-byte std140 block exactly, and the put order sets their
        // order in the block. The stack memory is released when the try block ends, after
        // writeToBuffer has been called.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(
                    buffer.slice(),
                    Std140Builder.onStack(stack, 16)
                            .putFloat(hue)
                            .putFloat(saturation)
                            .putFloat(brightness)
                            .putFloat(contrast)
                            .get());
        }
    }
}
