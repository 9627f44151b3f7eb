/*
 * Opens the hub in setUp with a key press and one tick, after pointing tree.web.base at a
 * WebServices instance that serves files from the web folder. Tests lay out outside responses with
 * put, under a host-and-path folder, before acting. They drive the hub with GameScreens clicks,
 * keys and typing, and read back the texts drawn in each frame. until keeps running client tasks
 * and frames while asynchronous loads finish. back puts the same hub object back, so the chosen
 * tab and page carry over between steps.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.type;
import static com.example.emoteselect.client.HubPiecesTest.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.network.TreeSkinSyncPayload;
import com.google.gson.JsonObject;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;
import standin.WebServices;

/** The hub (key Right Shift) through its input methods, the outside services served by the web stand-in from a folder. */
class EmoteSelectHubScreenTest {
	/**
	 * Account token known to the web services; accountProfile with it returns the skins the hub
	 * has uploaded.
	 */
	static final String TOKEN = "standin-access-token";
	@TempDir
	Path dir;
	Path web;
	WebServices server;
	StandInClient game;
	Minecraft client;
	Screen hub;

	@BeforeEach
	void start() throws Exception {
		web = dir.resolve("web");
		// Port 0 lets the system choose a free port; url() gives the base that tree.web.base is
		// then set to.
		server = WebServices.start(0, web);
		System.setProperty("tree.web.base", server.url());
		TestGame.start(dir);
		game = new StandInClient(new PrintStream(OutputStream.nullOutputStream()));
		game.start();
		client = Minecraft.getInstance();
		// The screen is read only after the tick that follows key 229, because the press is
		// handled on that tick.
		game.run("key 229");
		game.run("tick");
		hub = client.gui.screen();
		assertInstanceOf(EmoteSelectHubScreen.class, hub);
	}

	@AfterEach
	void stop() {
		// Cleared so that a base left by one test, such as the silent socket of the loading test,
		// does not reach the next.
		System.clearProperty("tree.web.base");
		server.stop();
	}

	void put(String path, byte[] bytes) throws Exception {
		// Creates the parent folders first, because paths such as
		// api.mojang.com/users/profiles/minecraft/Notch nest several levels under web.
		Files.createDirectories(web.resolve(path).getParent());
		Files.write(web.resolve(path), bytes);
	}

	void put(String path, String json) throws Exception {
		put(path, json.getBytes(StandardCharsets.UTF_8));
	}

	static DrawnText text(Screen screen, String text) {
		// Draws a fresh frame and takes the first text equal to the string; the error lists every
		// drawn text to show what was there instead.
		return frame(screen).texts().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not in " + frame(screen).texts()));
	}

	static void clickText(Screen screen, String text) {
		DrawnText found = text(screen, text);
		// Clicks one pixel inside the text's top-left corner, so the click lands on the label
		// itself.
		click(screen, found.x() + 1, found.y() + 1);
	}

	/** Frames and client tasks until done. */
	void until(BooleanSupplier done) {
		// Each round runs queued client tasks before drawing, so results posted by background
		// loads reach the screen. The third supplier gives GameScreens.until the drawn texts to
		// report.
		GameScreens.until(done, () -> {
			client.runTasks();
			frame(client.gui.screen());
		}, () -> frame(client.gui.screen()).texts());
	}

	/** Turns the toolbar to the next page: the slide has ended once the old page's entries are gone. */
	void nextToolbarPage(String oldEntry) {
		clickText(hub, "\u203A");
		until(() -> !frame(hub).shows(oldEntry));
	}

	void back() {
		// Restores the same hub object rather than a new one, so its current tab and toolbar page
		// stay as they were.
		client.gui.setScreen(hub);
	}

