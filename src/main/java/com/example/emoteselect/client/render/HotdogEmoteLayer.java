/*
 * Player render layer that draws GeckoLib geometry for the player's active emote, or, when there
 * is none, for each cosmetic. Every drawn emote goes through renderEmote, which sets the shared
 * HotdogAnimatable singleton's current emote and animation. It resets the animation when the
 * chosen name changes for that render id, runs one or two render passes whose callback copies the
 * vanilla PlayerModel part rotations onto named bones, and clears the emote in a finally block.
 * Three static maps, keyed by ClientEmoteState.renderId, carry per-entity state across frames: the
 * last animation name, the airborne flag and the tick when a jump ends. Pet emotes switch to a
 * jump animation for 40 game ticks after the entity leaves the ground.
 */
package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ActiveEmote;
import com.example.emoteselect.client.ClientEmoteState;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.geckolib.renderer.base.BoneSnapshots;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;

public class HotdogEmoteLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Length of the pet jump animation window in game ticks, 2 seconds at the standard 20 ticks
     * per second.
     */
    private static final int PET_JUMP_TICKS = 40;
    /**
     * Game tick up to and including which the jump animation plays; it is written only when an
     * airborne rising edge is detected.
     */
    private static final Map<Integer, Long> PET_JUMP_UNTIL = new HashMap<>();
    /**
     * Airborne flag from the previous frame, used to detect the moment of leaving the ground.
     */
    private static final Map<Integer, Boolean> PET_WAS_AIRBORNE = new HashMap<>();
    /**
     * Last animation name submitted per render id; a change triggers resetAnimation so the new
     * animation starts from its beginning.
     */
    private static final Map<Integer, String> LAST_ANIMATION = new HashMap<>();

    /**
     * Opaque renderer for ordinary passes; the second renderer is used only for the astronaut
     * hat's visor pass.
     */
    private final HotdogGeoRenderer renderer = new HotdogGeoRenderer();
    private final HotdogGeoRenderer visorRenderer = new HotdogGeoRenderer(true);

    public HotdogEmoteLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            AvatarRenderState state,
            float yRot,
            float xRot
    ) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || state.isInvisible) {
            return;
        }
        // Preview render states never show the active emote, but they can still show cosmetics.
        ActiveEmote active = ClientEmoteState.isPreview(state) ? null : ClientEmoteState.get(state.id, client.level.getGameTime());
        Iterable<ActiveEmote> cosmetics = ClientEmoteState.getCosmetics(state, client.level.getGameTime());
        if (active == null && !cosmetics.iterator().hasNext()) {
            return;
        }
        // Only types with custom geometry that are not aura cosmetics are drawn by this layer.
        if (active != null && active.type().customGeometry() && !ClientEmoteState.isAuraCosmetic(active.type())) {
            renderEmote(poseStack, submitNodeCollector, packedLight, state, active);
        }
        // Returns even when the active emote was not drawn here, such as an aura type, so
        // cosmetics stay hidden.
        if (active != null) {
            return; // an active emote hides the cosmetics
        }
        for (ActiveEmote cosmetic : cosmetics) {
            if (cosmetic.type().customGeometry() && !ClientEmoteState.isAuraCosmetic(cosmetic.type())) {
                renderEmote(poseStack, submitNodeCollector, packedLight, state, cosmetic);
            }
        }
    }

    private void renderEmote(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            AvatarRenderState state,
            ActiveEmote active
    ) {
        // The push and the pop in finally keep the optional mirror scale inside this emote.
        // Clearing the current emote in finally also stops it from leaking into later renders if a
        // pass throws.
        poseStack.pushPose();
        // Set before rendering because HotdogGeoRenderer.getRenderType reads it to choose the
        // translucent visor render type.
        HotdogAnimatable.INSTANCE.setCurrentEmote(active.type());
        try {
            // Mirror the turtle pet onto the right shoulder when chosen.
            if (active.type() == EmoteType.SCHILDKROETEN_PET
                    && EmoteSelectPreferences.isTurtlePetRightShoulder()) {
                // A negative X scale mirrors the geometry across the player's vertical center
                // plane, from one shoulder to the other.
                poseStack.scale(-1.0f, 1.0f, 1.0f);
            }

            Minecraft client = Minecraft.getInstance();
            PlayerModel vanillaModel = getParentModel();
            long gameTime = client.level.getGameTime();
            float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            // Each entity and emote type gets its own animation instance.
            int renderId = ClientEmoteState.renderId(state.id, active.type());

            // Restart the animation whenever it changes. The astronaut hat
            // renders its visor in a second, translucent pass.
            String animationName = animationFor(client, state, active, gameTime);
            HotdogAnimatable.INSTANCE.setCurrentAnimation(animationName);
            // put returns the old name, or null on the first render for this id, so the first
            // frame also triggers a reset.
            String previousAnimation = LAST_ANIMATION.put(renderId, animationName);
            if (!Objects.equals(previousAnimation, animationName)) {
                HotdogAnimatable.INSTANCE.resetAnimation(renderId);
            }
            // Pass 0 uses the opaque renderer and hides the "visor" bone; pass 1 uses the
            // translucent renderer and hides "bone", so each part is drawn once.
            int passCount = active.type() == EmoteType.ASTRONAUTEN_HUT ? 2 : 1;
            for (int pass = 0; pass < passCount; pass++) {
                // Copied into final locals so the bone callback below can capture them.
                final boolean visorPass = pass == 1;
                final HotdogGeoRenderer passRenderer = visorPass ? visorRenderer : renderer;
                passRenderer.performRenderPass(
                        HotdogAnimatable.INSTANCE,
                        renderId,
                        poseStack,
                        submitNodeCollector,
                        null,
                        packedLight,
                        active.elapsedSeconds(gameTime, partialTick),
                        (renderInfo, snapshots) -> {
                            if (active.type() == EmoteType.ASTRONAUTEN_HUT) {
                                snapshots.ifPresent(visorPass ? "bone" : "visor", snapshot -> snapshot.skipRender(true));
                            }
                            if (active.type() == EmoteType.WEB_HANG) {
                                // Fixed rig placement for the web hang.
                                snapshots.ifPresent("bipedRig", snapshot -> {
                                    // The rig's rotation is zeroed instead of following the
                                    // player, and it is held at fixed offsets.
                                    snapshot.setRotation(0.0f, 0.0f, 0.0f);
                                    snapshot.setTranslation(0.0f, 46.0f, -2.0f);
                                });
                                snapshots.ifPresent("bone", snapshot ->
                                        snapshot.setTranslation(0.0f, -36.0f, 0.0f));
                            }
                            // The chicken suit takes the player's legs swapped.
                            if (active.type() == EmoteType.HUHN_COSMETIC) {
                                // Right and left are crossed on purpose here; the else branch maps
                                // them straight.
                                copyBonePose(snapshots, "bipedRightLeg", vanillaModel.leftLeg);
                                copyBonePose(snapshots, "bipedLeftLeg", vanillaModel.rightLeg);
                            } else {
                                copyBonePose(snapshots, "bipedRightLeg", vanillaModel.rightLeg);
                                copyBonePose(snapshots, "bipedLeftLeg", vanillaModel.leftLeg);
                            }
                            // Arms, body and head are copied the same way for every emote, after
                            // any fixed placement above.
                            copyBonePose(snapshots, "bipedRightArm", vanillaModel.rightArm);
                            copyBonePose(snapshots, "bipedLeftArm", vanillaModel.leftArm);
                            copyBonePose(snapshots, "bipedBody", vanillaModel.body);
                            copyHeadBonePose(snapshots, vanillaModel.head);
                        }
                );
            }
        } finally {
            HotdogAnimatable.INSTANCE.clearCurrentEmote();
            poseStack.popPose();
        }
    }

    private static void copyBonePose(BoneSnapshots snapshots, String boneName, ModelPart part) {
        // Copies only the three rotation angles, not position. ifPresent skips models that do not
        // have the named bone.
        snapshots.ifPresent(boneName, snapshot -> snapshot.setRotation(part.xRot, part.yRot, part.zRot));
    }

    private static void copyHeadBonePose(BoneSnapshots snapshots, ModelPart head) {
        // The head bone takes pitch and yaw inverted.
        snapshots.ifPresent("bipedHead", snapshot ->
                snapshot.setRotation(-head.xRot, -head.yRot, head.zRot));
    }

    /**
     * Example trace: grounded at tick 999 and airborne at tick 1000 sets the end to 1040. The jump
     * animation then plays through tick 1040 inclusive, and tick 1041 returns to the base
     * animation. A missing entity counts as grounded.
     */
    private static String animationFor(Minecraft client, AvatarRenderState state, ActiveEmote active, long gameTime) {
        String jumpAnimation = petJumpAnimation(active.type());
        if (jumpAnimation == null) {
            return active.type().animationName();
        }

        Entity entity = client.level.getEntity(state.id);
        int jumpKey = ClientEmoteState.renderId(state.id, active.type());
        boolean airborne = entity != null && !entity.onGround();
        // Only the grounded-to-airborne edge starts a window, so staying in the air does not
        // extend it.
        boolean wasAirborne = PET_WAS_AIRBORNE.getOrDefault(jumpKey, false);
        if (airborne && !wasAirborne) {
            PET_JUMP_UNTIL.put(jumpKey, gameTime + PET_JUMP_TICKS);
        }
        // Stored on every frame that reaches here, so the next frame compares against this one.
        PET_WAS_AIRBORNE.put(jumpKey, airborne);

        Long jumpUntil = PET_JUMP_UNTIL.get(jumpKey);
        return jumpUntil != null && gameTime <= jumpUntil ? jumpAnimation : active.type().animationName();
    }

    private static String petJumpAnimation(EmoteType type) {
        return switch (type) {
            case SCHILDKROETEN_PET -> "wenn_springen";
            case SLIME_PET -> "wenn_spieler_springt";
            // null marks types without a jump animation; animationFor then returns the type's own
            // animation name immediately.
            default -> null;
        };
    }
}
