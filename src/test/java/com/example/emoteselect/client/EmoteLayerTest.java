/*
 * Runs emote, cosmetic, name tag, aura and particle rendering through a test game client that
 * records what it draws. GeoObjectRenderer.PASSES, ItemStackRenderState.PASSES and
 * SubmitNodeCollector.PASSES collect each draw, and the level keeps spawned particles in a list.
 * Each test sets preferences or plays an emote, runs ticks or frames through client.run, then
 * compares the recorded passes or particles. A second player's look comes in through
 * TreeNetworkManager's realtime handlers and is followed by a tick or runTasks before anything is
 * drawn. Shared lists are cleared right before the step under test, so earlier frames do not leak
 * in.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.render.HotdogEmoteLayer;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.mixin.AvatarRendererNametagMixin;
import com.example.emoteselect.mixin.AvatarRendererPreviewMixin;
import com.geckolib.renderer.GeoObjectRenderer;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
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

	/**
	 * Runs before each test, so every test gets a newly started client in its own directory.
	 */
	@BeforeEach
	void start() throws Exception {
		client = TestGame.startClient(dir);
		minecraft = Minecraft.getInstance();
	}

	/**
	 * Clears the shared pass list first, so only passes from this frame are returned. It keeps the
	 * passes whose instance id equals ClientEmoteState.renderId for the player and emote, so an
	 * emote that is not drawn gives an empty list.
	 */
	private static List<GeoObjectRenderer.Pass> frame(StandInClient client, int player, EmoteType type) {
		GeoObjectRenderer.PASSES.clear();
		client.run("frame");
		return GeoObjectRenderer.PASSES.stream().filter(pass -> pass.instanceId() == ClientEmoteState.renderId(player, type)).toList();
	}

	/** A second player in the level, whose appearance arrives as the network hands it on. */
	private AbstractClientPlayer otherPlayer(String aura, String particle, String arrowTrail) {
		AbstractClientPlayer other = new AbstractClientPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Other"));
		// A fixed position, so particles near this player can be told apart by x.
		other.setPos(20.0D, 0.0D, 0.0D);
		minecraft.level.addEntity(other);
		client.run("tick");
		// Empty cosmetics and nametag with revision 1; the aura, particle and arrow trail ids are
		// the three passed in.
		TreeNetworkManager.instance().handleRealtimeAppearance(new TreeAppearanceState(other.getUUID(), List.of(), aura, particle, arrowTrail, "",
			false, "", "", "", 1L, Instant.now()));
		// A second tick after the appearance arrives, before the test draws anything.
		client.run("tick");
		return other;
	}

	/**
	 * A box, not a sphere: x and z each lie within the distance of the entity, and y runs from its
	 * feet to 2 blocks above. For example, distance 1.5 around x 0 keeps particles with x from
	 * -1.5 to 1.5.
	 */
	private List<ClientLevel.Particle> particlesNear(Entity entity, double distance) {
		return minecraft.level.particles().stream().filter(particle -> Math.abs(particle.x() - entity.getX()) <= distance
			&& Math.abs(particle.z() - entity.getZ()) <= distance && particle.y() >= entity.getY() && particle.y() <= entity.getY() + 2.0D).toList();
	}

	/**
	 * Collected into a set, so order and duplicates are ignored when comparing models or render
	 * types.
	 */
	private static Set<String> strings(List<?> values) {
		return values.stream().map(String::valueOf).collect(Collectors.toSet());
	}

	@Test
	void savedCosmeticsShowAgainTheTurtleSitsOnTheChosenShoulderAndAnEmoteHidesThem() {
		int player = minecraft.player.getId();
		// Enabling the cosmetic in the preferences followed by one tick is enough for it to be
		// drawn.
		EmoteSelectPreferences.setCosmeticEnabled(EmoteType.ASTRONAUTEN_HUT, true);
		client.run("tick");

		// The helmet is drawn twice, the visor by the translucent renderer with the other part hidden.
		List<GeoObjectRenderer.Pass> helmet = frame(client, player, EmoteType.ASTRONAUTEN_HUT);
		// Both helmet passes use the one model; the set hides that there are two of them.
		assertEquals(Set.of("emoteselect:geo/astronauten_hut.geo.json"), strings(helmet.stream().map(GeoObjectRenderer.Pass::model).toList()));
		assertEquals(Set.of("entity_cutout_no_cull[emoteselect:textures/emote/astronauten_hut.png]", "entity_translucent[emoteselect:textures/emote/astronauten_hut.png]"),
			strings(helmet.stream().map(GeoObjectRenderer.Pass::renderType).toList()));
		// The first pass's pose has m00 = -1, so its x axis is flipped, by a mirror or a half
		// turn.
		assertEquals(-1.0F, helmet.get(0).pose().m00());

		minecraft.gui.setScreen(new TurtleShoulderScreen(null));
		// A click at (297, 150) picks the right shoulder and closes the screen, as the next two
		// asserts check.
		client.run("click 297 150");
		assertNull(minecraft.gui.screen());
		assertTrue(EmoteSelectPreferences.isTurtlePetRightShoulder());
		List<GeoObjectRenderer.Pass> turtle = frame(client, player, EmoteType.SCHILDKROETEN_PET);
		assertEquals("emoteselect:animations/schildkroeten_pet.animation.json", turtle.get(0).animation().toString());
		// Mirrored onto the right shoulder, then turned upright.
		assertEquals(1.0F, turtle.get(0).pose().m00());

		ClientEmoteState.play(player, EmoteType.HOTDOG, minecraft.level.getGameTime());
		// Ten ticks pass before the frame; this fixes the animation time checked below.
		client.run("tick 10");
		GeoObjectRenderer.PASSES.clear();
		client.run("frame");
		// While the emote plays only the hotdog model is drawn, so the saved helmet and turtle are
		// hidden.
		assertEquals(Set.of("emoteselect:geo/hotdog.geo.json"), strings(GeoObjectRenderer.PASSES.stream().map(GeoObjectRenderer.Pass::model).toList()));
		// The animation time is the emote's age in seconds: 10 ticks plus the partial tick.
		assertEquals(11 / 20.0F, GeoObjectRenderer.PASSES.get(0).partialTick(), 1e-6);
		// Stops every emote on the player so that later frames start clean.
		ClientEmoteState.stop(player);
	}

	@Test
	void aMenuCardExtractedInsideItsPreviewIsDrawnLaterWithThePreviewedCosmeticOnly() {
		EmoteSelectPreferences.setCosmeticEnabled(EmoteType.LAVA_WINGS, true);
		client.run("tick");
		// A renderer built by hand with only the hotdog layer added, so the passes recorded below
		// come from that layer.
		AvatarRenderer renderer = new AvatarRenderer();
		renderer.addLayer(new HotdogEmoteLayer(renderer));

		// As the menu's card: the player is extracted inside the preview, with the hook at the end of
		// the extraction, and drawn after the preview has returned.
		AvatarRenderState[] card = new AvatarRenderState[1];
		// The preview cosmetic applies only while the callback runs, so the render state has to be
		// created and captured inside it.
		ClientEmoteState.withPreviewCosmetic(minecraft.player.getId(), EmoteType.ENGEL_FLUEGEL, minecraft.level.getGameTime(), () -> {
			card[0] = renderer.createRenderState(minecraft.player, 0.0F);
			GameScreens.hook(AvatarRenderer.class, new AvatarRendererPreviewMixin(), "emoteselect$capturePreview", minecraft.player, card[0], 0.0F);
		});
		// The submit happens after the preview has ended, yet the captured state still carries the
		// previewed wings and not the enabled lava wings.
		GeoObjectRenderer.PASSES.clear();
		// An empty collector is enough, because the passes are read from GeoObjectRenderer.PASSES.
		renderer.submit(card[0], new PoseStack(), new SubmitNodeCollector() {
		});
		assertEquals(Set.of("emoteselect:geo/engel_fluegel.geo.json"), strings(GeoObjectRenderer.PASSES.stream().map(GeoObjectRenderer.Pass::model).toList()));

		// The player in the world still wears the real wings.
		assertFalse(frame(client, minecraft.player.getId(), EmoteType.LAVA_WINGS).isEmpty());
		assertTrue(frame(client, minecraft.player.getId(), EmoteType.ENGEL_FLUEGEL).isEmpty());
	}

	/** A name tag's letters (with their place in the world and colour), the colours of its plate and frame, and its items. */
	private static final class NameTag implements SubmitNodeCollector, VertexConsumer {
		/**
		 * One submitted text run, with its origin transformed by the current pose and its ARGB
		 * colour.
		 */
		record Letter(String text, Vector3f at, int color) {
		}

		final List<Letter> letters = new ArrayList<>();
		/**
		 * Colours in the order they are set, with runs of the same colour collapsed into one
		 * entry, so a quad of four equal vertices counts once.
		 */
		final List<Integer> fills = new ArrayList<>();
		/**
		 * Filled in by nameTag after the hook has run.
		 */
		List<ItemStackRenderState.Pass> items;
		/**
		 * True when the hook cancelled the game's own name tag drawing.
		 */
		boolean replaced;

		/**
		 * Keeps only text with alpha 0xFF whose colour is not the one excluded value.
		 */
		@Override
		public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode displayMode,
				int lightCoords, int color, int backgroundColor, int outlineColor) {
			// Shadows and outlines left out: only the letters themselves.
			if (color >>> 24 == 0xFF && color != 0xFF05070C) letters.add(new Letter(text.text(), poseStack.last().pose().transformPosition(x, y, 0, new Vector3f()), color));
		}

		@Override
		public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
			// Feeds the geometry straight into this collector as the vertex consumer, so setColor
			// sees every colour used by the plate and the frame.
			renderer.render(poseStack.last(), this);
		}

		@Override
		public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
			// Positions are ignored; only colours are recorded.
			return this;
		}

		@Override
		public VertexConsumer setColor(int color) {
			// For example, four vertices of 0x40000000 followed by four of 0xFFFFAA00 give two
			// entries.
			if (fills.isEmpty() || fills.getLast() != color) fills.add(color);
			return this;
		}

		@Override
		public VertexConsumer setLight(int light) {
			return this;
		}
	}

	/** The name tag the hook submits for a player over the attachment at 2 blocks, as the renderer calls it after extracting them. */
	private static NameTag nameTag(AbstractClientPlayer player) {
		// A render state extracted from the player at partial tick 0; the name and attachment are
		// then set by hand.
		AvatarRenderState state = new AvatarRenderer().createRenderState(player, 0.0F);
		state.nameTag = player.getName();
		state.nameTagAttachment = new Vec3(0, 2, 0);
		NameTag drawn = new NameTag();
		// Cleared just before the hook, so items holds only what this name tag submitted.
		ItemStackRenderState.PASSES.clear();
		// The returned callback's isCancelled() reports whether the hook cancelled the game's
		// drawing.
		drawn.replaced = GameScreens.hook(AvatarRenderer.class, new AvatarRendererNametagMixin(), "emoteselect$drawNametagCosmetics",
			state, new PoseStack(), drawn, new CameraRenderState()).isCancelled();
		// Copied, because the shared list is cleared again on the next call.
		drawn.items = List.copyOf(ItemStackRenderState.PASSES);
		return drawn;
	}

	@Test
	void nameTagsShowTheStyleModifiersAndLookOfThePlayerAndOfASecondPlayerFromTheirAppearance() {
		client.run("tick");
		AbstractClientPlayer peer = new AbstractClientPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Peer"));
		minecraft.level.addEntity(peer);
		// Before any look is chosen, the hook leaves another player's name tag to the game.
		assertFalse(nameTag(peer).replaced);

		// The look chosen in the studio; the second player arrives with the same look in their appearance.
		EmoteSelectPreferences.setNametagIcon("minecraft:diamond");
		EmoteSelectPreferences.setNametagIconPosition("LEFT");
		EmoteSelectPreferences.setNametagFrame("gold");
		EmoteSelectPreferences.setNametagScale(1.5F);
		EmoteSelectPreferences.setNametagIconScale(2.0F);
		// Taken before the rainbow and wave are played, so the peer gets the icon, the frame and
		// the scales but not those effects.
		TreeAppearanceState mine = TreeAppearanceManager.snapshotLocal(minecraft);
		TreeNetworkManager.instance().handleRealtimeAppearance(new TreeAppearanceState(peer.getUUID(), mine.cosmetics(), mine.aura(), mine.particle(),
			mine.arrowtrail(), mine.nametag(), false, "", "", "", mine.revision(), mine.updatedAt()));
		// Runs pending tasks so the handed-on appearance is in place before the tags are drawn.
		minecraft.runTasks();
		EmoteSelectClient.sendFromMenu(EmoteType.NAMETAG_RAINBOW);
		EmoteSelectClient.sendFromMenu(EmoteType.NAMETAG_MOD_WAVE);

		NameTag own = nameTag(minecraft.player);
		NameTag theirs = nameTag(peer);
		float time = NametagEffectRenderer.renderTime(minecraft);
		NametagEffectRenderer.Modifiers wave = NametagEffectRenderer.activeModifiers(minecraft.player.getId(), minecraft.level.getGameTime());
		String name = minecraft.player.getName().getString();
		for (NameTag tag : List.of(own, theirs)) {
			assertTrue(tag.replaced);
			// A gold frame round the plate, and the diamond left of it at twice its size.
			assertEquals(List.of(0x40000000, 0xFFFFAA00), tag.fills);
			ItemStackRenderState.Pass icon = tag.items.getFirst();
			assertEquals(Items.DIAMOND, icon.stack().getItem());
			// The diagonal scale is 0.025 per unit times icon scale 2 times 16, which is 0.8.
			assertEquals(0.025F * 2 * 16, icon.pose().m00(), 1e-5);
			// m30 is the icon's x translation; being less than the first letter's x puts the icon
			// to its left.
			assertTrue(icon.pose().m30() < tag.letters.getFirst().at().x());
		}
		for (int i = 0; i < name.length(); i++) {
			// Rainbow letters on the wave, 1.5 times the game's name tag, half a block over the attachment.
			NameTag.Letter letter = own.letters.get(i);
			assertEquals(String.valueOf(name.charAt(i)), letter.text());
			assertEquals(NametagEffectRenderer.color(EmoteType.NAMETAG_RAINBOW, time, i, name.length()), letter.color());
			// Expected height: attachment 2 plus half a block gives 2.5, minus the glyph's y
			// offset times 0.025 * 1.5 = 0.0375. For example, an offset of 4 puts the letter at
			// 2.35.
			assertEquals(2.5F - 0.025F * 1.5F * NametagEffectRenderer.glyphTransform(EmoteType.NAMETAG_RAINBOW, wave, time, i).y(), letter.at().y(), 1e-5);
		}
		assertEquals("Peer", theirs.letters.stream().map(NameTag.Letter::text).collect(Collectors.joining()));
		// The peer has no modifiers playing, so every letter is plain opaque white at exactly 2.5.
		assertTrue(theirs.letters.stream().allMatch(letter -> letter.color() == 0xFFFFFFFF && Math.abs(letter.at().y() - 2.5F) < 1e-5));
	}

	@Test
	void theTrackASecondPlayerSharesWithTheirMusicNametagOnIsShownUnderTheirName() {
		client.run("tick");
		AbstractClientPlayer peer = new AbstractClientPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Peer"));
		minecraft.level.addEntity(peer);
		// The peer shares minecraft:cat at 0.7 with the nametag flag on.
		TreeNetworkManager.instance().handleRealtimeMusic(peer.getUUID(), "minecraft:cat", 0.7F, true);
		minecraft.runTasks();
		NameTag tag = nameTag(peer);
		assertTrue(tag.replaced);
		// The name and the track label are submitted together, with the label for minecraft:cat
		// after the name.
		assertEquals("PeerC418 - cat", tag.letters.stream().map(NameTag.Letter::text).collect(Collectors.joining()));
		// The track's last letter sits below the first letter of the name, on a lower line.
		assertTrue(tag.letters.getLast().at().y() < tag.letters.getFirst().at().y());
		// Remote music is cleared so that no track carries into later tests.
		TreeMusicManager.clearRemote(minecraft);
	}

	@Test
	void theEmoteControllerPlaysTheEmoteOnceOrLoopedAndRestartsItWhenStartedAgain() {
		int player = minecraft.player.getId();
		ClientEmoteState.play(player, EmoteType.HOTDOG, minecraft.level.getGameTime());
		String first = frame(client, player, EmoteType.HOTDOG).get(0).controllers().get(0);
		assertTrue(first.startsWith("emote: play hotdog, start "), first);
		// The number after the last space is the start count, so a restart can be expected as
		// exactly one more.
		int starts = Integer.parseInt(first.substring(first.lastIndexOf(' ') + 1));
		// Drawn again, the animation goes on; started again, it starts over.
		assertEquals(List.of(first), frame(client, player, EmoteType.HOTDOG).get(0).controllers());
		ClientEmoteState.play(player, EmoteType.HOTDOG, minecraft.level.getGameTime());
		assertEquals(List.of("emote: play hotdog, start " + (starts + 1)), frame(client, player, EmoteType.HOTDOG).get(0).controllers());

		// BUCH_LESEN replaces the hotdog on the same player, and its controller loops instead of
		// playing once.
		ClientEmoteState.play(player, EmoteType.BUCH_LESEN, minecraft.level.getGameTime());
		String looped = frame(client, player, EmoteType.BUCH_LESEN).get(0).controllers().get(0);
		assertTrue(looped.startsWith("emote: loop buch_lesen, start "), looped);
		ClientEmoteState.stop(player);
	}

	@Test
	void particleCosmeticsAreGivenOffAroundTheirPlayersAsManyAndAsLargeAsTheLocalSizeSays() {
		EmoteSelectPreferences.setParticleScale(3.0F);
		EmoteSelectClient.sendFromMenu(EmoteType.PARTICLE_RAINBOW_DUST);
		// The other player wears hearts as their particle and fire as their arrow trail.
		AbstractClientPlayer other = otherPlayer("", "particle_heart", "particle_fire");
		// Cleared so that only particles from the next single tick are counted.
		minecraft.level.particles().clear();
		client.run("tick");

		// Three times the size: six dust particles a tick, three times as large, within 1.5 blocks.
		List<ClientLevel.Particle> own = particlesNear(minecraft.player, 1.5D);
		assertEquals(6, own.size());
		assertTrue(own.stream().allMatch(particle -> particle.type() instanceof DustParticleOptions dust && dust.getScale() == 3.0F));
		// The other player's hearts at the default size; their arrow trail is not worn around them.
		assertEquals(List.of(ParticleTypes.HEART, ParticleTypes.HEART), particlesNear(other, 0.5D).stream().map(ClientLevel.Particle::type).toList());
		// Eight in total, six dust and two hearts, so the peer's fire trail gives off nothing
		// while no arrow flies.
		assertEquals(8, minecraft.level.particles().size());

		// Sending the same cosmetic again turns it off.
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
		// The local player's arrows are at x 10 and 30, the second with speed 0; the other
		// player's arrow is at 50.
		arrow(minecraft.player, 10.0D, 1.0D);
		// Stuck in a block.
		arrow(minecraft.player, 30.0D, 0.0D);
		arrow(other, 50.0D, 1.0D);
		minecraft.level.particles().clear();
		// The moving local arrow at speed 1 gives flames at 10, 10 - 1/3 and 10 - 2/3, a third of
		// its speed apart. The other player's gives hearts at 50 and 49.5. The arrow at rest at 30
		// gives none.
		client.run("tick");

		// One and a half times the size: three flames a tick, back along the way the arrow came.
		assertEquals(List.of("flame 10.0", "flame 9.666666666666666", "flame 9.333333333333334", "heart 50.0", "heart 49.5"),
			minecraft.level.particles().stream().map(particle -> particle.type() + " " + particle.x()).toList());
	}

	/** An arrow the owner shot, flying along x at the speed. */
	private void arrow(Entity owner, double x, double speed) {
		// An anonymous subclass, because AbstractArrow is abstract.
		AbstractArrow arrow = new AbstractArrow(minecraft.level) {
		};
		arrow.setOwner(owner);
		arrow.setPos(x, 5.0D, 0.0D);
		// Velocity along x only; the trail is laid back along it.
		arrow.setDeltaMovement(speed, 0.0D, 0.0D);
		minecraft.level.addEntity(arrow);
	}

	/**
	 * Clears the shared pass list, draws one frame and keeps the passes whose render state id is
	 * the player's entity id. The cast assumes every recorded state is an AvatarRenderState.
	 */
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
		// The local wither aura draws with tint 0xFF808080, while the rainbow aura below must use
		// a different tint.
		assertEquals(0xFF808080, own.get(0).tint());
		// The other player's rainbow: the creeper swirl, tinted.
		List<SubmitNodeCollector.ModelPass> others = modelPasses(client, other);
		assertEquals(List.of("energy_swirl[minecraft:textures/entity/creeper/creeper_armor.png]"), others.stream().map(pass -> pass.renderType().toString()).toList());
		assertNotEquals(0xFF808080, others.get(0).tint());

		// Another aura takes the place of the first.
		EmoteSelectClient.sendFromMenu(EmoteType.AURA_ENCHANTMENT_GLINT);
		// Only one pass is left, so the new aura replaces the first one rather than adding to it.
		assertEquals(List.of("energy_swirl[minecraft:textures/misc/enchanted_glint_entity.png]"),
			modelPasses(client, minecraft.player).stream().map(pass -> pass.renderType().toString()).toList());
	}
}
