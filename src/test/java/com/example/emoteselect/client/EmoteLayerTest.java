package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.render.HotdogEmoteLayer;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.mixin.AvatarRendererPreviewMixin;
import com.geckolib.renderer.GeoObjectRenderer;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/**
 * The emote and aura layers as the stand-in client's player renderer runs them each frame, and the
 * particles of particle cosmetics and arrow trails each tick.
 */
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

	/** A second player in the level, whose appearance arrives as the network hands it on. */
	private AbstractClientPlayer otherPlayer(String aura, String particle, String arrowTrail) {
		AbstractClientPlayer other = new AbstractClientPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Other"));
		other.setPos(20.0D, 0.0D, 0.0D);
		minecraft.level.addEntity(other);
		client.run("tick");
		TreeNetworkManager.instance().handleRealtimeAppearance(new TreeAppearanceState(other.getUUID(), List.of(), aura, particle, arrowTrail, "",
			false, "", "", "", 1L, Instant.now()));
		client.run("tick");
		return other;
	}

	private List<ClientLevel.Particle> particlesNear(Entity entity, double distance) {
		return minecraft.level.particles().stream().filter(particle -> Math.abs(particle.x() - entity.getX()) <= distance
			&& Math.abs(particle.z() - entity.getZ()) <= distance && particle.y() >= entity.getY() && particle.y() <= entity.getY() + 2.0D).toList();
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

	@Test
	void particleCosmeticsAreGivenOffAroundTheirPlayersAsManyAndAsLargeAsTheLocalSizeSays() {
		EmoteSelectPreferences.setParticleScale(3.0F);
		EmoteSelectClient.sendFromMenu(EmoteType.PARTICLE_RAINBOW_DUST);
		AbstractClientPlayer other = otherPlayer("", "particle_heart", "particle_fire");
		minecraft.level.particles().clear();
		client.run("tick");

		// Three times the size: six dust particles a tick, three times as large, within 1.5 blocks.
		List<ClientLevel.Particle> own = particlesNear(minecraft.player, 1.5D);
		assertEquals(6, own.size());
		assertTrue(own.stream().allMatch(particle -> particle.type() instanceof DustParticleOptions dust && dust.getScale() == 3.0F));
		// The other player's hearts at the default size; their arrow trail is not worn around them.
		assertEquals(List.of(ParticleTypes.HEART, ParticleTypes.HEART), particlesNear(other, 0.5D).stream().map(ClientLevel.Particle::type).toList());
		assertEquals(8, minecraft.level.particles().size());

		EmoteSelectClient.sendFromMenu(EmoteType.PARTICLE_RAINBOW_DUST);
		minecraft.level.particles().clear();
		client.run("tick");
		assertTrue(particlesNear(minecraft.player, 1.5D).isEmpty());
	}

	@Test
	void anArrowInFlightLeavesItsShootersTrailBehindIt() {
		EmoteSelectPreferences.setArrowTrailParticle(EmoteType.PARTICLE_FIRE);
		EmoteSelectPreferences.setArrowTrailScale(1.5F);
		AbstractClientPlayer other = otherPlayer("", "", "particle_heart");
		arrow(minecraft.player, 10.0D, 1.0D);
		// Stuck in a block.
		arrow(minecraft.player, 30.0D, 0.0D);
		arrow(other, 50.0D, 1.0D);
		minecraft.level.particles().clear();
		client.run("tick");

		// One and a half times the size: three flames a tick, back along the way the arrow came.
		assertEquals(List.of("flame 10.0", "flame 9.666666666666666", "flame 9.333333333333334", "heart 50.0", "heart 49.5"),
			minecraft.level.particles().stream().map(particle -> particle.type() + " " + particle.x()).toList());
	}

	/** An arrow the owner shot, flying along x at the speed. */
	private void arrow(Entity owner, double x, double speed) {
		AbstractArrow arrow = new AbstractArrow(minecraft.level) {
		};
		arrow.setOwner(owner);
		arrow.setPos(x, 5.0D, 0.0D);
		arrow.setDeltaMovement(speed, 0.0D, 0.0D);
		minecraft.level.addEntity(arrow);
	}

	private static List<SubmitNodeCollector.ModelPass> modelPasses(StandInClient client, Entity player) {
		SubmitNodeCollector.PASSES.clear();
		client.run("frame");
		return SubmitNodeCollector.PASSES.stream().filter(pass -> ((AvatarRenderState) pass.state()).id == player.getId()).toList();
	}

	@Test
	void theActiveAuraIsDrawnOverThePlayersModelWithTheGamesTexture() {
		EmoteSelectClient.sendFromMenu(EmoteType.AURA_WITHER);
		AbstractClientPlayer other = otherPlayer("aura_rainbow", "", "");
		List<SubmitNodeCollector.ModelPass> own = modelPasses(client, minecraft.player);
		assertEquals(List.of("energy_swirl[minecraft:textures/entity/wither/wither_armor.png]"), own.stream().map(pass -> pass.renderType().toString()).toList());
		assertEquals(0xFF808080, own.get(0).tint());
		// The other player's rainbow: the creeper swirl, tinted.
		List<SubmitNodeCollector.ModelPass> others = modelPasses(client, other);
		assertEquals(List.of("energy_swirl[minecraft:textures/entity/creeper/creeper_armor.png]"), others.stream().map(pass -> pass.renderType().toString()).toList());
		assertNotEquals(0xFF808080, others.get(0).tint());

		// Another aura takes the place of the first.
		EmoteSelectClient.sendFromMenu(EmoteType.AURA_ENCHANTMENT_GLINT);
		assertEquals(List.of("energy_swirl[minecraft:textures/misc/enchanted_glint_entity.png]"),
			modelPasses(client, minecraft.player).stream().map(pass -> pass.renderType().toString()).toList());
	}
}
