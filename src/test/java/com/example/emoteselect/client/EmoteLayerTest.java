package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.geckolib.renderer.GeoObjectRenderer;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** The emote layer as the stand-in client's player renderer runs it each frame. */
class EmoteLayerTest {
	@TempDir
	Path dir;

	private static List<GeoObjectRenderer.Pass> frame(StandInClient client, int player, EmoteType type) {
		GeoObjectRenderer.PASSES.clear();
		client.run("frame");
		return GeoObjectRenderer.PASSES.stream().filter(pass -> pass.instanceId() == ClientEmoteState.renderId(player, type)).toList();
	}

	private static Set<String> strings(List<?> values) {
		return values.stream().map(String::valueOf).collect(Collectors.toSet());
	}

	@Test
	void savedCosmeticsShowAgainTheTurtleSitsOnTheChosenShoulderAndAnEmoteHidesThem() throws Exception {
		TestGame.start(dir);
		StandInClient client = new StandInClient(new PrintStream(OutputStream.nullOutputStream()));
		client.start();
		Minecraft minecraft = Minecraft.getInstance();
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
}
