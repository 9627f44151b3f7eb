/*
 * Drives the music screen and its playlist editor with clicks and keys, then checks what the sound
 * manager plays, the now-playing text, and the stored favourites and playlists. The first test
 * works on the screen directly through GameScreens. The second sends text commands (click, tick,
 * frame) to a StandInClient, so ticks move playlist playback forward. That client prints the HUD
 * frame to an output stream, which the test searches.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** The music panel (panel at 94,26) and a playlist, played through the stand-in client's sound manager, tick and HUD. */
class TreeMusicScreenTest {
	@TempDir
	Path dir;

	/**
	 * Lists the resource path of every sound now playing as a bracketed list, such as
	 * [music_disc.cat], or [] when nothing plays. Every playing sound is cast to
	 * SimpleSoundInstance.
	 */
	private static String playing(Minecraft client) {
		return client.getSoundManager().playing().stream().map(s -> ((SimpleSoundInstance) s).sound().location().getPath()).toList().toString();
	}

	@Test
	void trackRowPlaysTheSongAtTheMusicVolumeAndStopEndsIt() {
		Minecraft client = TestGame.start(dir);
		TreeMusicScreen music = new TreeMusicScreen();
		client.gui.setScreen(music);
		GameScreens.Frame shown = frame(music);
		assertTrue(shown.shows("C418 - 13") && shown.shows("C418 - cat") && shown.shows("Minecraft") && shown.shows("3:05"));
		assertTrue(shown.shows("Now playing: nothing"));
		click(music, 200, 150);
		// The click on the cat row is expected to start exactly one sound, so index 0 is that
		// track, and 0.7 is the volume the test expects for it.
		SimpleSoundInstance sound = (SimpleSoundInstance) client.getSoundManager().playing().get(0);
		assertEquals("music_disc.cat", sound.sound().location().getPath());
		assertEquals(0.7F, sound.volume());
		assertEquals("C418 - cat", client.gui.nowPlaying().getString());
		assertTrue(frame(music).shows("Now playing: C418 - cat"));
		// Clicking the 13 row while cat plays replaces cat rather than adding a second sound.
		click(music, 200, 120);
		assertEquals("[music_disc.13]", playing(client));
		// The button at 340,40 stops playback and also clears the active track.
		click(music, 340, 40);
		assertEquals("[]", playing(client));
		assertNull(TreeMusicManager.activeTrack());
		// The star marks a favourite instead of playing.
		click(music, 340, 120);
		assertTrue(EmoteSelectPreferences.isFavoriteMusicTrack("minecraft:13") && client.getSoundManager().playing().isEmpty());
		// A tab switch unfocuses the search box, so typing on the Settings tab filters nothing.
		click(music, 300, 95);
		click(music, 240, 95);
		type(music, "13");
		// Back on the first tab the list is unfiltered, so cat is still listed even though 13 was
		// typed.
		click(music, 130, 95);
		assertTrue(frame(music).shows("C418 - cat"));
	}

	@Test
	void playlistIsBuiltRenamedAndPlayedInOrderTrackAfterTrack() throws Exception {
		TestGame.start(dir);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		StandInClient game = new StandInClient(new PrintStream(output, true));
		game.start();
		Minecraft client = Minecraft.getInstance();
		client.gui.setScreen(new TreeMusicScreen());
		// These two clicks go through the StandInClient's command parser and leave the playlist
		// editor as the current screen.
		game.run("click 190 90");
		game.run("click 265 90");
		Screen playlist = client.gui.screen();
		assertInstanceOf(TreeMusicPlaylistScreen.class, playlist);
		// Add 13 and cat, then move cat above 13.
		game.run("click 150 95");
		game.run("click 150 119");
		game.run("click 338 119");
		assertTrue(frame(playlist).shows("1. C418 - cat") && frame(playlist).shows("2. C418 - 13"));
		// Clicking the name at 110,40 starts a rename. One key 42 press, the typed X and key 40
		// turn the name into Playlist X, and the track order stays cat then 13.
		click(playlist, 110, 40);
		key(playlist, 42);
		type(playlist, "X");
		key(playlist, 40);
		assertEquals(List.of("minecraft:cat", "minecraft:13"), TreeMusicManager.playlists().get(0).trackIds());
		assertEquals("Playlist X", TreeMusicManager.playlists().get(0).name());
		// A blank rename keeps the name.
		click(playlist, 110, 40);
		for (int i = 0; i < 10; i++) key(playlist, 42);
		key(playlist, 40);
		assertEquals("Playlist X", TreeMusicManager.playlists().get(0).name());

		// The button at 300,40 plays the playlist from its first entry, cat.
		game.run("click 300 40");
		assertEquals("[music_disc.cat]", playing(client));
		// The now-playing HUD shows the track at its default position, here the bottom right corner.
		EmoteSelectPreferences.toggleUiWidget("music_now_playing");
		for (int i = 0; i < 3; i++) EmoteSelectPreferences.cycleUiWidgetPosition("music_now_playing");
		// With no screen open the frame shows the HUD, which the client prints as x,y: text lines.
		// The title at y 242 and the second line at 253 are 11 px apart.
		client.gui.setScreen(null);
		game.run("frame");
		assertTrue(output.toString().contains("344,242: C418 - cat\n344,253: Minecraft"), output.toString());
		client.gui.setScreen(playlist);
		// Stopping the playing sound ends the track, and the next tick starts the following entry,
		// 13, while the editor's button turns to Stop.
		client.getSoundManager().stop(client.getSoundManager().playing().get(0));
		game.run("tick");
		assertEquals("[music_disc.13]", playing(client));
		assertTrue(frame(playlist).shows("Stop"));
		// Once the last entry ends, a tick leaves no active track, so the playlist does not start
		// over.
		client.getSoundManager().stop(client.getSoundManager().playing().get(0));
		game.run("tick");
		assertNull(TreeMusicManager.activeTrack());

		// The button at 350,40 deletes the playlist and returns to the music screen.
		game.run("click 350 40");
		assertInstanceOf(TreeMusicScreen.class, client.gui.screen());
		assertTrue(TreeMusicManager.playlists().isEmpty());
	}
}
