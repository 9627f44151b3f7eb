// Stand-in for Minecraft's AvatarRenderer: extracts a player's render state, poses the model and submits
// every layer, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer extends LivingEntityRenderer<AbstractClientPlayer, AvatarRenderState, PlayerModel> {
	public AvatarRenderer() {
		super(new PlayerModel());
	}

	public AvatarRenderState createRenderState(Avatar avatar, float partialTick) {
		AvatarRenderState state = new AvatarRenderState();
		extractRenderState(avatar, state, partialTick);
		return state;
	}

	public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
		// Only the id is filled here; the game copies pose, skin, name and more.
		state.id = avatar.getId();
	}

	public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
		model.setupAnim(state);
		for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
			// Light and angles are fixed here; the game passes the state's own.
			layer.submit(poseStack, collector, 0xF000F0, state, 0.0F, 0.0F);
		}
	}

	/** The game's name tag over the player; nothing is drawn here. */
	protected void submitNameTag(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
	}
}