	@Test
	void sidebarAndPagesLeadToTheOtherMenus() throws Exception {
		// Pairs of a sidebar label and the simple class name of the screen that label must open.
		String[][] sidebar = {{"Cosmetics", "EmoteSelectScreen"}, {"Friends", "FriendChatScreen"}, {"Mods", "UiSettingsScreen"},
			{"Visual/Graphics", "VisualEffectsScreen"}, {"Waypoints", "WaypointsScreen"}};
		for (String[] entry : sidebar) {
			clickText(hub, entry[0]);
			assertEquals(entry[1], client.gui.screen().getClass().getSimpleName());
			back();
		}
		clickText(hub, "Tree Discord");
		assertInstanceOf(ConfirmLinkScreen.class, client.gui.screen());
		// Key 40 on the confirm screen accepts: the hub comes back and the link appears in
		// Util.OS.OPENED.
		key(client.gui.screen(), 40);
		assertSame(hub, client.gui.screen());
		assertTrue(Util.OS.OPENED.contains("https://discord.gg/example"));

		clickText(hub, "Crosshair");
		clickText(hub, "Crosshair settings");
		assertInstanceOf(CrosshairSettingsScreen.class, client.gui.screen());
		back();
		// Two page turns, each waiting until the old page's entry is gone, bring the toolbar to
		// the page that holds FPS.
		nextToolbarPage("Gallery");
		nextToolbarPage("Shader");
		clickText(hub, "FPS");
		click(hub, 200, 120);
		assertInstanceOf(TntOptimizerSettingsScreen.class, client.gui.screen());
		back();
		clickText(hub, "Games");
		clickText(hub, "Solo");
		assertInstanceOf(SoloGamesScreen.class, client.gui.screen());
		back();
		clickText(hub, "Duo Games");
		assertInstanceOf(GameSelectScreen.class, client.gui.screen());
		back();
		clickText(hub, "Suggestions");
		assertTrue(frame(hub).shows("New post") && frame(hub).shows("Sort: Newest"));
	}

	@Test
	void librarySkinIsUsedOnTheAccountRenamedMarkedResetAndDeleted() throws Exception {
		Path library = TreeUserStorage.skins("library");
		Files.createDirectories(library);
		Files.write(library.resolve("alpha.png"), png(64, 64, 1));
		Files.write(library.resolve("beta.png"), png(64, 32, 2));
		clickText(hub, "Import");
		clickText(hub, "Open folder");
		assertTrue(Util.OS.OPENED.contains(library.toString()));
		// Labels too long for their tab are drawn cut to a prefix and three dots, so clicks must
		// name the cut text.
		clickText(hub, "My S...");
		// Cleared after the tab opens and before Use, so the payload at index 0 below is the sync
		// that Use sends.
		ClientPlayNetworking.SENT.clear();
		assertTrue(frame(hub).shows("alpha") && frame(hub).shows("1 / 2"));
		clickText(hub, ">");
		assertTrue(frame(hub).shows("beta") && frame(hub).shows("2 / 2"));
		clickText(hub, "<");

		clickText(hub, "Use");
		until(() -> frame(hub).shows("Skin applied"));
		assertEquals("CLASSIC", server.accountProfile(TOKEN).getAsJsonArray("skins").get(0).getAsJsonObject().get("variant").getAsString());
		assertTrue(frame(hub).shows("Classic - Active"));
		TreeSkinSyncPayload sent = (TreeSkinSyncPayload) ClientPlayNetworking.SENT.get(0);
		assertEquals(client.player.getUUID(), sent.playerUuid());

		clickText(hub, "Re...");
		// Each key 42 removes one character, so alpha becomes alp; typing ine then gives alpine,
		// and key 40 keeps the new name.
		key(hub, 42);
		key(hub, 42);
		type(hub, "ine");
		key(hub, 40);
		assertTrue(frame(hub).shows("alpine"));
		// With no favourites yet, the Favorites tab's button opens the library folder.
		Util.OS.OPENED.clear();
		clickText(hub, "Favo...");
		clickText(hub, "Open folder");
		assertTrue(Util.OS.OPENED.contains(library.toString()));
		clickText(hub, "My S...");
		// The + marks the shown skin as a favourite, so the Favorites tab then lists exactly one
		// skin.
		clickText(hub, "+");
		clickText(hub, "Favo...");
		assertTrue(frame(hub).shows("alpine") && frame(hub).shows("1 / 1"));

		clickText(hub, "Default skin");
		// Default skin empties the account's skins asynchronously, so the wait covers both the
		// server state and the status line.
		until(() -> server.accountProfile(TOKEN).getAsJsonArray("skins").isEmpty() && frame(hub).shows("Skin applied"));
		assertTrue(frame(hub).shows("Classic *"));

		clickText(hub, "Del");
		clickText(hub, "Delete");
		assertTrue(frame(hub).shows("No skins in your library yet"));
		// Deleting removes both the image and its json sidecar, not only the png.
		assertFalse(Files.exists(library.resolve("alpha.png")) || Files.exists(library.resolve("alpha.json")));
		clickText(hub, "My S...");
		// Only beta is left after alpha is deleted.
		assertTrue(frame(hub).shows("beta") && frame(hub).shows("Skin deleted"));
	}

