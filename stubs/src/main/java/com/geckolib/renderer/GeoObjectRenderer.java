// Stand-in for GeckoLib's GeoObjectRenderer: a render pass runs the controllers of the animatable's instance, reads
// the model's geometry file from the class path (its bone names), lets the caller adjust pose and bones, and is kept
// in PASSES so a run or a test can see what was drawn and played, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4f;

public class GeoObjectRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
	public record Pass(long instanceId, float partialTick, Identifier model, Identifier texture, Identifier animation,
			RenderType renderType, Matrix4f pose, BoneSnapshots bones, List<String> controllers) {
	}

	public static final List<Pass> PASSES = new ArrayList<>();

	private final GeoModel<T> model;

	public GeoObjectRenderer(GeoModel<T> model) {
		this.model = model;
	}

	public RenderType getRenderType(R renderState, Identifier texture) {
		return new RenderType("entity_cutout_no_cull", texture);
	}

	public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
	}

	public long getInstanceId(T animatable, O relatedObject) {
		return relatedObject == null ? 0L : relatedObject.hashCode();
	}

	@SuppressWarnings("unchecked")
	public void performRenderPass(T animatable, O relatedObject, PoseStack poseStack, SubmitNodeCollector collector,
			CameraRenderState camera, int packedLight, float partialTick, RenderPassInfo.BoneUpdater<R> boneUpdater) {
		R state = (R) new GeoRenderState(getInstanceId(animatable, relatedObject), partialTick);
		List<String> controllers = new ArrayList<>();
		AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(state.instanceId());
		for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
			controller.process(new AnimationTest<>(controller, Map.<DataTicket<?>, Object>of(DataTickets.ANIMATABLE_INSTANCE_ID, state.instanceId())));
			controllers.add(controller.getName() + ": " + controller);
		}
		Identifier modelId = model.getModelResource(state);
		Identifier texture = model.getTextureResource(state);
		Identifier animation = model.getAnimationResource(animatable);
		// Reads the animation and geometry files from the class path on every pass, and a missing
		// file throws. GeckoLib instead loads them once at resource reload and takes them from its
		// cache.
		read(animation);
		BoneSnapshots bones = new BoneSnapshots(boneNames(read(modelId)));
		poseStack.pushPose();
		RenderPassInfo<R> info = new RenderPassInfo<>(state, poseStack);
		adjustRenderPose(info);
		boneUpdater.update(info, bones);
		PASSES.add(new Pass(state.instanceId(), partialTick, modelId, texture, animation, getRenderType(state, texture),
				new Matrix4f(poseStack.last().pose()), bones, controllers));
		poseStack.popPose();
	}

	private static JsonObject read(Identifier id) {
		String path = "/assets/" + id.getNamespace() + "/" + id.getPath();
		try (InputStream in = GeoObjectRenderer.class.getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("Missing GeckoLib resource " + id);
			}
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException error) {
			throw new IllegalStateException("Unreadable GeckoLib resource " + id, error);
		}
	}

	private static List<String> boneNames(JsonObject geo) {
		List<String> names = new ArrayList<>();
		for (JsonElement geometry : geo.getAsJsonArray("minecraft:geometry")) {
			JsonObject object = geometry.getAsJsonObject();
			if (object.has("bones")) {
				object.getAsJsonArray("bones").forEach(bone -> names.add(bone.getAsJsonObject().get("name").getAsString()));
			}
		}
		return names;
	}
}
