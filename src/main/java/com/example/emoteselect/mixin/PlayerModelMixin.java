/*
 * Runs after HumanoidModel.setupAnim and, for a player render state with an emote that
 * ClientEmoteState reports as active, changes the model parts vanilla has just posed. Progress and
 * elapsed seconds come from the level's game time plus the frame's partial tick, and the switch on
 * the emote type picks a pose method. Some poses set rotations outright, some add to the vanilla
 * head pitch, and some blend from the vanilla values toward a target. Several types go to
 * BlockbenchHumanoidAnimator; handy and sit use keyframe tables and lerps written here.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ActiveEmote;
import com.example.emoteselect.client.BlockbenchHumanoidAnimator;
import com.example.emoteselect.client.ClientEmoteState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the pose of the player's active emote on top of the vanilla humanoid animation.
 */
@Mixin(HumanoidModel.class)
public abstract class PlayerModelMixin {

    @Shadow public ModelPart rightArm;
    @Shadow public ModelPart leftArm;
    @Shadow public ModelPart body;
    @Shadow public ModelPart head;
    @Shadow public ModelPart rightLeg;
    @Shadow public ModelPart leftLeg;

    /**
     * Injecting at TAIL means the vanilla rotations are already set, so the lerps below start from
     * the vanilla pose and the += lines add to it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void emoteselect$setupAnim(HumanoidRenderState state, CallbackInfo ci) {
        if (!(state instanceof AvatarRenderState playerState)) return;

        // Render states that ClientEmoteState marks as previews keep the vanilla pose.
        if (ClientEmoteState.isPreview(playerState)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Null when this player id has no emote at the current game time, which leaves the vanilla
        // pose untouched.
        ActiveEmote active = ClientEmoteState.get(playerState.id, mc.level.getGameTime());

        if (active == null) return;

        // Both values use the same game time and partial tick, so they describe the same instant
        // within the frame.
        float progress = active.progress(
                mc.level.getGameTime(),
                mc.getDeltaTracker().getGameTimeDeltaPartialTick(false)
        );
        float elapsedSeconds = active.elapsedSeconds(
                mc.level.getGameTime(),
                mc.getDeltaTracker().getGameTimeDeltaPartialTick(false)
        );
        // The bite rises and falls once over the first 0.66 of progress and stays near sin(π)=0
        // afterwards. For example, progress 0.33 maps to 0.5π, so bite is 1.
        float bite = Mth.sin(Math.min(progress, 0.66f) / 0.66f * (float)Math.PI);
        // With lerp(settle, a, b), settle 1 gives b. So at progress 0 the right arm is at -1.22
        // and it rises to -1.75 as progress reaches 1.
        float settle = 1.0f - progress;

        switch (active.type()) {
            case HOTDOG -> applyHotdogPose(bite, settle);
            case GAMING -> applyGamingPose(progress);
            case HANDY -> applyHandyPose(elapsedSeconds);
            case ANBETEN -> applyAnbetenPose(elapsedSeconds);
            case KLATSCHEN, WINKEN, MINI_T_POSE, I_LOVE_CHICKENNUGGET, AUF_STUHL_SITZEN, HERSTELLUNG,
                 BUCH_LESEN, WEB_HANG, PIG -> BlockbenchHumanoidAnimator.apply(head, body, rightArm, leftArm, rightLeg, leftLeg, active.type(), elapsedSeconds);
            case T_POSE -> applyTPose(progress);
            case SIT -> applySitPose(progress);
        }
    }

    private void applyHotdogPose(float bite, float settle) {
        rightArm.xRot = Mth.lerp(settle, -1.75f, -1.22f);
        leftArm.xRot = Mth.lerp(settle, -1.8f, -1.25f);
        rightArm.yRot = -0.35f;
        leftArm.yRot = 0.35f;
        rightArm.zRot = 0.18f + bite * 0.10f;
        leftArm.zRot = -0.18f - bite * 0.10f;
        // Added to the vanilla head pitch rather than replacing it, so the player's look direction
        // still shows.
        head.xRot += bite * 0.18f;
    }

    private void applyGamingPose(float progress) {
        // Five full sine cycles over progress 0 to 1. The arms use opposite signs of the pulse, so
        // they bob out of phase.
        float pulse = Mth.sin(progress * (float)Math.PI * 2.0f * 5.0f);
        head.xRot += 0.35f;
        rightArm.xRot = -0.96f + pulse * 0.08f;
        leftArm.xRot = -0.96f - pulse * 0.08f;
        rightArm.yRot = -0.28f;
        leftArm.yRot = 0.28f;
    }

    private void applyTPose(float progress) {
        // Blending reaches the full T-pose at a quarter of the progress and holds it there. For
        // example, progress 0.125 gives settle 0.5, so each arm sits halfway between its vanilla
        // angle and ±π/2 about z.
        float settle = clamp01(progress / 0.25f);
        rightArm.xRot = Mth.lerp(settle, rightArm.xRot, 0.0f);
        rightArm.yRot = Mth.lerp(settle, rightArm.yRot, 0.0f);
        rightArm.zRot = Mth.lerp(settle, rightArm.zRot, (float)Math.PI / 2.0f);
        leftArm.xRot = Mth.lerp(settle, leftArm.xRot, 0.0f);
        leftArm.yRot = Mth.lerp(settle, leftArm.yRot, 0.0f);
        leftArm.zRot = Mth.lerp(settle, leftArm.zRot, -(float)Math.PI / 2.0f);
    }

    private void applyHandyPose(float seconds) {
        float[] right = handyRightArm(seconds);
        float[] left = handyLeftArm(seconds);
        // The keyframe tables are in degrees; multiplying by π/180 converts them to the radians
        // ModelPart uses.
        rightArm.xRot = right[0] * ((float)Math.PI / 180.0f);
        rightArm.yRot = right[1] * ((float)Math.PI / 180.0f);
        rightArm.zRot = right[2] * ((float)Math.PI / 180.0f);
        leftArm.xRot = left[0] * ((float)Math.PI / 180.0f);
        leftArm.yRot = left[1] * ((float)Math.PI / 180.0f);
        leftArm.zRot = left[2] * ((float)Math.PI / 180.0f);
        // The head tilt ramps to 0.22 rad over the first 0.25 s and then holds, added on top of
        // the vanilla pitch.
        head.xRot += clamp01(seconds / 0.25f) * 0.22f;
    }

    private void applyAnbetenPose(float seconds) {
        BlockbenchHumanoidAnimator.apply(head, body, rightArm, leftArm, rightLeg, leftLeg, EmoteType.ANBETEN, seconds);
        // Lower the whole model by 8 px.
        float lowerBy = 8.0f;
        // The offsets are added after the animator has run, so they shift whatever positions it
        // set.
        head.y += lowerBy; body.y += lowerBy;
        rightArm.y += lowerBy; leftArm.y += lowerBy;
        rightLeg.y += lowerBy; leftLeg.y += lowerBy;
    }

    private void applySitPose(float progress) {
        // Targets are offsets from the current values, so lerp(settle, y, y + 10) equals y + 10 *
        // settle. For example, progress 0.25 gives settle 0.5, which lowers the body by 5 and
        // brings its pitch halfway to the target.
        float settle = clamp01(progress / 0.5f);
        body.xRot = Mth.lerp(settle, body.xRot, -0.5672320068981571f);
        body.y = Mth.lerp(settle, body.y, body.y + 10f);
        body.z = Mth.lerp(settle, body.z, body.z + 7f);
        head.y = Mth.lerp(settle, head.y, head.y + 10f);
        head.z = Mth.lerp(settle, head.z, head.z + 6f);
        rightArm.xRot = Mth.lerp(settle, rightArm.xRot, 0.599641f);
        rightArm.yRot = Mth.lerp(settle, rightArm.yRot, -0.12446466295032956f);
        rightArm.zRot = Mth.lerp(settle, rightArm.zRot, 0.17964499715467784f);
        rightArm.y = Mth.lerp(settle, rightArm.y, rightArm.y + 10f);
        rightArm.z = Mth.lerp(settle, rightArm.z, rightArm.z + 5f);
        leftArm.xRot = Mth.lerp(settle, leftArm.xRot, 0.6036919374259851f);
        leftArm.yRot = Mth.lerp(settle, leftArm.yRot, 0.09976477323999889f);
        leftArm.zRot = Mth.lerp(settle, leftArm.zRot, -0.14344686374155725f);
        leftArm.y = Mth.lerp(settle, leftArm.y, leftArm.y + 10f);
        leftArm.z = Mth.lerp(settle, leftArm.z, leftArm.z + 6f);
        rightLeg.xRot = Mth.lerp(settle, rightLeg.xRot, -1.5250460106798402f);
        rightLeg.yRot = Mth.lerp(settle, rightLeg.yRot, 0.30513242808886706f);
        rightLeg.zRot = Mth.lerp(settle, rightLeg.zRot, 0.013751448534001095f);
        rightLeg.y = Mth.lerp(settle, rightLeg.y, rightLeg.y + 10f);
        leftLeg.xRot = Mth.lerp(settle, leftLeg.xRot, -1.525046010679841f);
        leftLeg.yRot = Mth.lerp(settle, leftLeg.yRot, -0.30513242808886846f);
        leftLeg.zRot = Mth.lerp(settle, leftLeg.zRot, -0.013751448534001114f);
        leftLeg.y = Mth.lerp(settle, leftLeg.y, leftLeg.y + 10f);
    }

    /**
     * A piecewise keyframe track; each branch maps its time window onto 0..1 for lerpRotation. For
     * example, 0.5 s falls in the 0.25–0.75 window at delta 0.5, so x is -43.0647. From 7.75 s the
     * clamp holds zero rotation.
     */
    private static float[] handyRightArm(float seconds) {
        if (seconds < 0.25f) return lerpRotation(seconds / 0.25f, 0, 0, 0, -46.8147f, -9.1822f, -8.5182f);
        if (seconds < 0.75f) return lerpRotation((seconds - 0.25f) / 0.5f, -46.8147f, -9.1822f, -8.5182f, -39.3147f, -9.1822f, -8.5182f);
        if (seconds < 1.0f) return lerpRotation((seconds - 0.75f) / 0.25f, -39.3147f, -9.1822f, -8.5182f, -59.3147f, -9.1822f, -8.5182f);
        if (seconds < 1.25f) return lerpRotation((seconds - 1.0f) / 0.25f, -59.3147f, -9.1822f, -8.5182f, -51.8147f, -9.1822f, -8.5182f);
        if (seconds < 7.25f) return lerpRotation((seconds - 1.25f) / 6.0f, -51.8147f, -9.1822f, -8.5182f, -64.1439f, -8.7141f, -5.4791f);
        if (seconds < 7.5f) return lerpRotation((seconds - 7.25f) / 0.25f, -64.1439f, -8.7141f, -5.4791f, 0.1135f, 0.6964f, -0.8282f);
        return lerpRotation(clamp01((seconds - 7.5f) / 0.25f), 0.1135f, 0.6964f, -0.8282f, 0, 0, 0);
    }

