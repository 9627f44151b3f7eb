/*
 * Drives three hub pieces through their public entry points and checks both what they draw and
 * what they store. The option screens are clicked at fixed spots on a 480x270 frame and their
 * preferences read back. The viewer is stepped by key and click over one real image and one broken
 * file. The skin test feeds a payload into the server's receive path, captures what the server
 * sends, then hands that to the client's receive path and reads the resulting skin.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.network.TreeSkinSyncPayload;
import com.mojang.authlib.GameProfile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.ClientAsset;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.PlayerModelType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** The hub's option screens, the screenshot viewer and the skin sync payload through the server's relay. */
class HubPiecesTest {
	@TempDir
	Path dir;

	/** A blank image with one pixel of the given colour, so images differ by it. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Alpha is forced opaque on that one pixel, so rgb 1 gives 0xFF000001; every other pixel
		// keeps the image's zero default.
		image.setRGB(0, 0, 0xFF000000 | rgb);
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Test
	void optionScreensSwitchTheVisualEffectsAndTheTntOptimizer() {
		Minecraft client = TestGame.start(dir);
		Screen visuals = new VisualEffectsScreen();
		client.gui.setScreen(visuals);
		// Starting state: effects on and quality Medium.
		assertTrue(frame(visuals).shows("Visual effects: On") && frame(visuals).shows("Quality: Medium"));
		click(visuals, 200, 90);
		click(visuals, 200, 114);
		click(visuals, 200, 138);
		// Three clicks on rows 24 px apart leave effects off, quality High and full bright
		// selected.
		assertTrue(!EmoteSelectPreferences.visualsEnabled() && EmoteSelectPreferences.visualQuality() == VisualQuality.HIGH);
		assertTrue(EmoteSelectPreferences.isVisualEffectSelected(VisualEffect.FULL_BRIGHT) && frame(visuals).shows("Full bright: On"));
		// The button at y 186 closes the screen outright, leaving no screen open.
		click(visuals, 200, 186);
		assertNull(client.gui.screen());

		Screen tnt = new TntOptimizerSettingsScreen();
		client.gui.setScreen(tnt);
		click(tnt, 200, 115);
		click(tnt, 200, 139);
		// Two clicks move the mode to Balanced and turn debug on, and the tnt_optimizer widget
		// ends up enabled as well.
		assertEquals(EmoteSelectPreferences.TntOptimizerMode.BALANCED, EmoteSelectPreferences.tntOptimizerMode());
		assertTrue(EmoteSelectPreferences.tntOptimizerDebug() && EmoteSelectPreferences.isUiWidgetEnabled("tnt_optimizer"));
		assertTrue(frame(tnt).shows("Mode: Balanced") && frame(tnt).shows("Debug: On"));
	}

	@Test
	void viewerStepsThroughTheScreenshotsBothWaysAndGoesBack() throws Exception {
		Minecraft client = TestGame.start(dir);
		Path a = Files.write(dir.resolve("a.png"), png(64, 36, 1));
		// Not a PNG, so the viewer must show its failure marker "!" for this file.
		Path b = Files.write(dir.resolve("b.png"), "not an image".getBytes());
		Screen parent = new VisualEffectsScreen();
		// Index 1 opens on b.png, the second of the two files.
		Screen viewer = new ScreenshotViewerScreen(parent, List.of(a, b), 1);
		client.gui.setScreen(viewer);
		assertTrue(frame(viewer).shows("b.png") && frame(viewer).shows("2 / 2") && frame(viewer).shows("!"));
		// The key steps to a.png, which loads, so the marker disappears.
		key(viewer, 79);
		assertTrue(frame(viewer).shows("a.png") && frame(viewer).shows("1 / 2") && !frame(viewer).shows("!"));
		// A click near the left edge moves from 1 / 2 to 2 / 2.
		click(viewer, 15, 135);
		assertTrue(frame(viewer).shows("2 / 2"));
		// This key leaves the viewer for the exact parent instance it was given.
		key(viewer, 41);
		assertSame(parent, client.gui.screen());
	}

	@Test
	void serverPassesASkinOnToTheOtherPlayersWhoseClientsShowItAtOnce() throws Exception {
		TestGame.start(dir);
		// Output goes to a null stream; only the client's start matters here.
		new StandInClient(new PrintStream(OutputStream.nullOutputStream())).start();
		MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
		ServerLevel level = new ServerLevel(server);
		ServerPlayer sender = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Alex"));
		ServerPlayer other = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Sam"));
		// Both players join the list the server relays over.
		server.getPlayerList().getPlayers().addAll(List.of(sender, other));
		// Cleared so the assertions count only the relay of this one payload.
		ServerPlayNetworking.SENT.clear();

		ServerPlayNetworking.receive(server, sender, new TreeSkinSyncPayload(sender.getUUID(), png(64, 64, 1), true));
		// One send, to the other player: the sender is not sent its own skin.
		assertEquals(1, ServerPlayNetworking.SENT.size());
		assertSame(other, ServerPlayNetworking.SENT.get(0).player());
		TreeSkinSyncPayload relayed = (TreeSkinSyncPayload) ServerPlayNetworking.SENT.get(0).payload();

		// The relayed payload reaches the client, not the original, so the check covers the
		// payload as the server forwards it.
		ClientPlayNetworking.receive(relayed);
		var skin = TreeSkinOverrideService.skinForPlayer(sender.getUUID(), null);
		// The payload's true flag gives the slim model.
		assertEquals(PlayerModelType.SLIM, skin.model());
		// The texture id is built from the sender's UUID, so each player's synced skin gets its
		// own id.
		assertEquals("emoteselect:skins/synced_" + sender.getUUID(), ((ClientAsset.ResourceTexture) skin.body()).id().toString());
	}
}
