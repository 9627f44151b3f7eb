package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.render.HotdogEmoteLayer;
import com.example.emoteselect.mixin.AvatarRendererPreviewMixin;
import com.geckolib.renderer.GeoObjectRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** The emote layer as the stand-in client's player renderer runs it each frame. */
class EmoteLayerTest {
	@TempDir
	Path dir;
	StandInClient client;
	Minecraft minecraft;

	@BeforeEach
	void start() throws Exception {
		client = TestGame.startClient(dir);
		minecraft = Minecraft.getInstance();
	}

	private static List<GeoObjectRenderer.Pass> frame(StandInClient client, int player, EmoteType type) {
		GeoObjectRenderer.PASSES.clear();
		client.run("frame");
		return GeoObjectRenderer.PASSES.stream().filter(pass -> pass.instanceId() == ClientEmoteState.renderId(player, type)).toList();
	}

	private static Set<String> strings(List<?> values) {
		return values.stream().map(String::valueOf).collect(Collectors.toSet());
	}

	@Test
	void savedCosmeticsShowAgainTheTurtleSitsOnTheChosenShoulderAndAnEmoteHidesThem() {
		int player = minecraft.player.getId();
		EmoteSelectPreferences.setCosmeticEnabled(EmoteType.ASTRONAUTEN_HUT, true);
		client.run("tick");

		// The helmet is drawn twice, the visor by the translucent renderer with the other part hidden.
		List<GeoObjectRenderer.Pass> helmet = frame(client, player, EmoteType.ASTRONAUTEN_HUT);
		assertEquals(Set.of("emoteselect:geo/astronauten_hut.geo.json"), strings(helmet.stream().map(GeoObjectRenderer.Pass::model).toList()));
		assertEquals(Set.of("entity_cutout_no_cull[emoteselect:textures/emote/astronauten_hut.png]", "entity_translucent[emoteselect:textures/emote/astronauten_hut.png]"),
			strings(helmet.stream().map(GeoObjectRenderer.Pass::renderType).toList()));
		assertEquals(-1.0F, helmet.get(0).pose().m00());

		minecraft.gui.setScreen(new TurtleShoulderScreen(null));
		client.run("click 297 150");
		assertNull(minecraft.gui.screen());
		assertTrue(EmoteSelectPreferences.isTurtlePetRightShoulder());
		List<GeoObjectRenderer.Pass> turtle = frame(client, player, EmoteType.SCHILDKROETEN_PET);
		assertEquals("emoteselect:animations/schildkroeten_pet.animation.json", turtle.get(0).animation().toString());
		// Mirrored onto the right shoulder, then turned upright.
		assertEquals(1.0F, turtle.get(0).pose().m00());

		ClientEmoteState.play(player, EmoteType.HOTDOG, minecraft.level.getGameTime());
		client.run("tick 10");
		GeoObjectRenderer.PASSES.clear();
		client.run("frame");
		assertEquals(Set.of("emoteselect:geo/hotdog.geo.json"), strings(GeoObjectRenderer.PASSES.stream().map(GeoObjectRenderer.Pass::model).toList()));
		// The animation time is the emote's age in seconds: 10 ticks plus the partial tick.
		assertEquals(11 / 20.0F, GeoObjectRenderer.PASSES.get(0).partialTick(), 1e-6);
		ClientEmoteState.stop(player);
	}

	@Test
	void aMenuCardExtractedInsideItsPreviewIsDrawnLaterWithThePreviewedCosmeticOnly() {
		EmoteSelectPreferences.setCosmeticEnabled(EmoteType.LAVA_WINGS, true);
		client.run("tick");
		AvatarRenderer renderer = new AvatarRenderer();
		renderer.addLayer(new HotdogEmoteLayer(renderer));

		// As the menu's card: the player is extracted inside the preview, with the hook at the end of
		// the extraction, and drawn after the preview has returned.
		AvatarRenderState[] card = new AvatarRenderState[1];
		ClientEmoteState.withPreviewCosmetic(minecraft.player.getId(), EmoteType.ENGEL_FLUEGEL, minecraft.level.getGameTime(), () -> {
			card[0] = renderer.createRenderState(minecraft.player, 0.0F);
			GameScreens.hook(AvatarRenderer.class, new AvatarRendererPreviewMixin(), "emoteselect$capturePreview", minecraft.player, card[0], 0.0F);
		});
		GeoObjectRenderer.PASSES.clear();
		renderer.submit(card[0], new PoseStack(), new SubmitNodeCollector() {
		});
		assertEquals(Set.of("emoteselect:geo/engel_fluegel.geo.json"), strings(GeoObjectRenderer.PASSES.stream().map(GeoObjectRenderer.Pass::model).toList()));

		// The player in the world still wears the real wings.
		assertFalse(frame(client, minecraft.player.getId(), EmoteType.LAVA_WINGS).isEmpty());
		assertTrue(frame(client, minecraft.player.getId(), EmoteType.ENGEL_FLUEGEL).isEmpty());
	}

	@Test
	void theEmoteControllerPlaysTheEmoteOnceOrLoopedAndRestartsItWhenStartedAgain() {
		int player = minecraft.player.getId();
		ClientEmoteState.play(player, EmoteType.HOTDOG, minecraft.level.getGameTime());
		String first = frame(client, player, EmoteType.HOTDOG).get(0).controllers().get(0);
		assertTrue(first.startsWith("emote: play hotdog, start "), first);
		int starts = Integer.parseInt(first.substring(first.lastIndexOf(' ') + 1));
		// Drawn again, the animation goes on; started again, it starts over.
		assertEquals(List.of(first), frame(client, player, EmoteType.HOTDOG).get(0).controllers());
		ClientEmoteState.play(player, EmoteType.HOTDOG, minecraft.level.getGameTime());
		assertEquals(List.of("emote: play hotdog, start " + (starts + 1)), frame(client, player, EmoteType.HOTDOG).get(0).controllers());

		ClientEmoteState.play(player, EmoteType.BUCH_LESEN, minecraft.level.getGameTime());
		String looped = frame(client, player, EmoteType.BUCH_LESEN).get(0).controllers().get(0);
		assertTrue(looped.startsWith("emote: loop buch_lesen, start "), looped);
		ClientEmoteState.stop(player);
	}
}
