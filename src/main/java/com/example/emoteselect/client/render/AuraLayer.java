/*
 * Draws the player's own model a second time for each active aura, with the game's scrolling
 * energy-swirl render type over a chosen texture. Each submit skips players with no loaded level
 * and invisible players, then asks the client state which aura cosmetics are active for this
 * render state. For each active aura it picks a texture, a tint and a scroll offset from the
 * partial-tick game time. Nothing is kept between frames.
 */
package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ClientEmoteState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Player render layer that draws the active aura cosmetic: the player's model once more with the
 * game's energy swirl over one of the game's textures (charged creeper armour, wither armour, blaze,
 * enchantment glint). The rainbow aura is the creeper swirl tinted through the colours.
 */
public class AuraLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Every aura other than wither, blaze and glint falls back to this texture in the switch
     * below, the rainbow aura included.
     */
    private static final Identifier CREEPER_ARMOR = Identifier.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");
    private static final Identifier WITHER_ARMOR = Identifier.withDefaultNamespace("textures/entity/wither/wither_armor.png");
    private static final Identifier BLAZE = Identifier.withDefaultNamespace("textures/entity/blaze.png");
    private static final Identifier ENCHANTED_GLINT = Identifier.withDefaultNamespace("textures/misc/enchanted_glint_entity.png");
    /** The half-bright grey the game tints its energy swirls with. */
    private static final int SWIRL_TINT = 0xFF808080;

    public AuraLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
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
        // The level supplies the game clock used below, and skipping invisible players keeps an
        // aura from outlining a hidden player.
        if (client.level == null || state.isInvisible) {
            return;
        }
        long gameTime = client.level.getGameTime();
        // Auras are one at a time; the state's lookup also shows a menu card's previewed aura.
        for (EmoteType aura : ClientEmoteState.auraCosmetics()) {
            if (ClientEmoteState.getCosmetic(state, aura, gameTime) == null) {
                continue;
            }
            // Adding the partial tick makes the scroll and the hue move smoothly between ticks;
            // tick 250 at half a tick gives 250.5.
            float time = gameTime + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            Identifier texture = switch (aura) {
                case AURA_WITHER -> WITHER_ARMOR;
                case AURA_BLAZE -> BLAZE;
                case AURA_ENCHANTMENT_GLINT -> ENCHANTED_GLINT;
                default -> CREEPER_ARMOR;
            };
            // The rainbow runs through the colours once every five seconds.
            int tint = aura == EmoteType.AURA_RAINBOW ? Color.HSBtoRGB(time % 100.0F / 100.0F, 1.0F, 0.5F) : SWIRL_TINT;
            // Both scroll offsets are time × 0.01 wrapped to 0–1, so the swirl crosses the texture
            // once every 100 ticks; at time 250 both are 0.5. The rainbow hue at that time is 250
            // % 100 / 100 = 0.5, at full saturation and half brightness.
            submitNodeCollector.submitModel(getParentModel(), state, poseStack,
                    RenderTypes.energySwirl(texture, time * 0.01F % 1.0F, time * 0.01F % 1.0F),
                    packedLight, OverlayTexture.NO_OVERLAY, tint, null, 0, null);
        }
    }
}