    private static float[] handyLeftArm(float seconds) {
        if (seconds < 0.25f) return lerpRotation(seconds / 0.25f, 0, 0, 0, -46.5093f, 11.0006f, 10.2608f);
        if (seconds < 7.25f) {
            // Five x keyframes, one step every 0.25 s, wrapping through the modulo while y and z
            // stay fixed. For example, at 1.3 s local is 4.2, so it blends from index 4 to index 0
            // at 0.2 and gives x = -52.5093.
            float[] xAngles = {-46.5093f, -49.0093f, -56.5093f, -41.5093f, -54.0093f};
            float local = (seconds - 0.25f) / 0.25f;
            int from = Mth.floor(local) % xAngles.length;
            int to = (from + 1) % xAngles.length;
            return lerpRotation(local - Mth.floor(local), xAngles[from], 11.0006f, 10.2608f, xAngles[to], 11.0006f, 10.2608f);
        }
        // At 7.25 s local reaches 28, which ends the step toward index 3, so this segment starts at
        // -41.5093 without a jump.
        if (seconds < 7.5f) return lerpRotation((seconds - 7.25f) / 0.25f, -41.5093f, 11.0006f, 10.2608f, -54.7661f, 0.8245f, 2.9528f);
        // The last segment eases toward small non-zero angles. The clamp holds them after 7.75 s
        // instead of extrapolating.
        return lerpRotation(clamp01((seconds - 7.5f) / 0.25f), -54.7661f, 0.8245f, 2.9528f, 0.2388f, -1.2176f, 1.5105f);
    }

    /**
     * Clamping delta makes an input outside 0..1 hold the nearest endpoint. Each call returns a
     * new {x, y, z} array in the same units as its inputs.
     */
    private static float[] lerpRotation(float delta, float fromX, float fromY, float fromZ, float toX, float toY, float toZ) {
        float clamped = clamp01(delta);
        return new float[] {Mth.lerp(clamped, fromX, toX), Mth.lerp(clamped, fromY, toY), Mth.lerp(clamped, fromZ, toZ)};
    }

    private static float clamp01(float value) {
        return Mth.clamp(value, 0.0f, 1.0f);
    }
}
