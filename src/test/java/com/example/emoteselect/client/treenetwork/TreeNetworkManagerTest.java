/*
 * Runs the network manager against a WebServices instance started for each test, which keeps rows
 * and serves realtime connections. It covers sign-in, session handling, config refusal, and
 * sharing appearances, emotes, skins, friend and location requests, chat, host codes and music
 * with a second player. That player is a NetworkPeer in a child Java process, driven through its
 * stdin and followed through the state lines it prints. tickUntil advances this player while
 * waiting, and waitFor only waits, for conditions that rest on the peer or the server.
 */
package com.example.emoteselect.client.treenetwork;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.type;
import static com.example.emoteselect.client.GameScreens.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ActiveEmote;
import com.example.emoteselect.client.ClientEmoteState;
import com.example.emoteselect.client.EmoteSelectClient;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.EmoteSelectScreen;
import com.example.emoteselect.client.FriendChatScreen;
import com.example.emoteselect.client.TestGame;
import com.example.emoteselect.client.host.TreeHostManager;
import com.example.emoteselect.client.host.TreeHostState;
import com.example.emoteselect.client.TreeMusicManager;
import com.example.emoteselect.client.TreeMusicScreen;
import com.example.emoteselect.client.TreeProfileManager;
import com.example.emoteselect.client.TreeProfilesScreen;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;
import com.example.emoteselect.client.treenetwork.realtime.TreeRealtimeStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.WebServices;

/**
 * The test's player is this JVM's TreeNetworkManager; the second player is a NetworkPeer in its
 * own JVM, on the same stand-in Supabase and the same server address.
 */
class TreeNetworkManagerTest {
	/**
	 * Both this player and the peers use this address, so they are on the same server.
	 */
	private static final String SERVER = "Play.Tree.Test:25565";

