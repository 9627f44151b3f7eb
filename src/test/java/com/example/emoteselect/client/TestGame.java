/*
 * Sets up a fresh client for each test: it points the game folder, the user home and the player
 * UUID properties into the test's temp dir, resets the Minecraft singleton, and gives the client a
 * new level and a local player named Tester. startClient does the same setup and then starts a
 * StandInClient whose printed output is thrown away.
 */
package com.example.emoteselect.client;

import com.mojang.authlib.GameProfile;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import standin.StandInClient;

/**
 * A fresh stand-in client in its own game folder and home, with a new player in a level; a stand-in
 * client started on it gets a player of its own UUID too, so no preferences carry over in memory.
 */
public final class TestGame {
	private TestGame() {
	}

	public static Minecraft start(Path dir) {
		// Set before Minecraft.reset, so whatever reads these properties while the client starts
		// finds this test's folders.
		System.setProperty("standin.gameDir", dir.resolve("game").toString());
		System.setProperty("user.home", dir.resolve("home").toString());
		System.setProperty("standin.playerUuid", UUID.randomUUID().toString());
		Minecraft.reset();
		Minecraft client = Minecraft.getInstance();
		client.level = new ClientLevel();
		// The player's profile has its own random UUID, apart from the standin.playerUuid property
		// set above.
		client.player = new LocalPlayer(client.level, new GameProfile(UUID.randomUUID(), "Tester"));
		return client;
	}

	/** A stand-in client started on a fresh game, its output dropped. */
	public static StandInClient startClient(Path dir) throws Exception {
		start(dir);
		StandInClient client = new StandInClient(new PrintStream(OutputStream.nullOutputStream()));
		client.start();
		return client;
	}
}