	@Test
	void browsePagesTheListingFindsPlayersAndSavesOrUsesTheirSkins() throws Exception {
		// Fourteen listing entries, numbered 10 to 23. The texture height is 64 - i % 2 * 32, so
		// odd i gives a 64x32 skin and even i a 64x64 one.
		for (int i = 10; i < 24; i++) {
			put("api.mineskin.org/skins/" + i + ".json", "{\"uuid\":\"u" + i + "\",\"name\":\"Skin" + i + "\",\"texture\":\"t" + i + "\"}");
			put("textures.minecraft.net/texture/t" + i, png(64, 64 - i % 2 * 32, i));
		}
		String id = "069a79f444e94726a5befca90e38aaf5";
		put("api.mojang.com/users/profiles/minecraft/Notch", "{\"id\":\"" + id + "\",\"name\":\"Notch\"}");
		// The textures value is base64 JSON with model slim; this is what the upload below reports
		// as SLIM.
		String textures = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"https://textures.minecraft.net/texture/notch\","
			+ "\"metadata\":{\"model\":\"slim\"}}}}").getBytes(StandardCharsets.UTF_8));
		put("sessionserver.mojang.com/session/minecraft/profile/" + id, "{\"properties\":[{\"name\":\"textures\",\"value\":\"" + textures + "\"}]}");
		put("textures.minecraft.net/texture/notch", png(64, 64, 99));

		clickText(hub, "Browse");
		// The first answer shows 12 pages. After ten presses the counter reads 14, so more of the
		// listing is fetched while paging forward.
		until(() -> frame(hub).shows("1 / 12"));
		// Use and Save sit inside the card, so the counter below it stays on the 270 px screen.
		assertTrue(text(hub, "1 / 12").y() + 9 <= 270);
		for (int i = 0; i < 10; i++) clickText(hub, ">");
		until(() -> frame(hub).shows("11 / 14"));
		clickText(hub, ">");
		// Page 12 shows Skin21, the twelfth of entries 10 to 23; 21 is odd, so its texture is the
		// 64x32 kind.
		assertTrue(frame(hub).shows("Skin21") && frame(hub).shows("12 / 14"));
		clickText(hub, "Save");
		// Save offers the name for editing; typing ! appends to Skin21, and key 40 stores the skin
		// under that name.
		type(hub, "!");
		key(hub, 40);
		// The sidecar with the name is written right after the image; the legacy 64x32 skin is stored 64x64.
		until(() -> frame(hub).shows("Skin21!") && TreeSkinLibrary.list(TreeUserStorage.skins("library"), false).size() == 1);
		assertEquals(64, ImageIO.read(TreeSkinLibrary.list(TreeUserStorage.skins("library"), false).get(0).file().toFile()).getHeight());
		clickText(hub, "Use");
		until(() -> frame(hub).shows("Skin applied"));

		clickText(hub, "Browse");
		// Point of the search field on the Browse page; typing notch looks up the profile and
		// session files put above.
		click(hub, 200, 117);
		type(hub, "notch");
		until(() -> frame(hub).shows("Notch") && frame(hub).shows("1 / 1"));
		clickText(hub, "Use");
		until(() -> frame(hub).shows("Active"));
		JsonObject skin = server.accountProfile(TOKEN).getAsJsonArray("skins").get(0).getAsJsonObject();
		assertEquals("SLIM", skin.get("variant").getAsString());
		assertTrue(TreeSkinOverrideService.isActiveRemote(id));
		// Using a remote skin removes the active mark from the library skin used earlier.
		assertFalse(TreeSkinLibrary.list(TreeUserStorage.skins("library"), false).get(0).active());

		clickText(hub, "Player");
		click(hub, 200, 117);
		type(hub, "Notch");
		clickText(hub, "Load");
		// Load on the Player tab fetches the named player's skin. Saving it with key 40 adds a
		// second library entry.
		until(() -> frame(hub).shows("Notch") && frame(hub).shows("Save"));
		clickText(hub, "Save");
		key(hub, 40);
		until(() -> TreeSkinLibrary.list(TreeUserStorage.skins("library"), false).size() == 2);
	}

	@Test
	void whileTheNextBrowsePageLoadsTheStatusLineSaysSoWithinTheScreen() throws Exception {
		for (int i = 10; i < 24; i++) put("api.mineskin.org/skins/" + i + ".json", "{\"uuid\":\"u" + i + "\",\"name\":\"Skin" + i + "\",\"texture\":\"t" + i + "\"}");
		clickText(hub, "Browse");
		until(() -> frame(hub).shows("1 / 12"));
		// A server that takes the requests and never answers keeps the next page loading.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("tree.web.base", "http://127.0.0.1:" + silent.getLocalPort());
			// Paging forward makes the hub request more of the listing from the new base, which
			// never answers, so Loading... stays drawn.
			for (int i = 0; i < 9; i++) clickText(hub, ">");
			assertTrue(text(hub, "Loading...").y() + 9 <= 270);
		}
	}

	@Test
	void galleryShowsTheNewestScreenshotsFirstAndOpensThem() throws Exception {
		clickText(hub, "Gallery");
		clickText(hub, "Open folder");
		Path screenshots = client.gameDirectory.toPath().resolve("screenshots");
		assertTrue(Util.OS.OPENED.contains(screenshots.toString()));
		Files.write(screenshots.resolve("old.png"), png(32, 18, 1));
		// new.png gets a modified time one minute ahead, so it sorts first no matter which file
		// was written first.
		Files.setLastModifiedTime(Files.write(screenshots.resolve("new.png"), png(32, 18, 1)), FileTime.fromMillis(System.currentTimeMillis() + 60000));
		// Newest first means new is drawn to the left of old.
		assertTrue(text(hub, "new").x() < text(hub, "old").x());
		clickText(hub, "old");
		assertInstanceOf(ScreenshotViewerScreen.class, client.gui.screen());
		// The viewer opens at old, shown as 2 / 2, because it keeps the gallery's newest-first
		// order.
		assertTrue(frame(client.gui.screen()).shows("2 / 2"));
		key(client.gui.screen(), 41);
		assertSame(hub, client.gui.screen());
	}

	@Test
	void packsAreFoundOnModrinthInstalledSwitchedAndDeleted() throws Exception {
		// One resourcepack project and one shader project; each page's Browse must list only its
		// own type.
		put("api.modrinth.com/projects/p1.json", "{\"project_id\":\"p1\",\"slug\":\"faithful\",\"title\":\"Faithful\",\"author\":\"xisuma\",\"downloads\":900,\"project_type\":\"resourcepack\"}");
		put("api.modrinth.com/projects/p2.json", "{\"project_id\":\"p2\",\"slug\":\"bsl\",\"title\":\"BSL\",\"author\":\"capt\",\"downloads\":800,\"project_type\":\"shader\"}");
		// The version lists two files; Install takes the one marked primary, so Faithful.zip is
		// saved and old.zip is not.
		put("api.modrinth.com/v2/project/p1/version", "[{\"files\":[{\"url\":\"https://cdn.modrinth.com/data/p1/old.zip\",\"filename\":\"old.zip\",\"primary\":false},"
			+ "{\"url\":\"https://cdn.modrinth.com/data/p1/Faithful.zip\",\"filename\":\"Faithful.zip\",\"primary\":true}]}]");
		put("cdn.modrinth.com/data/p1/Faithful.zip", "zip".getBytes());
		nextToolbarPage("Gallery");
		clickText(hub, "Resourc...");
		assertTrue(frame(hub).shows("Nothing here yet"));
		clickText(hub, "Browse");
		until(() -> frame(hub).shows("Faithful") && frame(hub).shows("by xisuma"));
		assertFalse(frame(hub).shows("BSL"));
		// A search box focused on one page takes no typing on the next.
		click(hub, 200, 133);
		clickText(hub, "Data Packs");
		type(hub, "zz");
		assertTrue(frame(hub).shows("Search Modrinth"));
		clickText(hub, "Resourc...");
		until(() -> frame(hub).shows("Faithful"));
		clickText(hub, "Install");
		until(() -> frame(hub).shows("Faithful.zip") && frame(hub).shows("Local file"));
		Path pack = client.gameDirectory.toPath().resolve("resourcepacks").resolve("Faithful.zip");
		assertEquals("zip", Files.readString(pack));
		clickText(hub, "Faithful.zip");
		// Clicking the installed file selects it in the resource pack repository as
		// file/Faithful.zip and shows it as On.
		assertTrue(client.getResourcePackRepository().getSelectedIds().contains("file/Faithful.zip") && frame(hub).shows("On"));
		clickText(hub, "Delete");
		// Delete both removes the file and deselects the pack.
		assertFalse(Files.exists(pack) || client.getResourcePackRepository().getSelectedIds().contains("file/Faithful.zip"));

		clickText(hub, "Shader");
		clickText(hub, "Browse");
		until(() -> frame(hub).shows("BSL"));
		assertFalse(frame(hub).shows("Faithful"));
	}
}