	@TempDir
	Path dir;
	WebServices supabase;
	Minecraft client;
	/**
	 * The manager is one shared instance, so stop() shuts it down after every test.
	 */
	final TreeNetworkManager network = TreeNetworkManager.instance();
	final List<Process> peers = new ArrayList<>();
	/**
	 * The peer reader threads add lines while the test thread reads them, hence a copy-on-write
	 * list.
	 */
	final List<String> peerOutput = new CopyOnWriteArrayList<>();
	/**
	 * startPeer sets this to the latest peer's stdin, with autoflush so each println reaches it at
	 * once.
	 */
	PrintStream peerInput;

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the server pick a free port. Its url and key reach this player as system
		// properties and reach the peers as -D arguments.
		supabase = WebServices.start(0);
		client = TestGame.start(dir.resolve("tester"));
		client.setCurrentServer(new ServerData("Test", SERVER));
		System.setProperty("tree.supabase.url", supabase.url());
		System.setProperty("tree.supabase.public_key", supabase.publicKey());
	}

	@AfterEach
	void stop() {
		network.shutdown();
		peers.forEach(Process::destroyForcibly);
		supabase.stop();
		System.clearProperty("tree.supabase.url");
		System.clearProperty("tree.supabase.public_key");
	}

	/** Runs this player's client ticks until done. */
	private void tickUntil(String what, BooleanSupplier done) {
		// Each step runs queued tasks, then the network tick, then the host manager tick.
		until(done, () -> {
			client.runTasks();
			network.tick(client);
			TreeHostManager.tick(client);
		}, () -> report(what));
	}

	/** Waits without ticking this player. */
	private void waitFor(String what, BooleanSupplier done) {
		until(done, () -> {
		}, () -> report(what));
	}

	/**
	 * On a timeout the message carries the network status, the last error and every line the peers
	 * printed.
	 */
	private String report(String what) {
		return what + "; status " + network.status() + " " + network.lastError() + "\n" + String.join("\n", peerOutput);
	}

	private TreeIdentity startNetwork() {
		// Ticks this player until the status is READY and returns the identity it signed in with.
		network.initializeAsync();
		tickUntil("READY", () -> network.status() == TreeNetworkStatus.READY);
		return network.identity();
	}

	/** Starts the second player on the server (or hosting, with "host") and adds its entity to this player's level. */
	private AbstractClientPlayer startPeer(String server) throws IOException {
		UUID uuid = UUID.randomUUID();
		// Runs NetworkPeer with this JVM's java and classpath. The backend address goes in as -D
		// properties because the peer is another JVM, followed by the peer's game folder, its new
		// UUID, this player's UUID, and the server or host.
		Process peer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"),
			"-Dtree.supabase.url=" + supabase.url(), "-Dtree.supabase.public_key=" + supabase.publicKey(),
			NetworkPeer.class.getName(), dir.resolve("peer").toString(), uuid.toString(), client.player.getUUID().toString(), server)
			.redirectErrorStream(true).start();
		peers.add(peer);
		peerInput = new PrintStream(peer.getOutputStream(), true);
		// Copies peer output into peerOutput line by line until the stream ends, and
		// redirectErrorStream merges stderr so errors show in reports.
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(peer.getInputStream())).lines().forEach(peerOutput::add));
		reader.setDaemon(true);
		reader.start();
		// The entity gets the UUID the peer was told to use, so what the peer sends maps onto this
		// entity.
		AbstractClientPlayer player = new AbstractClientPlayer(client.level, new GameProfile(uuid, "Peer"));
		client.level.addEntity(player);
		// Its appearance is stored on joining too, for this player's fetch.
		waitFor("the peer to join", () -> peerOutput.contains("state READY JOINED")
			&& supabase.rows("tree_appearances").stream().anyMatch(row -> text(row, "minecraft_uuid").equals(uuid.toString())));
		return player;
	}

	private Set<EmoteType> cosmetics(AbstractClientPlayer player) {
		// The types of the cosmetics active on the player's entity at game time 0, as a set.
		return ClientEmoteState.getCosmetics(player.getId(), 0).stream().map(ActiveEmote::type).collect(Collectors.toSet());
	}

	private static String text(JsonObject row, String key) {
		return row.get(key).getAsString();
	}

	@Test
	void startUpSignsInSavesTheSessionAndReusesOrRefreshesItOnTheNextStart() {
		// With a 60 s lifetime, the saved session is already inside the 90 s margin when the next
		// start comes.
		supabase.expiresIn(60);
		TreeIdentity first = startNetwork();
		Path session = client.gameDirectory.toPath().resolve("config/treeclient/tree-network-session.json");
		assertTrue(Files.isRegularFile(session));
		List<JsonObject> profiles = supabase.rows("tree_profiles");
		assertEquals(1, profiles.size());
		assertEquals(first.userId().toString(), text(profiles.get(0), "user_id"));
		assertEquals(client.player.getUUID().toString(), text(profiles.get(0), "minecraft_uuid"));

		// Expiring within 90 s: the next start refreshes the session of the same user.
		supabase.expiresIn(3600);
		network.shutdown();
		TreeIdentity refreshed = startNetwork();
		assertEquals(first.userId(), refreshed.userId());
		assertNotEquals(first.accessToken(), refreshed.accessToken());

		// The refreshed token lasts 3600 s, beyond the margin, so this start reuses it and adds no
		// second profile row.
		network.shutdown();
		TreeIdentity reused = startNetwork();
		assertEquals(refreshed.accessToken(), reused.accessToken());
		assertEquals(1, supabase.rows("tree_profiles").size());
	}

	@Test
	void theSessionIsRefreshedWhilePlayingSoPublishingTheForumAndTheChannelWorkAfterTheTokenExpired() throws IOException {
		// Tokens last 2 s, so the first one expires while the channel is joined, and later calls
		// must refresh.
		supabase.expiresIn(2);
		TreeIdentity identity = startNetwork();
		tickUntil("the realtime channel", () -> network.realtimeStatus() == TreeRealtimeStatus.JOINED);
		// The test goes on only once the server itself refuses the first token.
		waitFor("the first token to expire", () -> !supabase.accepts(identity.accessToken()));

		EmoteSelectPreferences.setCosmeticEnabled(EmoteType.STROHHUT, true);
		TreeAppearanceManager.markLocalDirty();
		tickUntil("the published appearance", () -> supabase.rows("tree_appearances").stream()
			.anyMatch(row -> row.get("cosmetic_ids").toString().contains("strohhut")));
		// A token refused before the expiry the client keeps (as with a clock behind) is refreshed once.
		Path file = client.gameDirectory.toPath().resolve("config/treeclient/tree-network-session.json");
		JsonObject stored = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		waitFor("the stored token to expire", () -> !supabase.accepts(text(stored, "access_token")));
		// With expires_at an hour ahead the client takes the stored token as valid, so the refresh
		// has to come from the server's refusal.
		stored.addProperty("expires_at", Instant.now().getEpochSecond() + 3600);
		Files.writeString(file, stored.toString());
		network.backend().createSuggestion(identity, "Still here", "After the token expired", "HUD").join();
		assertEquals("Still here", network.backend().fetchSuggestions(identity, "new").join().get(0).title());
		// The session file still names the same user after that refresh.
		assertEquals(identity.userId().toString(), text(JsonParser.parseString(Files.readString(file)).getAsJsonObject(), "user_id"));

		// The channel is joined again with a token that is not expired.
		supabase.dropConnections();
		// reconnectAttempts above zero shows the JOINED state comes from a new connection.
		tickUntil("the channel joined again", () -> network.reconnectAttempts() > 0 && network.realtimeStatus() == TreeRealtimeStatus.JOINED);
		assertEquals(TreeNetworkStatus.READY, network.status());
	}

	@Test
	void aRefreshWhileTheServerIsDownKeepsTheSessionSoTheSameUserPublishesAgainAndStartsNextTime() throws IOException {
		supabase.expiresIn(60);
		TreeIdentity identity = startNetwork();
		// Within 90 s of its expiry, a call refreshes the session first: with the server down, that fails.
		supabase.pause();
		assertThrows(CompletionException.class, () -> network.backend().fetchSuggestions(identity, "new").join());
		Path file = client.gameDirectory.toPath().resolve("config/treeclient/tree-network-session.json");
		// The failed refresh leaves the saved session in place, still naming the same user.
		assertEquals(identity.userId().toString(), text(JsonParser.parseString(Files.readString(file)).getAsJsonObject(), "user_id"));

		supabase.resume();
		EmoteSelectPreferences.setCosmeticEnabled(EmoteType.STROHHUT, true);
		// Joining the server's channel publishes the appearance; no sign-in is left running at the shutdown.
		tickUntil("the published appearance", () -> storedAppearance().contains("strohhut") && network.realtimeStatus() == TreeRealtimeStatus.JOINED);
		assertEquals(identity.userId().toString(), text(supabase.rows("tree_appearances").get(0), "user_id"));
		network.shutdown();
		// After the outage the same user publishes and also signs in again on the next start.
		assertEquals(identity.userId(), startNetwork().userId());
	}

	@Test
	void aSecondIdentityForTheSameMinecraftUuidIsReportedAsSuch() throws IOException {
		startNetwork();
		network.shutdown();
		// Without the session file the next start signs in as a new identity for the same
		// Minecraft UUID, which ends in ERROR with this reason.
		Files.delete(client.gameDirectory.toPath().resolve("config/treeclient/tree-network-session.json"));
		network.initializeAsync();
		tickUntil("ERROR", () -> network.status() == TreeNetworkStatus.ERROR);
		assertEquals("Minecraft UUID already belongs to another Supabase identity", network.lastError());
	}

	@Test
	void withoutUsableConfigTheNetworkStaysDisabledAndASecretKeyIsRefused() {
		// Without a URL one tick leaves the network DISABLED, with the missing config as the last
		// error.
		System.clearProperty("tree.supabase.url");
		network.initializeAsync();
		network.tick(client);
		assertEquals(TreeNetworkStatus.DISABLED, network.status());
		assertEquals("missing public Supabase config", network.lastError());

		System.setProperty("tree.supabase.url", supabase.url());
		// A key of the secret form leaves the network DISABLED before any sign-in, so no session
		// file and no profile row are written.
		System.setProperty("tree.supabase.public_key", "sb_secret_0123456789");
		network.initializeAsync();
		network.tick(client);
		assertEquals(TreeNetworkStatus.DISABLED, network.status());
		assertTrue(Files.notExists(client.gameDirectory.toPath().resolve("config/treeclient/tree-network-session.json")));
		assertTrue(supabase.rows("tree_profiles").isEmpty());
	}

	@Test
	void appearancesAreFetchedOnJoiningAndLaterChangesArriveAndAreApplied() throws IOException {
		AbstractClientPlayer peer = startPeer(SERVER);
		// The peer stores its appearance before this player starts, so the first cosmetics here
		// come from the fetch on joining.
		peerInput.println("cosmetic strohhut on");
		waitFor("the peer's stored appearance", () -> supabase.rows("tree_appearances").stream()
			.anyMatch(row -> row.get("cosmetic_ids").toString().contains("strohhut")));

		startNetwork();
		tickUntil("the fetched appearance", () -> cosmetics(peer).equals(Set.of(EmoteType.STROHHUT)));
		// The one cached player is the peer.
		assertEquals(1, network.cachedPlayers());

		// Later changes travel over the channel. Once the peer's presence is seen, the two
		// commands arrive as broadcasts, and the last event kind confirms an appearance update.
		tickUntil("the realtime channel", () -> network.hasRemotePresence(peer.getUUID()));
		peerInput.println("cosmetic strohhut off");
		peerInput.println("cosmetic engels_ring on");
		tickUntil("the broadcast appearance", () -> cosmetics(peer).equals(Set.of(EmoteType.ENGELS_RING)));
		assertEquals(TreeNetworkProtocol.MSG_APPEARANCE_UPDATE, network.lastRealtimeEvent());
	}

	@Test
	void emoteAndSkinChangeEventsReachTheOtherPlayer() throws IOException {
		AbstractClientPlayer peer = startPeer(SERVER);
		startNetwork();
		tickUntil("the realtime channel", () -> network.hasRemotePresence(peer.getUUID()));

		peerInput.println("emote winken 1");
		tickUntil("the emote", () -> {
			ActiveEmote active = ClientEmoteState.get(peer.getId(), client.level.getGameTime());
			return active != null && active.type() == EmoteType.WINKEN;
		});

		// The test keeps the skin entry held before the change and waits for a different object
		// after "skin 5".
		GameProfile profile = new GameProfile(peer.getUUID(), "");
		Object skin = client.getSkinManager().get(profile);
		peerInput.println("skin 5");
		tickUntil("the skin refresh", () -> client.getSkinManager().get(profile) != skin);
	}

	@Test
	void presenceReconnectionLeavingAndShutdown() throws IOException {
		AbstractClientPlayer peer = startPeer(SERVER);
		startNetwork();
		// presenceCount 2 counts this player and the peer.
		tickUntil("both presences", () -> network.hasRemotePresence(peer.getUUID()) && network.presenceCount() == 2);

		// The JDK's websocket can miss an end of stream that comes while it hands a message on: then
		// only the heartbeat tells the connection is gone.
		supabase.dropConnections();
		tickUntil("the reconnection", () -> network.reconnectAttempts() > 0
			&& network.realtimeStatus() == TreeRealtimeStatus.JOINED && network.hasRemotePresence(peer.getUUID()));
		peerInput.println("emote klatschen 2");
		tickUntil("an emote after reconnecting", () -> {
			ActiveEmote active = ClientEmoteState.get(peer.getId(), client.level.getGameTime());
			return active != null && active.type() == EmoteType.KLATSCHEN;
		});

		// On quit the peer leaves the channel, so one presence is left, and it prints its stopped
		// status before it exits.
		peerInput.println("quit");
		tickUntil("the peer's presence to leave", () -> !network.hasRemotePresence(peer.getUUID()));
		assertEquals(1, network.presenceCount());
		waitFor("the peer to stop", () -> peerOutput.contains("stopped OFFLINE STOPPED"));

		// The peer's cached appearance stays after it leaves the channel, until this player leaves
		// the server.
		assertEquals(1, network.cachedPlayers());
		// A null level and no current server count as leaving. The channel goes IDLE, the context
		// turns inactive, and the cache and emote state are emptied.
		client.level = null;
		client.setCurrentServer(null);
		tickUntil("leaving", () -> network.realtimeStatus() == TreeRealtimeStatus.IDLE);
		assertFalse(network.context().active());
		assertEquals(0, network.cachedPlayers());
		assertEquals(null, ClientEmoteState.get(peer.getId(), 0));

		// Shutdown ends in OFFLINE for the network and STOPPED for the channel.
		network.shutdown();
		assertEquals(TreeNetworkStatus.OFFLINE, network.status());
		assertEquals(TreeRealtimeStatus.STOPPED, network.realtimeStatus());
	}

	@Test
	void theMenusEmotesAndFriendAndLocationRequestsReachTheOtherPlayer() throws IOException {
		AbstractClientPlayer peer = startPeer(SERVER);
		startNetwork();
		tickUntil("the realtime channel", () -> network.hasRemotePresence(peer.getUUID()));
		EmoteSelectClient.sendFromMenu(EmoteType.KLATSCHEN);
		waitFor("the emote at the peer", () -> peerOutput.contains("emote klatschen"));

		// The friends tab: "+" lists players to add; a name typed there goes out with Enter.
		EmoteSelectScreen friends = new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS);
		client.gui.setScreen(friends);
		// The menu is designed at 392x292 and scaled to fit 480x270 less 12 px. min(468/392,
		// 258/292) = min(1.194, 0.884) = 0.884, so the design point 308,31 is clicked at about
		// 272,27.
		float scale = Math.min((480 - 12F) / 392F, (270 - 12F) / 292F);
		friends.mouseClicked(new MouseButtonEvent(308 * scale, 31 * scale, 1), false);
		type(friends, "Peer");
		friends.keyPressed(new KeyEvent(40));
		// The peer prints its friend and location request lists in that order, with lower-case
		// names.
		waitFor("the request at the peer", () -> peerOutput.contains("requests [tester] []"));
		peerInput.println("accept Tester");
		tickUntil("the accepted request", () -> EmoteSelectPreferences.isFriend("Peer"));

		// The first card is the peer's location request; clicking it shares this player's position.
		peerInput.println("locate Tester");
		tickUntil("the location request", () -> EmoteSelectClient.incomingLocationRequests().contains("peer"));
		// 231,110 in design units is the first card, here the peer's location request.
		friends.mouseClicked(new MouseButtonEvent(231 * scale, 110 * scale, 1), false);
		waitFor("the shared position", () -> peerOutput.contains("location 0 0 0"));
		assertTrue(EmoteSelectClient.incomingLocationRequests().isEmpty());
	}

	/** The appearance this player stored, as the other players fetch it. */
	private String storedAppearance() {
		return supabase.rows("tree_appearances").toString();
	}

	@Test
	void anArrowTrailChosenInTheMenuIsSentAsTheAppearance() {
		startNetwork();
		// Joining first sends an empty trail id. The search for heart narrows the trails, so the
		// card at 231,110 is the heart trail.
		tickUntil("the appearance sent on joining", () -> storedAppearance().contains("\"arrowtrail_id\":\"\""));
		EmoteSelectScreen trails = new EmoteSelectScreen(EmoteSelectScreen.Category.ARROWTRAIL);
		client.gui.setScreen(trails);
		float scale = Math.min((480 - 12F) / 392F, (270 - 12F) / 292F);
		trails.mouseClicked(new MouseButtonEvent(377 * scale, 31 * scale, 1), false);
		type(trails, "heart");
		trails.mouseClicked(new MouseButtonEvent(231 * scale, 110 * scale, 1), false);
		tickUntil("the trail sent", () -> storedAppearance().contains("\"arrowtrail_id\":\"particle_heart\""));
	}

	@Test
	void anAppliedProfileDressesThePlayerInItsCosmeticsAndIsSentAsTheAppearance() {
		// The Hat profile is made while the straw hat is worn, and the sends that follow change
		// the worn set, which includes lava wings once the network starts.
		EmoteSelectClient.sendFromMenu(EmoteType.STROHHUT);
		TreeProfileManager.createFromCurrent("Hat");
		EmoteSelectClient.sendFromMenu(EmoteType.STROHHUT);
		EmoteSelectClient.sendFromMenu(EmoteType.LAVA_WINGS);
		startNetwork();
		tickUntil("the appearance sent on joining", () -> storedAppearance().contains("lava_wings"));

		TreeProfilesScreen profiles = new TreeProfilesScreen();
		client.gui.setScreen(profiles);
		// Applying at 310,105 sets the worn cosmetics to the profile's, and the next publish
		// replaces the stored appearance.
		profiles.mouseClicked(new MouseButtonEvent(310, 105, 1), false);
		assertEquals(Set.of(EmoteType.STROHHUT), cosmetics(client.player));
		tickUntil("the profile's cosmetics sent", () -> storedAppearance().contains("strohhut") && !storedAppearance().contains("lava_wings"));
	}

	@Test
	void theFriendsScreenAddsAFriendAndChatsWithTextAndTheNewestScreenshot() throws IOException {
		AbstractClientPlayer peer = startPeer(SERVER);
		startNetwork();
		tickUntil("the realtime channel", () -> network.hasRemotePresence(peer.getUUID()));
		EmoteSelectPreferences.addFriend("Peer");
		peerInput.println("friend Tester");
		// Both sides add each other, and the peer's echo of its command shows the friend is stored
		// there.
		waitFor("the peer's friend", () -> peerOutput.contains("friend Tester"));
		FriendChatScreen friends = new FriendChatScreen();
		client.gui.setScreen(friends);
		// 150,110 selects the first friend row and opens its profile.
		friends.mouseClicked(new MouseButtonEvent(150, 110, 1), false);
		// The profile's coordinates button asks the friend for its position.
		friends.mouseClicked(new MouseButtonEvent(375, 145, 1), false);
		waitFor("the location request", () -> peerOutput.contains("requests [] [tester]"));

		// The profile's chat button opens the conversation with the message field focused.
		friends.mouseClicked(new MouseButtonEvent(300, 200, 1), false);
		type(friends, "Hello Peer");
		friends.keyPressed(new KeyEvent(40));
		// old.png gets a modification time of 1,000,000 ms since the epoch, far older than
		// new.png, so the send button at 425,232 picks new.png.
		Path shots = Files.createDirectories(client.gameDirectory.toPath().resolve("screenshots"));
		Files.writeString(shots.resolve("old.png"), "").toFile().setLastModified(1_000_000L);
		Files.writeString(shots.resolve("new.png"), "");
		friends.mouseClicked(new MouseButtonEvent(425, 232, 1), false);
		waitFor("the text and the screenshot", () -> peerOutput.contains("chat [Hello Peer, [new.png]]"));

		peerInput.println("chat Hi Tester");
		// The peer's answer appears in the open chat once this player ticks.
		tickUntil("the answer", () -> texts(friends).contains("Hi Tester"));
		assertTrue(texts(friends).containsAll(List.of("Chat with peer", "Hello Peer", "Screenshot:", "new.png")));
		// The history is kept per player: another player has none, and coming back reads the file.
		LocalPlayer self = client.player;
		client.player = new LocalPlayer(client.level, new GameProfile(UUID.randomUUID(), "Other"));
		// The filter keeps lines starting with No or H, which would catch Hello Peer and Hi
		// Tester, so the list holds just the empty-history notice.
		assertEquals(List.of("No messages yet"), conversation().stream().filter(text -> text.startsWith("No ") || text.startsWith("H")).toList());
		client.player = self;
		assertTrue(conversation().containsAll(List.of("Hello Peer", "new.png", "Hi Tester")));
	}

	@Test
	void aGuestJoinsTheHostsChannelWithItsCodeAndLeavesItWhenTheHostCloses() throws IOException {
		// No server is set, so the channel joined has to come from the host code.
		client.setCurrentServer(null);
		AbstractClientPlayer host = startPeer("host");
		waitFor("the host's code", () -> peerOutput.stream().anyMatch(line -> line.startsWith("host TREE-")));
		// substring(5) removes "host " from the printed line and leaves the code.
		String code = peerOutput.stream().filter(line -> line.startsWith("host TREE-")).findFirst().orElseThrow().substring(5);
		startNetwork();
		TreeHostManager.join(null, code);
		tickUntil("the host's channel", () -> TreeHostManager.state() == TreeHostState.CONNECTED && network.hasRemotePresence(host.getUUID()));

		EmoteSelectClient.sendFriendRequest("Peer");
		waitFor("the request at the host", () -> peerOutput.contains("requests [tester] []"));
		peerInput.println("accept Tester");
		tickUntil("the accepted request", () -> EmoteSelectPreferences.isFriend("Peer"));
		EmoteSelectClient.sendChat("Peer", "Hello host", false);
		waitFor("the chat at the host", () -> peerOutput.contains("chat [Hello host]"));
		peerInput.println("cosmetic strohhut on");
		tickUntil("the host's appearance", () -> cosmetics(host).equals(Set.of(EmoteType.STROHHUT)));

		peerInput.println("quit");
		// When the host process quits, this player's host state drops to OFFLINE and the network
		// context ends.
		tickUntil("the ended connection", () -> TreeHostManager.state() == TreeHostState.OFFLINE && !network.context().active());
	}

	/** The music this player plays: sound path and volume of each sound. */
	private String playing() {
		// Each sound as its path and volume, for example [music_disc.cat 0.7].
		return client.getSoundManager().playing().stream()
			.map(sound -> ((SimpleSoundInstance) sound).sound().location().getPath() + " " + ((SimpleSoundInstance) sound).volume()).toList().toString();
	}

	@Test
	void withHearOthersOnTheOtherPlayersTrackPlaysHereAtTheirVolumeAndStopsWithItAndTheNametagShowsIt() throws IOException {
		AbstractClientPlayer peer = startPeer(SERVER);
		startNetwork();
		tickUntil("the realtime channel", () -> network.hasRemotePresence(peer.getUUID()));
		// This player's volume is 0.2, so the 0.7 heard later is the peer's volume.
		EmoteSelectPreferences.setTreeMusicVolume(0.2F);
		// "Hear others" is off: the track only shows under the name.
		peerInput.println("music minecraft:cat");
		tickUntil("the peer's track", () -> "C418 - cat".equals(TreeMusicManager.nametagTrack(peer.getUUID())));
		assertEquals("[]", playing());
		// Turning it on plays the peer's track at once, at the peer's volume.
		TreeMusicScreen music = new TreeMusicScreen();
		client.gui.setScreen(music);
		// 240,95 opens the settings tab and 300,160 switches hearing others on or off.
		click(music, 240, 95);
		click(music, 300, 160);
		assertEquals("[music_disc.cat 0.7]", playing());
		// Sending the same track again toggles it off at the peer, so it stops here and the
		// nametag clears.
		peerInput.println("music minecraft:cat");
		tickUntil("the peer's stop", () -> playing().equals("[]") && TreeMusicManager.nametagTrack(peer.getUUID()) == null);

		peerInput.println("music minecraft:13");
		tickUntil("the peer's next track", () -> playing().equals("[music_disc.13 0.7]"));
		click(music, 300, 160);
		assertEquals("[]", playing());
		click(music, 300, 160);
		assertEquals("[music_disc.13 0.7]", playing());
		// played() counts the plays started, and it must stay the same when the peer turns its
		// nametag off.
		int plays = client.getSoundManager().played();
		peerInput.println("nametag");
		tickUntil("the peer's music nametag off", () -> TreeMusicManager.nametagTrack(peer.getUUID()) == null);
		// The same track goes on: it is not played again.
		assertEquals("[music_disc.13 0.7]", playing());
		assertEquals(plays, client.getSoundManager().played());
		peerInput.println("quit");
		// When the peer quits, its track stops here.
		tickUntil("the peer's leaving", () -> playing().equals("[]"));
	}

	@Test
	void aTrackPlayedBeforeThisPlayerJoinedIsSentAgainWhenTheirPresenceJoins() throws IOException {
		AbstractClientPlayer peer = startPeer(SERVER);
		peerInput.println("music minecraft:cat");
		waitFor("the peer's track", () -> peerOutput.contains("music minecraft:cat"));
		// Hearing others is on before this player joins, so the track the peer resends on this
		// presence plays at once.
		EmoteSelectPreferences.toggleTreeMusicHearOthers();
		startNetwork();
		tickUntil("the peer's track here", () -> playing().equals("[music_disc.cat 0.7]") && "C418 - cat".equals(TreeMusicManager.nametagTrack(peer.getUUID())));
	}

	/** A new friends screen: the chat tab, then the first row. */
	private List<String> conversation() {
		FriendChatScreen screen = new FriendChatScreen();
		client.gui.setScreen(screen);
		screen.mouseClicked(new MouseButtonEvent(49, 69, 1), false);
		screen.mouseClicked(new MouseButtonEvent(150, 110, 1), false);
		return texts(screen);
	}

	/**
	 * The strings drawn in one frame of the screen.
	 */
	private static List<String> texts(FriendChatScreen screen) {
		return frame(screen).texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
	}
}
