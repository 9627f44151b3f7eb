// Stand-in for Minecraft's SubmitNodeCollector: the models submitted are kept in PASSES (model, state, render type,
// tint) so a run or a test can see what was drawn; text and custom geometry are dropped unless a test overrides them.
// Written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.FormattedCharSequence;

public interface SubmitNodeCollector {
	record ModelPass(Model<?> model, Object state, RenderType renderType, int tint) {
	}

	interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer buffer);
	}

	List<ModelPass> PASSES = new ArrayList<>();

	default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
			int overlayCoords, int tintedColor, TextureAtlasSprite sprite, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
		// The pose, light, overlay and sprite are ignored here; the game draws the model with
		// them.
		PASSES.add(new ModelPass(model, state, renderType, tintedColor));
	}

	default void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode displayMode,
			int lightCoords, int color, int backgroundColor, int outlineColor) {
	}

	default void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
	}
}
