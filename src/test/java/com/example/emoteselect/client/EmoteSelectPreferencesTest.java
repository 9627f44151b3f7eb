/*
 * Checks where EmoteSelectPreferences loads per-player preferences from and how they are saved
 * under TreeUserStorage. Each test starts a fresh TestGame in a temp folder and writes its files
 * before the first read. The sources tested are an older per-UUID file under home/.emoteselect,
 * the legacy config/emoteselect-client.json and the current preferences.json. The tests also cover
 * unreadable or oversized data.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmoteSelectPreferencesTest {
	@TempDir
	Path dir;
	Minecraft client;

	@BeforeEach
	void start() {
		client = TestGame.start(dir);
	}

	private static void write(Path file, String json) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, json);
	}

	@Test
	void savesPerPlayerAndReadsBackWhenThePlayerReturns() {
		EmoteSelectPreferences.toggleFavorite(EmoteType.T_POSE);
		EmoteSelectPreferences.setTreeMusicVolume(0.0F);
		LocalPlayer player = client.player;
		// With no player the favourites read as empty, and putting the same player back brings
		// them back. This shows that the values are keyed to the player.
		client.player = null;
		assertFalse(EmoteSelectPreferences.isFavorite(EmoteType.T_POSE));
		client.player = player;
		assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.T_POSE));
		assertEquals(0.0F, EmoteSelectPreferences.treeMusicVolume());
		assertTrue(Files.isRegularFile(TreeUserStorage.settings("preferences.json")));
	}

	@Test
	void oldPerUuidFileWinsOverTheLegacyFileAndStays() throws IOException {
		// Both the old per-UUID file and the legacy file are written before any preference is
		// read, so the choice between them is made on that first read.
		Path old = dir.resolve("home/.emoteselect/players/" + client.player.getUUID() + ".json");
		write(old, "{\"favorites\":[\"t_pose\"]}");
		write(client.gameDirectory.toPath().resolve("config/emoteselect-client.json"), "{\"favorites\":[\"sit\"]}");
		assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.T_POSE));
		assertFalse(EmoteSelectPreferences.isFavorite(EmoteType.SIT));
		assertTrue(Files.isRegularFile(TreeUserStorage.settings("preferences.json")));
		// The old file is left in place after its data has gone into preferences.json.
		assertTrue(Files.isRegularFile(old));
	}

	@Test
	void legacyFileIsMigratedWhenNoOlderFileExists() throws IOException {
		write(client.gameDirectory.toPath().resolve("config/emoteselect-client.json"), "{\"favorites\":[\"sit\"]}");
		assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.SIT));
		assertTrue(Files.readString(TreeUserStorage.settings("preferences.json")).contains("sit"));
	}

	@Test
	void tooManyStoredFavoritesKeepTheFirstEightInEmoteOrder() throws IOException {
		// Stored list: one unknown id, then the first ten emote ids in reverse order. The unknown
		// id is dropped and the rest are kept in EmoteType order, so emotes 0 to 7 stay and 8 and
		// 9 are cut, even though 9 came first in the file.
		StringBuilder ids = new StringBuilder("\"unknown\"");
		for (int i = 9; i >= 0; i--) {
			ids.append(",\"").append(EmoteType.values()[i].id()).append('"');
		}
		write(TreeUserStorage.settings("preferences.json"), "{\"favorites\":[" + ids + "]}");
		assertEquals(8, EmoteSelectPreferences.favoriteCount());
		assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.values()[0]));
		assertFalse(EmoteSelectPreferences.isFavorite(EmoteType.values()[9]));
	}

	@Test
	void unreadableFileLeavesDefaultsAndIsReplacedOnSave() throws IOException {
		write(TreeUserStorage.settings("preferences.json"), "{not json");
		// Unparseable JSON gives zero favourites instead of an error, and the next toggle rewrites
		// the whole file.
		assertEquals(0, EmoteSelectPreferences.favoriteCount());
		EmoteSelectPreferences.toggleFavorite(EmoteType.SIT);
		assertTrue(Files.readString(TreeUserStorage.settings("preferences.json")).contains("\"sit\""));
	}

	@Test
	void inputLabelsAreTranslatedWithTheirArgument() {
		EmoteSelectPreferences.setCancelEmoteInput("key:G");
		// The label is translated with the part after key: as its argument, so key:G reads Key G.
		assertEquals("Key G", EmoteSelectPreferences.cancelEmoteInputLabel());
		EmoteSelectPreferences.setCancelEmoteInput("joystick");
		assertEquals("Mouse 1", EmoteSelectPreferences.cancelEmoteInputLabel());
	}
}
