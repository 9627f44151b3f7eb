/*
 * Runs as a separate process acting as the second player. It starts a TestGame, adds itself and
 * the tester's entity to the level, then either hosts its world or targets the given server
 * address. A daemon thread feeds stdin lines into a queue. Each loop pass runs pending tasks,
 * fires the end-of-tick event, and builds a state text that is printed when it differs from the
 * last one printed. It then waits up to 20 ms for one command and applies it, and
 * TreeNetworkManagerTest waits on these printed lines.
 */
package com.example.emoteselect.client.treenetwork;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ActiveEmote;
import com.example.emoteselect.client.ChatStorage;
import com.example.emoteselect.client.ClientEmoteState;
import com.example.emoteselect.client.EmoteSelectClient;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.GameScreens;
import com.example.emoteselect.client.TestGame;
import com.example.emoteselect.client.TreeMusicManager;
import com.example.emoteselect.client.TreeMusicScreen;
import com.example.emoteselect.client.host.TreeHostManager;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;
import com.example.emoteselect.client.treenetwork.emote.TreeEmoteEvent;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

/**
 * The second player, in its own JVM: the client entrypoint ticks every 20 ms on a server shared
 * with the test's player. Reads one command a line (cosmetic ID on|off, emote ID SEQUENCE,
 * skin REVISION, accept NAME, friend NAME, locate NAME, chat TEXT, music TRACK (plays or stops it),
 * nametag (the music nametag toggle of the music settings), quit) and prints its state, requests and chat on each change.
 * Arguments: game folder, own UUID, the other player's UUID, server address or "host" to host its
 * world (its code is printed as "host CODE").
 */
public final class NetworkPeer {
	public static void main(String[] args) throws Exception {
		Minecraft client = TestGame.start(Path.of(args[0]));
		UUID self = UUID.fromString(args[1]);
		client.player = new LocalPlayer(client.level, new GameProfile(self, "Peer"));
		// The tester is added as an entity so the loop can look up its emote by entity id.
		AbstractClientPlayer other = new AbstractClientPlayer(client.level, new GameProfile(UUID.fromString(args[2]), "Tester"));
		client.level.addEntity(other);
		// Hosting needs an integrated server in the game folder's world directory before
		// startHosting, and the code then shows in the host line of the state.
		if (args[3].equals("host")) {
			client.setSingleplayerServer(new IntegratedServer(Path.of(args[0], "world")));
			TreeHostManager.startHosting(client);
		} else {
			client.setCurrentServer(new ServerData("Test", args[3]));
		}
		BlockingQueue<String> commands = new LinkedBlockingQueue<>();
		// When stdin ends or fails, quit is queued, so the peer stops once the test process closes
		// the pipe or dies.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) commands.add(line);
			} catch (Exception ignored) {
			}
			commands.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		new EmoteSelectClient().onInitializeClient();
		TreeNetworkManager network = TreeNetworkManager.instance();
		String reported = "";
		while (true) {
			client.runTasks();
			// The loop fires END_CLIENT_TICK itself once per pass, so its handlers run roughly
			// every 20 ms plus the time each pass takes.
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
			ActiveEmote emote = ClientEmoteState.get(other.getId(), client.level.getGameTime());
			// The state is one multi-line text whose lines each start with a keyword the test
			// matches in full, such as "state READY JOINED" or "requests [tester] []". A chat
			// entry with a screenshot shows the file name in brackets instead of its text.
			String state = "state " + network.status() + " " + network.realtimeStatus() + "\nemote " + (emote == null ? "none" : emote.type().id())
				+ "\nrequests " + EmoteSelectClient.incomingFriendRequests() + " " + EmoteSelectClient.incomingLocationRequests()
				+ "\nlocation " + EmoteSelectPreferences.sharedLocation("Tester")
				+ "\nchat " + ChatStorage.messages(EmoteSelectClient.uuidForName("Tester"), "Tester")
				.stream().map(message -> message.screenshotName().isEmpty() ? message.message() : "[" + message.screenshotName() + "]").toList()
				+ "\nhost " + TreeHostManager.code()
				+ "\nmusic " + (TreeMusicManager.activeTrack() == null ? "none" : TreeMusicManager.activeTrack().id());
			// Printing only on change keeps each line a state transition the test can wait for.
			if (!state.equals(reported)) System.out.println(reported = state);
			// poll gives null after 20 ms without a command, and the {""} array then falls to the
			// default branch.
			String command = commands.poll(20, TimeUnit.MILLISECONDS);
			String[] words = command == null ? new String[]{""} : command.split(" ");
			switch (words[0]) {
				case "cosmetic" -> {
					EmoteSelectPreferences.setCosmeticEnabled(EmoteType.byId(words[1]), words[2].equals("on"));
					// markLocalDirty follows the preference change, and the tests then find the
					// new cosmetics in the stored appearances.
					TreeAppearanceManager.markLocalDirty();
				}
				// The event carries this player's UUID, the emote id, the sequence number from the
				// command and the current time.
				case "emote" -> network.publishLocalEmote(new TreeEmoteEvent(self, words[1], Long.parseLong(words[2]), false, System.currentTimeMillis()));
				case "skin" -> network.publishLocalSkinChanged(Long.parseLong(words[1]));
				case "accept" -> EmoteSelectClient.acceptFriendRequest(words[1]);
				case "friend" -> {
					EmoteSelectPreferences.addFriend(words[1]);
					// Echoes the command so the test can wait until the friend is stored.
					System.out.println(command);
				}
				case "locate" -> EmoteSelectClient.requestLocation(words[1]);
				// substring(5) drops "chat " and keeps the rest of the line, spaces included.
				case "chat" -> EmoteSelectClient.sendChat("Tester", command.substring(5), false);
				// toggleTrack with the same id again stops the track, which the tests use to end
				// the peer's music.
				case "music" -> TreeMusicManager.tracks().stream().filter(track -> track.id().equals(words[1]))
					.forEach(track -> TreeMusicManager.toggleTrack(client, track));
				case "nametag" -> {
					TreeMusicScreen music = new TreeMusicScreen();
					client.gui.setScreen(music);
					// 240,95 is the tab the music tests use for settings, and 150,195 is the
					// nametag switch on it.
					GameScreens.click(music, 240, 95);
					GameScreens.click(music, 150, 195);
				}
				case "quit" -> {
					// CLIENT_STOPPING runs before the final status is printed, which the test
					// waits for as "stopped OFFLINE STOPPED".
					ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
					System.out.println("stopped " + network.status() + " " + network.realtimeStatus());
					System.exit(0);
				}
				default -> {
				}
			}
		}
	}
}
