/*
 * Keeps the client's per-player preferences (favorites, friends, music playlists, HUD placement
 * and colours, crosshair, cosmetics, waypoints and many visual settings) in static fields and
 * persists them as one pretty-printed JSON file through Gson. Nearly every public accessor first
 * calls load(), which does real work only when the storage key taken from the current player's
 * UUID differs from the key last loaded; it then resets every field to defaults, migrates or reads
 * an older file if needed, and applies the parsed Data object with range checks. Mutators call
 * save() after changing a field, and save() rebuilds a full Data snapshot and rewrites the whole
 * file. Built-in resource pack toggles instead live in a separate global file handled by
 * loadGlobal() and saveGlobal(), read once and not tied to the player. Many getters clamp or
 * validate the stored value again, so an odd value from disk or an import falls back to a default.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.storage.LevelResource;

/**
 * All state is static and the constructor is private, so the class is used only through its static
 * methods and there is exactly one preference set in memory at a time, the one belonging to
 * loadedKey.
 */
public final class EmoteSelectPreferences {
	/**
	 * Shared cap for three lists: favorite emotes, favorite music playlists and custom music
	 * playlists. With 8 favorites already stored, toggling a ninth emote does nothing and nothing
	 * is saved.
	 */
	public static final int MAX_FAVORITES = 8;
	/**
	 * The same Gson instance serializes Data and GlobalData to disk and parses JSON handed to
	 * applyPreferencesJson, so the import format is exactly the saved file format.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Holds EmoteType ids as strings; ids unknown to EmoteType can stay here but favoriteEmotes()
	 * only returns those that resolve.
	 */
	private static final Set<String> FAVORITES = new HashSet<>();
	/**
	 * Keys of FRIENDS and the friend-keyed maps below are always passed through normalize(), so "
	 * PlayerOne " and "playerone" address the same entry.
	 */
	private static final Set<String> FRIENDS = new HashSet<>();
	private static final Set<String> FAVORITE_FRIENDS = new HashSet<>();
	private static final Map<String, String> FRIEND_NICKNAMES = new HashMap<>();
	private static String friendPresence = "ONLINE";
	private static final Map<String, Long> LAST_SEEN = new HashMap<>();
	private static final Map<String, String> SHARED_LOCATIONS = new HashMap<>();
	/**
	 * Ids of widgets switched on; the ids listed in isDefaultEnabledWidgetId are instead tracked
	 * inversely through DISABLED_DEFAULT_WIDGETS, and built-in resource pack ids through
	 * BUILTIN_RESOURCE_PACKS.
	 */
	private static final Set<String> UI_WIDGETS = new HashSet<>();
	private static final Set<String> DISABLED_DEFAULT_WIDGETS = new HashSet<>();
	/**
	 * Lives in the global file rather than the per-player one, so clear() does not empty it and
	 * switching player keeps the same set.
	 */
	private static final Set<String> BUILTIN_RESOURCE_PACKS = new HashSet<>();
	/**
	 * Values are UiPosition enum names stored as strings; uiWidgetPosition() turns unknown names
	 * back into LEFT_TOP instead of failing.
	 */
	private static final Map<String, String> UI_POSITIONS = new HashMap<>();
	private static final Map<String, HudLayout> HUD_LAYOUTS = new HashMap<>();
	/**
	 * Holds a palette index per HUD id (into HUD_COLOR_VALUES), while HUD_CUSTOM_COLORS holds a
	 * free ARGB value that takes precedence when present.
	 */
	private static final Map<String, Integer> HUD_COLORS = new HashMap<>();
	private static final Map<String, Integer> HUD_CUSTOM_COLORS = new HashMap<>();
	private static final Map<String, Boolean> HUD_RAINBOW = new HashMap<>();
	private static final Map<String, Float> HUD_RAINBOW_SPEED = new HashMap<>();
	private static final Map<String, String> CUSTOM_DEATH_MESSAGES = new HashMap<>();
	private static final Map<String, FogSetting> BETTER_FOG_SETTINGS = new HashMap<>();
	/**
	 * Inverse set: an id listed here is drawn opaque, and any id absent from it counts as
	 * transparent.
	 */
	private static final Set<String> OPAQUE_HUDS = new HashSet<>();
	private static final Map<String, Boolean> VISUAL_EFFECTS = new HashMap<>();
	private static final Set<String> ENABLED_COSMETICS = new HashSet<>();
	private static final Set<String> FAVORITE_MUSIC_TRACKS = new HashSet<>();
	private static final Set<String> FAVORITE_MUSIC_PLAYLISTS = new HashSet<>();
	/**
	 * Capped at MAX_FAVORITES entries by createMusicPlaylist() and by apply(); entries are
	 * replaced rather than edited in place.
	 */
	private static final List<MusicPlaylistData> CUSTOM_MUSIC_PLAYLISTS = new ArrayList<>();
	private static final List<Waypoint> WAYPOINTS = new ArrayList<>();
	private static boolean friendsOnlyEmotes;
	private static float treeMusicVolume = 0.7F;
	private static boolean treeMusicNowPlayingPopup = true;
	private static boolean treeMusicNametag = true;
	private static boolean treeMusicShowArtist = true;
	private static boolean treeMusicHearOthers;
	private static String afkEmote = "";
	private static String arrowTrailParticle = "";
	private static int timerDurationSeconds = 300;
	private static long timerEndMillis;
	/**
	 * Enum-valued settings here are stored as names, so a renamed or removed constant read from
	 * disk simply falls back to the getter's default.
	 */
	private static String menuTheme = MenuTheme.DARK.name();
	private static String menuFont = MenuFont.NORMAL.name();
	private static boolean visualsEnabled = true;
	private static String visualQuality = VisualQuality.MEDIUM.name();
	private static float particleScale = 1.0F;
	private static float arrowTrailScale = 1.0F;
	private static String locatorBarMode = "BOTH";
	private static float glintSpeed = 1.0F;
	private static int glintColor = -5222913;
	private static int blockOutlineColor = -11141121;
	private static boolean blockOutlineRainbow = true;
	private static float blockOutlineWidth = 2.0F;
	private static int xpBarColor = -11141291;
	private static boolean xpBarRainbow;
	private static String tntOptimizerMode = TntOptimizerMode.OFF.name();
	private static boolean tntOptimizerDebug;
	private static float colorSaturationHue;
	private static float colorSaturationSaturation = 1.0F;
	private static float colorSaturationBrightness = 1.0F;
	private static float colorSaturationContrast = 1.0F;
	private static int hitColor = -52429;
	private static boolean hitColorArmor = true;
	private static boolean armorHudSlots;
	private static boolean armorHudVertical = true;
	private static boolean treeCrosshairEnabled;
	private static String treeCrosshairPreset = "CLASSIC";
	private static int treeCrosshairColor = -10106881;
	private static boolean treeCrosshairRainbow;
	private static boolean treeCrosshairInverted;
	private static boolean treeCrosshairOutline;
	private static int treeCrosshairOutlineColor = -16777216;
	private static int treeCrosshairWidth = 7;
	private static int treeCrosshairHeight = 7;
	private static int treeCrosshairThickness = 1;
	private static int treeCrosshairGap = 3;
	private static boolean treeCrosshairCenterDot;
	private static int treeCrosshairCenterDotSize = 3;
	private static float treeCrosshairRainbowSpeed = 1.0F;
	private static int treeCrosshairOutlineThickness = 1;
	private static float treeCrosshairOpacity = 1.0F;
	private static float treeCrosshairScale = 1.0F;
	private static boolean treeCrosshairEntityTargetColor;
	private static int treeCrosshairEntityTargetColorValue = -65536;
	private static float armorVisibilityHead = 1.0F;
	private static float armorVisibilityChest = 1.0F;
	private static float armorVisibilityLegs = 1.0F;
	private static float armorVisibilityFeet = 1.0F;
	private static String nametagIcon = "none";
	private static String nametagIconPosition = "ABOVE";
	private static String nametagFrame = "none";
	private static float nametagScale = 1.0F;
	private static float nametagIconScale = 1.0F;
	private static boolean nametagDistanceFade = true;
	private static boolean petEnabled;
	private static String petId = "";
	private static String petName = "";
	private static String petVariant = "";
	private static String turtlePetShoulder = "LEFT";
	private static String cancelEmoteInput = "mouse:1";
	private static int keystrokesX = 12;
	private static int keystrokesY = 82;
	private static float keystrokesScale = 1.0F;
	/**
	 * loaded and loadedKey record which storage key the static fields currently belong to; load()
	 * compares against them to decide whether to reload.
	 */
	private static boolean loaded;
	private static String loadedKey = "";
	/**
	 * Set once by loadGlobal() and never reset, so the global file is read at most once per run
	 * regardless of player changes.
	 */
	private static boolean globalLoaded;
	/**
	 * Raised by apply() when it had to correct a stored value, so load() writes the corrected
	 * state back to disk.
	 */
	private static boolean loadNeedsSave;

	private EmoteSelectPreferences() {
	}

	/**
	 * Checks the raw set, so it can report true for a cosmetic emote that favoriteEmotes() filters
	 * out.
	 */
	public static boolean isFavorite(EmoteType emote) {
		load();
		return FAVORITES.contains(emote.id());
	}

	/**
	 * The result follows EmoteType.values() declaration order, not the order emotes were
	 * favorited; cosmetic emotes are dropped and at most MAX_FAVORITES are returned.
	 */
	public static List<EmoteType> favoriteEmotes() {
		load();
		return Arrays.stream(EmoteType.values())
			.filter(emote -> FAVORITES.contains(emote.id()))
			.filter(emote -> !ClientEmoteState.isCosmetic(emote))
			.limit(MAX_FAVORITES)
			.toList();
	}

	/**
	 * Counts the raw set, so it can exceed favoriteEmotes().size() when some stored ids are
	 * cosmetics or no longer resolve.
	 */
	public static int favoriteCount() {
		load();
		return FAVORITES.size();
	}

	public static void toggleFavorite(EmoteType emote) {
		load();
		// remove() returns false when the id was absent, which selects the add branch; a present
		// id is simply removed and saved.
		if (!FAVORITES.remove(emote.id())) {
			// Refusing here returns before save(), so a full list leaves the file untouched.
			if (FAVORITES.size() >= MAX_FAVORITES) {
				return;
			}
			FAVORITES.add(emote.id());
		}
		save();
	}

	public static boolean isFriend(String name) {
		load();
		// Looks up the normalized name, so callers may pass names in any case or with surrounding
		// spaces.
		return FRIENDS.contains(normalize(name));
	}

	public static boolean isFavoriteFriend(String name) {
		load();
		return FAVORITE_FRIENDS.contains(normalize(name));
	}

	/**
	 * Does not require the name to be in FRIENDS; a favorite flag can be set for any non-blank
	 * name.
	 */
	public static void toggleFavoriteFriend(String name) {
		load();
		String normalized = normalize(name);
		if (normalized.isEmpty()) {
			return;
		}
		if (!FAVORITE_FRIENDS.remove(normalized)) {
			FAVORITE_FRIENDS.add(normalized);
		}
		save();
	}

	public static String friendNickname(String name) {
		load();
		return FRIEND_NICKNAMES.getOrDefault(normalize(name), "");
	}

	/**
	 * Returns the original name when no nickname exists, otherwise "nickname (name)"; for nickname
	 * "Nick" and name "PlayerOne" the result is "Nick (PlayerOne)". A null name becomes an empty
	 * string in both forms.
	 */
	public static String friendDisplayName(String name) {
		String nickname = friendNickname(name);
		if (nickname.isBlank()) {
			return name == null ? "" : name;
		}
		return nickname + " (" + (name == null ? "" : name) + ")";
	}

	public static void setFriendNickname(String name, String nickname) {
		load();
		String normalized = normalize(name);
		if (normalized.isEmpty()) {
			return;
		}
		// The nickname is trimmed and cut to 24 characters; an empty or blank nickname deletes the
		// entry instead of storing an empty string.
		String clean = nickname == null ? "" : nickname.trim();
		if (clean.isEmpty()) {
			FRIEND_NICKNAMES.remove(normalized);
		} else {
			FRIEND_NICKNAMES.put(normalized, clean.length() > 24 ? clean.substring(0, 24) : clean);
		}
		save();
	}

	public static String friendPresence() {
		load();
		// A null or blank stored value reads as "ONLINE", which keeps cycleFriendPresence() and
		// save() working on a known value.
		return friendPresence == null || friendPresence.isBlank() ? "ONLINE" : friendPresence;
	}

	public static void cycleFriendPresence() {
		load();
		// Cycle order is ONLINE, AFK, BUSY, DND and back to ONLINE; any value not matched by a
		// case, including an unknown string, moves to AFK.
		friendPresence = switch (friendPresence()) {
			case "AFK" -> "BUSY";
			case "BUSY" -> "DND";
			case "DND" -> "ONLINE";
			default -> "AFK";
		};
		save();
	}

	public static boolean isFavoriteMusicTrack(String trackId) {
		load();
		return FAVORITE_MUSIC_TRACKS.contains(trackId);
	}

	public static void toggleFavoriteMusicTrack(String trackId) {
		load();
		// Blank or null ids are ignored; favorite tracks have no cap, unlike favorite playlists
		// below.
		if (trackId != null && !trackId.isBlank() && !FAVORITE_MUSIC_TRACKS.remove(trackId)) {
			FAVORITE_MUSIC_TRACKS.add(trackId);
		}
		save();
	}

	public static boolean isFavoriteMusicPlaylist(String playlistId) {
		load();
		return FAVORITE_MUSIC_PLAYLISTS.contains(playlistId);
	}

	public static void toggleFavoriteMusicPlaylist(String playlistId) {
		load();
		if (playlistId == null || playlistId.isBlank()) {
			return;
		}
		if (!FAVORITE_MUSIC_PLAYLISTS.remove(playlistId)) {
			// Only adding is capped; removing an existing favorite still works when the set is
			// full.
			if (FAVORITE_MUSIC_PLAYLISTS.size() >= MAX_FAVORITES) {
				return;
			}
			FAVORITE_MUSIC_PLAYLISTS.add(playlistId);
		}
		save();
	}

	public static List<MusicPlaylistData> customMusicPlaylists() {
		load();
		// Returns an unmodifiable copy of the list, but the MusicPlaylistData objects inside are
		// the same instances held here; edits below replace entries rather than changing those
		// objects.
		return List.copyOf(CUSTOM_MUSIC_PLAYLISTS);
	}

	public static boolean canCreateMusicPlaylist() {
		load();
		return CUSTOM_MUSIC_PLAYLISTS.size() < MAX_FAVORITES;
	}

	public static MusicPlaylistData createMusicPlaylist() {
		load();
		// Returns null when the cap is reached, so callers must check the result or ask
		// canCreateMusicPlaylist() first.
		if (CUSTOM_MUSIC_PLAYLISTS.size() >= MAX_FAVORITES) {
			return null;
		}
		// The id is "custom_" plus a random UUID, so ids do not clash with each other; the default
		// name is numbered from the current count, so with 2 playlists the new one is numbered 3.
		MusicPlaylistData playlist = new MusicPlaylistData("custom_" + UUID.randomUUID(), defaultPlaylistName(), new String[0]);
		CUSTOM_MUSIC_PLAYLISTS.add(playlist);
		save();
		return playlist;
	}

	/**
	 * A blank name keeps the current name. The entry is replaced, not mutated, so lists
	 * returned earlier by customMusicPlaylists() keep the old object.
	 */
	public static void renameMusicPlaylist(String playlistId, String name) {
		load();
		int index = customMusicPlaylistIndex(playlistId);
		if (index < 0 || name == null || name.isBlank()) {
			return;
		}
		MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
		// cleanPlaylistName trims and cuts the name to 28 characters; the id and track array carry
		// over from the current entry.
		CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, cleanPlaylistName(name), current.trackIds));
		save();
	}

	public static void deleteMusicPlaylist(String playlistId) {
		load();
		if (playlistId == null || playlistId.isBlank()) {
			return;
		}
		// Removing the playlist also removes it from the favorites, so no favorite points at a
		// deleted id.
		CUSTOM_MUSIC_PLAYLISTS.removeIf(playlist -> playlistId.equals(playlist.id));
		FAVORITE_MUSIC_PLAYLISTS.remove(playlistId);
		save();
	}

	public static void addTrackToMusicPlaylist(String playlistId, String trackId) {
		load();
		if (trackId == null || trackId.isBlank()) {
			return;
		}
		int index = customMusicPlaylistIndex(playlistId);
		if (index < 0) {
			return;
		}
		MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
		// Works on a mutable copy of the track array, since Arrays.asList alone cannot grow; a
		// null array counts as empty.
		List<String> ids = new ArrayList<>(Arrays.asList(current.trackIds == null ? new String[0] : current.trackIds));
		// Duplicates are rejected and in that case nothing is saved; otherwise a new
		// MusicPlaylistData replaces the old one at the same index.
		if (!ids.contains(trackId)) {
			ids.add(trackId);
			CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, current.name, ids.toArray(String[]::new)));
			save();
		}
	}

	public static void removeTrackFromMusicPlaylist(String playlistId, String trackId) {
		load();
		int index = customMusicPlaylistIndex(playlistId);
		if (index < 0) {
			return;
		}
		MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
		List<String> ids = new ArrayList<>(Arrays.asList(current.trackIds == null ? new String[0] : current.trackIds));
		// List.remove(Object) removes the first match only and reports whether anything changed,
		// so nothing is saved when the track was not in the playlist.
		if (ids.remove(trackId)) {
			CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, current.name, ids.toArray(String[]::new)));
			save();
		}
	}

	public static void moveTrackInMusicPlaylist(String playlistId, String trackId, int targetIndex) {
		load();
		int index = customMusicPlaylistIndex(playlistId);
		if (index < 0 || trackId == null || trackId.isBlank()) {
			return;
		}
		MusicPlaylistData current = CUSTOM_MUSIC_PLAYLISTS.get(index);
		List<String> ids = new ArrayList<>(Arrays.asList(current.trackIds == null ? new String[0] : current.trackIds));
		// A track not in the playlist aborts the move without saving.
		if (!ids.remove(trackId)) {
			return;
		}
		// The target is clamped against the list after the removal. For [a,b,c], moving a to 5
		// gives [b,c] then index 2, so [b,c,a]; moving c to -3 gives index 0, so [c,a,b].
		int safeTarget = Math.max(0, Math.min(targetIndex, ids.size()));
		ids.add(safeTarget, trackId);
		CUSTOM_MUSIC_PLAYLISTS.set(index, new MusicPlaylistData(current.id, current.name, ids.toArray(String[]::new)));
		save();
	}

	public static float treeMusicVolume() {
		load();
		// Clamped again on read into 0..1, although the setter and apply() already keep it in that
		// range.
		return Math.max(0.0F, Math.min(1.0F, treeMusicVolume));
	}

	public static void setTreeMusicVolume(float volume) {
		load();
		treeMusicVolume = Math.max(0.0F, Math.min(1.0F, volume));
		save();
	}

	public static boolean treeMusicNowPlayingPopup() {
		load();
		return treeMusicNowPlayingPopup;
	}

	public static void toggleTreeMusicNowPlayingPopup() {
		load();
		treeMusicNowPlayingPopup = !treeMusicNowPlayingPopup;
		save();
	}

	public static boolean treeMusicNametag() {
		load();
		return treeMusicNametag;
	}

	public static void toggleTreeMusicNametag() {
		load();
		treeMusicNametag = !treeMusicNametag;
		save();
	}

	public static boolean treeMusicShowArtist() {
		load();
		return treeMusicShowArtist;
	}

	public static void toggleTreeMusicShowArtist() {
		load();
		treeMusicShowArtist = !treeMusicShowArtist;
		save();
	}

	public static boolean treeMusicHearOthers() {
		load();
		return treeMusicHearOthers;
	}

	public static void toggleTreeMusicHearOthers() {
		load();
		treeMusicHearOthers = !treeMusicHearOthers;
		save();
	}

	public static Set<String> friends() {
		load();
		// Returns a copy, so callers can change the returned set without touching the stored
		// friends.
		return new HashSet<>(FRIENDS);
	}

	public static String friendsCsv() {
		load();
		// Entries come out in HashSet iteration order, so the order of names in the string is not
		// stable.
		return String.join(",", FRIENDS);
	}

	public static void addFriend(String name) {
		load();
		String normalized = normalize(name);
		if (!normalized.isEmpty()) {
			FRIENDS.add(normalized);
			// putIfAbsent keeps any timestamp that already exists; a newly added friend starts as
			// seen now.
			LAST_SEEN.putIfAbsent(normalized, System.currentTimeMillis());
			save();
		}
	}

	/**
	 * Removes the name from every friend-keyed collection; save() runs even when the name was not
	 * a friend.
	 */
	public static void removeFriend(String name) {
		load();
		String normalized = normalize(name);
		FRIENDS.remove(normalized);
		FAVORITE_FRIENDS.remove(normalized);
		FRIEND_NICKNAMES.remove(normalized);
		LAST_SEEN.remove(normalized);
		SHARED_LOCATIONS.remove(normalized);
		save();
	}

	public static boolean friendsOnlyEmotes() {
		load();
		return friendsOnlyEmotes;
	}

	public static void toggleEmoteVisibility() {
		load();
		friendsOnlyEmotes = !friendsOnlyEmotes;
		save();
	}

	public static EmoteType afkEmote() {
		load();
		// The stored id stays as is; the getter only returns it when it resolves, is infinite and
		// is not a cosmetic, otherwise null.
		EmoteType emote = EmoteType.byId(afkEmote);
		return emote != null && emote.infinite() && !ClientEmoteState.isCosmetic(emote) ? emote : null;
	}

	public static boolean isAfkEmote(EmoteType emote) {
		load();
		// Compares against the raw stored id, so this can be true for an emote that afkEmote()
		// refuses to return.
		return emote != null && emote.id().equals(afkEmote);
	}

	public static void setAfkEmote(EmoteType emote) {
		load();
		afkEmote = emote == null ? "" : emote.id();
		save();
	}

	public static EmoteType arrowTrailParticle() {
		load();
		EmoteType emote = EmoteType.byId(arrowTrailParticle);
		// Only particle cosmetics qualify; any other stored id reads as null without being
		// cleared.
		return emote != null && ClientEmoteState.isParticleCosmetic(emote) ? emote : null;
	}

	public static boolean isArrowTrailParticle(EmoteType emote) {
		load();
		return emote != null && emote.id().equals(arrowTrailParticle);
	}

	public static void setArrowTrailParticle(EmoteType emote) {
		load();
		arrowTrailParticle = emote == null ? "" : emote.id();
		save();
	}

	public static void setSharedLocation(String name, String location) {
		load();
		String normalized = normalize(name);
		if (!normalized.isEmpty()) {
			// The location string is stored unchecked and without a FRIENDS check; only a blank
			// name is refused.
			SHARED_LOCATIONS.put(normalized, location);
			save();
		}
	}

	public static String sharedLocation(String name) {
		load();
		return SHARED_LOCATIONS.getOrDefault(normalize(name), "");
	}

	/**
	 * Throttles writes: a friend's timestamp updates only when more than 60,000 ms have passed.
	 * Seen at t, a call at t+30 s changes nothing; a call at t+61 s stores the new time and saves.
	 * Names not in FRIENDS are ignored, and a missing entry reads as 0, so the first call always
	 * writes.
	 */
	public static void markSeen(String name) {
		load();
		String normalized = normalize(name);
		if (FRIENDS.contains(normalized)) {
			long now = System.currentTimeMillis();
			long previous = LAST_SEEN.getOrDefault(normalized, 0L);
			if (now - previous > 60_000L) {
				LAST_SEEN.put(normalized, now);
				save();
			}
		}
	}

	public static long lastSeen(String name) {
		load();
		return LAST_SEEN.getOrDefault(normalize(name), 0L);
	}

	/**
	 * Unlike addFriend and removeFriend, this only changes FRIENDS and leaves LAST_SEEN,
	 * nicknames, favorites and shared locations untouched.
	 */
	public static void toggleFriend(String name) {
		load();
		String normalized = normalize(name);
		if (normalized.isEmpty()) {
			return;
		}
		if (!FRIENDS.remove(normalized)) {
			FRIENDS.add(normalized);
		}
		save();
	}

	/**
	 * Routes by id: built-in resource pack ids use the global set and skip the per-player load;
	 * the default-enabled ids count as on unless listed as disabled; every other id is on only
	 * when present in UI_WIDGETS.
	 */
	public static boolean isUiWidgetEnabled(String id) {
		if (isBuiltinResourcePackId(id)) {
			return isBuiltinResourcePackEnabled(id);
		}
		load();
		if (isDefaultEnabledWidgetId(id)) {
			return !DISABLED_DEFAULT_WIDGETS.contains(id);
		}
		return UI_WIDGETS.contains(id);
	}

	public static String customDeathMessageTemplate(String id) {
		load();
		return CUSTOM_DEATH_MESSAGES.getOrDefault(id, "");
	}

	public static void setCustomDeathMessageTemplate(String id, String template) {
		load();
		// A null or blank id is refused; the template is trimmed, cut to 160 characters, and an
		// empty template deletes the entry.
		if (id == null || id.isBlank()) return;
		String clean = template == null ? "" : template.trim();
		if (clean.isEmpty()) {
			CUSTOM_DEATH_MESSAGES.remove(id);
		} else {
			CUSTOM_DEATH_MESSAGES.put(id, clean.length() > 160 ? clean.substring(0, 160) : clean);
		}
		save();
	}

	public static void resetCustomDeathMessageTemplate(String id) {
		load();
		// Saves only when an entry was actually removed.
		if (CUSTOM_DEATH_MESSAGES.remove(id) != null) save();
	}

	/**
	 * Uses the same three-way routing as isUiWidgetEnabled so a toggle always flips the collection
	 * that the getter reads.
	 */
	public static void toggleUiWidget(String id) {
		if (isBuiltinResourcePackId(id)) {
			toggleBuiltinResourcePack(id);
			return;
		}
		load();
		if (isDefaultEnabledWidgetId(id)) {
			if (!DISABLED_DEFAULT_WIDGETS.remove(id)) {
				DISABLED_DEFAULT_WIDGETS.add(id);
			}
			save();
			return;
		}
		if (!UI_WIDGETS.remove(id)) {
			UI_WIDGETS.add(id);
		}
		save();
	}

	public static boolean isBuiltinResourcePackEnabled(String id) {
		loadGlobal();
		return BUILTIN_RESOURCE_PACKS.contains(id);
	}

	private static void toggleBuiltinResourcePack(String id) {
		loadGlobal();
		if (!BUILTIN_RESOURCE_PACKS.remove(id)) {
			BUILTIN_RESOURCE_PACKS.add(id);
		}
		saveGlobal();
	}

	public static UiPosition uiWidgetPosition(String id) {
		load();
		try {
			// Missing ids default to LEFT_TOP, and a stored name that is not a UiPosition constant
			// also yields LEFT_TOP through the catch.
			return UiPosition.valueOf(UI_POSITIONS.getOrDefault(id, UiPosition.LEFT_TOP.name()));
		} catch (IllegalArgumentException ignored) {
			return UiPosition.LEFT_TOP;
		}
	}

	public static void cycleUiWidgetPosition(String id) {
		load();
		// Advancing the anchored position also drops any free layout for the id, so hasHudLayout()
		// becomes false and hudX/hudY return their fallback values afterwards.
		UI_POSITIONS.put(id, uiWidgetPosition(id).next().name());
		HUD_LAYOUTS.remove(id);
		save();
	}

	public static boolean hasHudLayout(String id) {
		load();
		return HUD_LAYOUTS.containsKey(id);
	}

	/**
	 * Returns the caller's fallback when no layout is stored; stored coordinates below 0 read as
	 * 0.
	 */
	public static int hudX(String id, int fallback) {
		load();
		HudLayout layout = HUD_LAYOUTS.get(id);
		return layout == null ? fallback : Math.max(0, layout.x());
	}

	public static int hudY(String id, int fallback) {
		load();
		HudLayout layout = HUD_LAYOUTS.get(id);
		return layout == null ? fallback : Math.max(0, layout.y());
	}

	public static float hudScale(String id) {
		load();
		HudLayout layout = HUD_LAYOUTS.get(id);
		// The scale is clamped into 0.6..2.4 on read as well as on write, so a stored 3.0 reads as
		// 2.4 and no layout reads as 1.0.
		return layout == null ? 1.0F : Math.max(0.6F, Math.min(2.4F, layout.scale()));
	}

	public static void setHudLayout(String id, int x, int y, float scale) {
		load();
		// x and y below 0 are stored as 0 and the scale is clamped, so every stored layout is
		// already inside the ranges the getters enforce.
		HUD_LAYOUTS.put(id, new HudLayout(Math.max(0, x), Math.max(0, y), Math.max(0.6F, Math.min(2.4F, scale))));
		save();
	}

	public static void clearHudLayout(String id) {
		load();
		HUD_LAYOUTS.remove(id);
		save();
	}

	public static int hudColor(String id) {
		load();
		// A custom colour wins; otherwise the palette index is wrapped with floorMod, so index 17
		// reads entry 1 and index -1 reads entry 15 of the 16 colours.
		return HUD_CUSTOM_COLORS.getOrDefault(id, HUD_COLOR_VALUES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_VALUES.length)]);
	}

	public static String hudColorName(String id) {
		load();
		// Uses only the palette index, so when a custom colour is set the name shown can differ
		// from the colour hudColor() returns.
		return HUD_COLOR_NAMES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_NAMES.length)];
	}

	public static void cycleHudColor(String id) {
		load();
		// Steps the palette index and wraps from 15 to 0; a custom colour stays in
		// HUD_CUSTOM_COLORS and hudColor() keeps preferring it.
		HUD_COLORS.put(id, Math.floorMod(HUD_COLORS.getOrDefault(id, 0) + 1, HUD_COLOR_VALUES.length));
		save();
	}

	public static void setHudColor(String id, int color) {
		load();
		// The alpha byte is forced to 0xFF, so 0x3366CC is stored as 0xFF3366CC.
		HUD_CUSTOM_COLORS.put(id, 0xFF000000 | color);
		save();
	}

	public static boolean hudRainbow(String id) {
		load();
		return HUD_RAINBOW.getOrDefault(id, false);
	}

	public static void toggleHudRainbow(String id) {
		load();
		HUD_RAINBOW.put(id, !HUD_RAINBOW.getOrDefault(id, false));
		save();
	}

	public static float hudRainbowSpeed(String id) {
		load();
		// Missing entries read as 1.0; stored values are clamped into 0.1..5.0.
		return Math.max(0.1F, Math.min(5.0F, HUD_RAINBOW_SPEED.getOrDefault(id, 1.0F)));
	}

	public static void setHudRainbowSpeed(String id, float speed) {
		load();
		HUD_RAINBOW_SPEED.put(id, Math.max(0.1F, Math.min(5.0F, speed)));
		save();
	}

	/**
	 * Without rainbow this is the plain HUD colour. With rainbow the hue is seconds times 0.16
	 * times speed, modulo 1, so at speed 1 one hue cycle takes 6.25 s; at 10 s the hue is 0.6.
	 * Saturation 0.82 and brightness 1.0 are fixed, and the alpha byte is forced to 0xFF.
	 */
	public static int hudTextColor(String id) {
		if (!hudRainbow(id)) {
			return hudColor(id);
		}
		// System.nanoTime() has an arbitrary origin, so only the rate of change is defined, not
		// which hue appears at a given moment.
		double seconds = System.nanoTime() / 1_000_000_000.0D;
		float hue = (float) ((seconds * 0.16D * hudRainbowSpeed(id)) % 1.0D);
		return 0xFF000000 | (Color.HSBtoRGB(hue, 0.82F, 1.0F) & 0x00FFFFFF);
	}

	public static boolean hudTransparent(String id) {
		load();
		return !OPAQUE_HUDS.contains(id);
	}

	public static void toggleHudTransparent(String id) {
		load();
		if (!OPAQUE_HUDS.remove(id)) {
			OPAQUE_HUDS.add(id);
		}
		save();
	}

	public static int keystrokesX() {
		load();
		return keystrokesX;
	}

	public static int keystrokesY() {
		load();
		return keystrokesY;
	}

	/**
	 * Clamped into 0.6..2.4 on read, the same range used for HUD layouts.
	 */
	public static float keystrokesScale() {
		load();
		return Math.max(0.6F, Math.min(2.4F, keystrokesScale));
	}

	public static void setKeystrokesLayout(int x, int y, float scale) {
		load();
		keystrokesX = Math.max(0, x);
		keystrokesY = Math.max(0, y);
		keystrokesScale = Math.max(0.6F, Math.min(2.4F, scale));
		save();
	}

	public static int timerDurationSeconds() {
		load();
		// A stored value of 0 or below reads as 300 seconds.
		return timerDurationSeconds <= 0 ? 300 : timerDurationSeconds;
	}

	public static void cycleTimerDuration() {
		load();
		// Cycle is 60, 180, 300, 600, 900 and back to 60 seconds; a value set through
		// setTimerDurationSeconds that is not in the list, such as 120, jumps to 60.
		timerDurationSeconds = switch (timerDurationSeconds()) {
			case 60 -> 180;
			case 180 -> 300;
			case 300 -> 600;
			case 600 -> 900;
			default -> 60;
		};
		save();
	}

	public static void setTimerDurationSeconds(int seconds) {
		load();
		// Accepts any duration from 1 to 86399 seconds, not just the values used by the cycle.
		timerDurationSeconds = Math.max(1, Math.min(86399, seconds));
		save();
	}

	public static long timerEndMillis() {
		load();
		return timerEndMillis;
	}

	public static void startTimer() {
		load();
		// Multiplying by 1000L makes the product a long before adding it to the current time in
		// milliseconds.
		timerEndMillis = System.currentTimeMillis() + timerDurationSeconds() * 1000L;
		// Starting the timer also switches its widget on in UI_WIDGETS, and stopTimer() switches
		// it off again, so the widget follows the timer state.
		UI_WIDGETS.add(UiWidget.TIMER.id());
		save();
	}

	public static void stopTimer() {
		load();
		// timerEndMillis of 0 marks no running timer, which is also the value clear() and apply()
		// fall back to.
		timerEndMillis = 0L;
		UI_WIDGETS.remove(UiWidget.TIMER.id());
		save();
	}

	public static List<Waypoint> waypoints() {
		load();
		String scope = waypointScope();
		// Only waypoints of the current world scope are returned, plus those with a null or empty
		// scope, which show in every world.
		return Collections.unmodifiableList(WAYPOINTS.stream()
			.filter(waypoint -> scope.equals(waypoint.scope()) || waypoint.scope() == null || waypoint.scope().isEmpty())
			.toList());
	}

	public static void addWaypoint(String name, int color, String dimension, int x, int y, int z, boolean death) {
		load();
		// A null or blank name becomes "Waypoint"; a null dimension is stored as an empty string
		// and the scope is taken from the current world.
		String cleanName = name == null || name.trim().isEmpty() ? "Waypoint" : name.trim();
		WAYPOINTS.add(new Waypoint(cleanName, color, dimension == null ? "" : dimension, x, y, z, death, waypointScope()));
		save();
	}

	public static void removeWaypoint(Waypoint waypoint) {
		load();
		// Records compare by all components, so the first stored waypoint equal to the argument in
		// every field is removed, and nothing is saved when none matches.
		if (WAYPOINTS.remove(waypoint)) {
			save();
		}
	}

	/**
	 * Removes death waypoints in the given dimension within 10 blocks of the point, in every
	 * scope. Squared distance is compared with 100; a waypoint at (0,64,0) has centre
	 * (0.5,64.5,0.5), and a point at (6.5,64.5,8.5) gives 36 + 64 = 100, so it is removed.
	 */
	public static void removeNearbyDeathWaypoints(String dimension, double x, double y, double z) {
		load();
		boolean changed = WAYPOINTS.removeIf(waypoint -> waypoint.death()
			&& waypoint.dimension().equals(dimension)
			&& distanceSqr(waypoint, x, y, z) <= 100.0D);
		if (changed) {
			save();
		}
	}

	public static MenuTheme menuTheme() {
		load();
		try {
			// valueOf throws for an unknown name, which is caught and turned into DARK;
			// cycleMenuTheme() then advances from that fallback.
			return MenuTheme.valueOf(menuTheme);
		} catch (IllegalArgumentException ignored) {
			return MenuTheme.DARK;
		}
	}

	public static void cycleMenuTheme() {
		load();
		menuTheme = menuTheme().next().name();
		save();
	}

	public static MenuFont menuFont() {
		load();
		try {
			return MenuFont.valueOf(menuFont);
		} catch (IllegalArgumentException ignored) {
			return MenuFont.NORMAL;
		}
	}

	public static void cycleMenuFont() {
		load();
		menuFont = menuFont().next().name();
		save();
	}

	public static Set<EmoteType> enabledCosmetics() {
		load();
		Set<EmoteType> result = new HashSet<>();
		// Stored ids are resolved on each call; unknown ids and ids that are no longer cosmetics
		// are skipped from the result without being removed from the stored set.
		for (String id : ENABLED_COSMETICS) {
			EmoteType emote = EmoteType.byId(id);
			if (emote != null && ClientEmoteState.isCosmetic(emote)) {
				result.add(emote);
			}
		}
		return result;
	}

	public static void setCosmeticEnabled(EmoteType emote, boolean enabled) {
		// A null or non-cosmetic emote returns before load() and leaves the file untouched.
		if (emote == null || !ClientEmoteState.isCosmetic(emote)) {
			return;
		}
		load();
		if (enabled) {
			// Cosmetics in some groups exclude each other: enabling a nametag style removes all
			// nametag styles, including this one, before it is added back below.
			if (ClientEmoteState.isNametagStyleCosmetic(emote)) {
				ENABLED_COSMETICS.removeIf(id -> {
					EmoteType current = EmoteType.byId(id);
					return current != null && ClientEmoteState.isNametagStyleCosmetic(current);
				});
			}
			// Enabling a wing, duck pet or aura cosmetic removes the other enabled cosmetics of
			// the same group, so at most one of each group stays on.
			if (ClientEmoteState.isWingCosmetic(emote)) {
				ENABLED_COSMETICS.removeIf(id -> {
					EmoteType current = EmoteType.byId(id);
					return current != null && current != emote && ClientEmoteState.isWingCosmetic(current);
				});
			}
			if (ClientEmoteState.isDuckPetCosmetic(emote)) {
				ENABLED_COSMETICS.removeIf(id -> {
					EmoteType current = EmoteType.byId(id);
					return current != null && current != emote && ClientEmoteState.isDuckPetCosmetic(current);
				});
			}
			if (ClientEmoteState.isAuraCosmetic(emote)) {
				ENABLED_COSMETICS.removeIf(id -> {
					EmoteType current = EmoteType.byId(id);
					return current != null && current != emote && ClientEmoteState.isAuraCosmetic(current);
				});
			}
			ENABLED_COSMETICS.add(emote.id());
		} else {
			ENABLED_COSMETICS.remove(emote.id());
		}
		save();
	}

	public static boolean visualsEnabled() {
		load();
		return visualsEnabled;
	}

	public static void toggleVisualsEnabled() {
		load();
		visualsEnabled = !visualsEnabled;
		save();
	}

	public static VisualQuality visualQuality() {
		load();
		try {
			return VisualQuality.valueOf(visualQuality);
		} catch (IllegalArgumentException ignored) {
			return VisualQuality.MEDIUM;
		}
	}

	public static void cycleVisualQuality() {
		load();
		visualQuality = visualQuality().next().name();
		save();
	}

	/**
	 * Requires both the master visuals switch and the per-effect flag; isVisualEffectSelected()
	 * below ignores the master switch so menus can show the choice while visuals are off.
	 */
	public static boolean isVisualEffectEnabled(VisualEffect effect) {
		load();
		return visualsEnabled && VISUAL_EFFECTS.getOrDefault(effect.id(), false);
	}

	public static boolean isVisualEffectSelected(VisualEffect effect) {
		load();
		return VISUAL_EFFECTS.getOrDefault(effect.id(), false);
	}

	public static void toggleVisualEffect(VisualEffect effect) {
		load();
		// Missing effects count as off, so the first toggle turns an effect on.
		VISUAL_EFFECTS.put(effect.id(), !VISUAL_EFFECTS.getOrDefault(effect.id(), false));
		save();
	}

	public static float particleScale() {
		load();
		// Clamped into 0.5..3.0 on read and on write; apply() only replaces values of 0 or below
		// with 1.0 and leaves the remaining range check to this getter.
		return Math.max(0.5F, Math.min(3.0F, particleScale));
	}

	public static void setParticleScale(float scale) {
		load();
		particleScale = Math.max(0.5F, Math.min(3.0F, scale));
		save();
	}

	public static float arrowTrailScale() {
		load();
		return Math.max(0.5F, Math.min(3.0F, arrowTrailScale));
	}

	public static void setArrowTrailScale(float scale) {
		load();
		arrowTrailScale = Math.max(0.5F, Math.min(3.0F, scale));
		save();
	}

	public static float armorVisibility(EquipmentSlot slot) {
		load();
		// Only the four armor slots are stored; any other slot reads as fully visible.
		return switch (slot) {
			case HEAD -> clampPercent(armorVisibilityHead);
			case CHEST -> clampPercent(armorVisibilityChest);
			case LEGS -> clampPercent(armorVisibilityLegs);
			case FEET -> clampPercent(armorVisibilityFeet);
			default -> 1.0F;
		};
	}

	public static void setArmorVisibility(EquipmentSlot slot, float visibility) {
		load();
		float clamped = clampPercent(visibility);
		switch (slot) {
			case HEAD -> armorVisibilityHead = clamped;
			case CHEST -> armorVisibilityChest = clamped;
			case LEGS -> armorVisibilityLegs = clamped;
			case FEET -> armorVisibilityFeet = clamped;
			// Other slots are ignored, but the file is still rewritten.
			default -> {
			}
		}
		save();
	}

	public static boolean armorHudSlots() {
		load();
		return armorHudSlots;
	}

	public static void toggleArmorHudSlots() {
		load();
		armorHudSlots = !armorHudSlots;
		save();
	}

	public static boolean armorHudVertical() {
		load();
		return armorHudVertical;
	}

	public static void toggleArmorHudVertical() {
		load();
		armorHudVertical = !armorHudVertical;
		save();
	}

	public static boolean treeCrosshairEnabled() {
		load();
		return treeCrosshairEnabled;
	}

	public static void toggleTreeCrosshairEnabled() {
		load();
		treeCrosshairEnabled = !treeCrosshairEnabled;
		save();
	}

	public static String treeCrosshairPreset() {
		load();
		return validCrosshairPreset(treeCrosshairPreset);
	}

	public static void cycleTreeCrosshairPreset() {
		load();
		// Finds the position of the current preset and advances it with wrap-around, so X_SHAPE
		// goes to CLASSIC; an invalid stored preset counts as CLASSIC and moves to DOT.
		String[] presets = treeCrosshairPresets();
		int index = 0;
		for (int i = 0; i < presets.length; i++) {
			if (presets[i].equals(validCrosshairPreset(treeCrosshairPreset))) {
				index = i;
				break;
			}
		}
		treeCrosshairPreset = presets[(index + 1) % presets.length];
		save();
	}

	public static String[] treeCrosshairPresets() {
		// Returns a new array each call, so callers cannot change the preset list used by
		// validCrosshairPreset.
		return new String[]{"CLASSIC", "DOT", "CIRCLE", "CIRCLE_DOT", "T_SHAPE", "X_SHAPE"};
	}

	public static int treeCrosshairColor() {
		load();
		// A stored 0 reads as the default colour instead of fully transparent black.
		return treeCrosshairColor == 0 ? -10106881 : treeCrosshairColor;
	}

	public static void setTreeCrosshairColor(int color) {
		load();
		treeCrosshairColor = 0xFF000000 | color;
		save();
	}

	public static boolean treeCrosshairRainbow() {
		load();
		return treeCrosshairRainbow;
	}

	public static void toggleTreeCrosshairRainbow() {
		load();
		treeCrosshairRainbow = !treeCrosshairRainbow;
		// Rainbow and inverted are kept mutually exclusive: switching one on switches the other
		// off, and apply() applies the same rule to loaded data.
		if (treeCrosshairRainbow) {
			treeCrosshairInverted = false;
		}
		save();
	}

	public static boolean treeCrosshairInverted() {
		load();
		return treeCrosshairInverted;
	}

	public static void toggleTreeCrosshairInverted() {
		load();
		treeCrosshairInverted = !treeCrosshairInverted;
		if (treeCrosshairInverted) {
			treeCrosshairRainbow = false;
		}
		save();
	}

	public static boolean treeCrosshairOutline() {
		load();
		return treeCrosshairOutline;
	}

	public static void toggleTreeCrosshairOutline() {
		load();
		treeCrosshairOutline = !treeCrosshairOutline;
		save();
	}

	public static int treeCrosshairOutlineColor() {
		load();
		return treeCrosshairOutlineColor == 0 ? 0xFF000000 : treeCrosshairOutlineColor;
	}

	public static void setTreeCrosshairOutlineColor(int color) {
		load();
		treeCrosshairOutlineColor = 0xFF000000 | color;
		save();
	}

	public static int treeCrosshairWidth() {
		load();
		return Math.max(2, Math.min(24, treeCrosshairWidth));
	}

	public static void adjustTreeCrosshairWidth(int delta) {
		load();
		// Step changes are clamped into 2..24, the same range the getter enforces.
		treeCrosshairWidth = Math.max(2, Math.min(24, treeCrosshairWidth + delta));
		save();
	}

	/**
	 * Sets width and height together, clamped into 1..30; the getters still clamp each to 2..24,
	 * so a stored 30 reads as 24 and a stored 1 reads as 2.
	 */
	public static void setTreeCrosshairLength(int value) {
		load();
		int clamped = Math.max(1, Math.min(30, value));
		treeCrosshairWidth = clamped;
		treeCrosshairHeight = clamped;
		save();
	}

	public static int treeCrosshairHeight() {
		load();
		return Math.max(2, Math.min(24, treeCrosshairHeight));
	}

	public static void adjustTreeCrosshairHeight(int delta) {
		load();
		treeCrosshairHeight = Math.max(2, Math.min(24, treeCrosshairHeight + delta));
		save();
	}

	public static int treeCrosshairThickness() {
		load();
		return Math.max(1, Math.min(8, treeCrosshairThickness));
	}

	public static void adjustTreeCrosshairThickness(int delta) {
		load();
		treeCrosshairThickness = Math.max(1, Math.min(8, treeCrosshairThickness + delta));
		save();
	}

	public static void setTreeCrosshairThickness(int value) {
		load();
		// Accepts 1..10 while the getter and the adjust method use 1..8, so a stored 10 reads as
		// 8.
		treeCrosshairThickness = Math.max(1, Math.min(10, value));
		save();
	}

	public static int treeCrosshairGap() {
		load();
		return Math.max(0, Math.min(30, treeCrosshairGap));
	}

	public static void adjustTreeCrosshairGap(int delta) {
		load();
		treeCrosshairGap = Math.max(0, Math.min(30, treeCrosshairGap + delta));
		save();
	}

	public static void setTreeCrosshairGap(int value) {
		load();
		treeCrosshairGap = Math.max(0, Math.min(30, value));
		save();
	}

	public static boolean treeCrosshairCenterDot() {
		load();
		return treeCrosshairCenterDot;
	}

	public static void toggleTreeCrosshairCenterDot() {
		load();
		treeCrosshairCenterDot = !treeCrosshairCenterDot;
		save();
	}

	public static int treeCrosshairCenterDotSize() {
		load();
		return Math.max(1, Math.min(15, treeCrosshairCenterDotSize));
	}

	public static void setTreeCrosshairCenterDotSize(int value) {
		load();
		treeCrosshairCenterDotSize = Math.max(1, Math.min(15, value));
		save();
	}

	public static float treeCrosshairRainbowSpeed() {
		load();
		// A stored value of 0 or below is treated as 1.0 before clamping into 0.1..5.0.
		return clamp(treeCrosshairRainbowSpeed <= 0.0F ? 1.0F : treeCrosshairRainbowSpeed, 0.1F, 5.0F);
	}

	public static void setTreeCrosshairRainbowSpeed(float value) {
		load();
		treeCrosshairRainbowSpeed = clamp(value, 0.1F, 5.0F);
		save();
	}

	public static int treeCrosshairOutlineThickness() {
		load();
		return Math.max(1, Math.min(5, treeCrosshairOutlineThickness));
	}

	public static void adjustTreeCrosshairOutlineThickness(int delta) {
		load();
		treeCrosshairOutlineThickness = Math.max(1, Math.min(5, treeCrosshairOutlineThickness + delta));
		save();
	}

	public static void setTreeCrosshairOutlineThickness(int value) {
		load();
		treeCrosshairOutlineThickness = Math.max(1, Math.min(5, value));
		save();
	}

	public static float treeCrosshairOpacity() {
		load();
		// Opacity is kept in 0..1 on read and write; step changes through
		// adjustTreeCrosshairOpacity stop at the ends.
		return clamp(treeCrosshairOpacity, 0.0F, 1.0F);
	}

	public static void adjustTreeCrosshairOpacity(float delta) {
		load();
		treeCrosshairOpacity = clamp(treeCrosshairOpacity + delta, 0.0F, 1.0F);
		save();
	}

	public static void setTreeCrosshairOpacity(float value) {
		load();
		treeCrosshairOpacity = clamp(value, 0.0F, 1.0F);
		save();
	}

	public static float treeCrosshairScale() {
		load();
		return clamp(treeCrosshairScale, 0.5F, 3.0F);
	}

	public static void adjustTreeCrosshairScale(float delta) {
		load();
		treeCrosshairScale = clamp(treeCrosshairScale + delta, 0.5F, 3.0F);
		save();
	}

	public static boolean treeCrosshairEntityTargetColor() {
		load();
		return treeCrosshairEntityTargetColor;
	}

	public static void toggleTreeCrosshairEntityTargetColor() {
		load();
		treeCrosshairEntityTargetColor = !treeCrosshairEntityTargetColor;
		save();
	}

	public static int treeCrosshairEntityTargetColorValue() {
		load();
		return treeCrosshairEntityTargetColorValue == 0 ? 0xFFFF0000 : treeCrosshairEntityTargetColorValue;
	}

	public static void setTreeCrosshairEntityTargetColorValue(int color) {
		load();
		treeCrosshairEntityTargetColorValue = 0xFF000000 | color;
		save();
	}

	/**
	 * Restores the same crosshair values that clear() uses, but leaves treeCrosshairEnabled as it
	 * is.
	 */
	public static void resetTreeCrosshair() {
		load();
		treeCrosshairPreset = "CLASSIC";
		treeCrosshairColor = 0xFFFFFFFF;
		treeCrosshairRainbow = false;
		treeCrosshairInverted = false;
		treeCrosshairOutline = false;
		treeCrosshairOutlineColor = 0xFF000000;
		treeCrosshairWidth = 10;
		treeCrosshairHeight = 10;
		treeCrosshairThickness = 2;
		treeCrosshairGap = 3;
		treeCrosshairCenterDot = false;
		treeCrosshairCenterDotSize = 3;
		treeCrosshairRainbowSpeed = 1.0F;
		treeCrosshairOutlineThickness = 1;
		treeCrosshairOpacity = 1.0F;
		treeCrosshairScale = 1.0F;
		treeCrosshairEntityTargetColor = false;
		treeCrosshairEntityTargetColorValue = 0xFFFF0000;
		save();
	}

	/**
	 * Matching is exact and case-sensitive; null or any unknown string yields "CLASSIC".
	 */
	private static String validCrosshairPreset(String preset) {
		if (preset != null) {
			for (String value : treeCrosshairPresets()) {
				if (value.equals(preset)) {
					return value;
				}
			}
		}
		return "CLASSIC";
	}

	/**
	 * Clamps into 0..1 and snaps values within 0.005 of either end, so 0.996 becomes 1.0, 0.004
	 * becomes 0.0 and 0.5 stays 0.5.
	 */
	private static float clampPercent(float value) {
		float clamped = Math.max(0.0F, Math.min(1.0F, value));
		if (clamped >= 0.995F) {
			return 1.0F;
		}
		if (clamped <= 0.005F) {
			return 0.0F;
		}
		return clamped;
	}

	public static LocatorBarMode locatorBarMode() {
		load();
		try {
			// Unknown stored names fall back to BOTH through the caught IllegalArgumentException.
			return LocatorBarMode.valueOf(locatorBarMode);
		} catch (IllegalArgumentException ignored) {
			return LocatorBarMode.BOTH;
		}
	}

	public static void cycleLocatorBarMode() {
		load();
		locatorBarMode = locatorBarMode().next().name();
		save();
	}

	public static float glintSpeed() {
		load();
		// Clamped into 0.25..4.0 on read and on write.
		return Math.max(0.25F, Math.min(4.0F, glintSpeed));
	}

	public static void setGlintSpeed(float speed) {
		load();
		glintSpeed = Math.max(0.25F, Math.min(4.0F, speed));
		save();
	}

	public static int glintColor() {
		load();
		return glintColor;
	}

	public static void setGlintColor(int color) {
		load();
		// Unlike the other colour setters, the value is stored without forcing the alpha byte.
		glintColor = color;
		save();
	}

	public static int blockOutlineColor() {
		load();
		return blockOutlineColor;
	}

	public static void setBlockOutlineColor(int color) {
		load();
		blockOutlineColor = 0xFF000000 | color;
		save();
	}

	public static boolean blockOutlineRainbow() {
		load();
		return blockOutlineRainbow;
	}

	public static void toggleBlockOutlineRainbow() {
		load();
		blockOutlineRainbow = !blockOutlineRainbow;
		save();
	}

	public static float blockOutlineWidth() {
		load();
		// Returned without clamping; the setter and apply() keep it within 1..8.
		return blockOutlineWidth;
	}

	public static void setBlockOutlineWidth(float width) {
		load();
		blockOutlineWidth = Math.max(1.0F, Math.min(8.0F, width));
		save();
	}

	public static void resetBlockOutline() {
		load();
		// Reset values match the defaults used by clear(); rainbow returns to on.
		blockOutlineColor = 0xFF55FFFF;
		blockOutlineRainbow = true;
		blockOutlineWidth = 2.0F;
		save();
	}

	public static int xpBarColor() {
		load();
		return xpBarColor;
	}

	public static void setXpBarColor(int color) {
		load();
		xpBarColor = 0xFF000000 | color;
		save();
	}

	public static boolean xpBarRainbow() {
		load();
		return xpBarRainbow;
	}

	public static void toggleXpBarRainbow() {
		load();
		xpBarRainbow = !xpBarRainbow;
		save();
	}

	public static void resetXpBar() {
		load();
		xpBarColor = 0xFF55FF55;
		xpBarRainbow = false;
		save();
	}

	public static TntOptimizerMode tntOptimizerMode() {
		load();
		try {
			return TntOptimizerMode.valueOf(tntOptimizerMode);
		} catch (IllegalArgumentException ignored) {
			return TntOptimizerMode.OFF;
		}
	}

	public static void cycleTntOptimizerMode() {
		// Goes through setTntOptimizerMode so the widget flag stays in step with the mode; with
		// two modes this switches between OFF and BALANCED.
		setTntOptimizerMode(tntOptimizerMode().next());
	}

	public static void setTntOptimizerMode(TntOptimizerMode mode) {
		load();
		// A null mode counts as OFF; turning the mode on adds the optimizer widget to UI_WIDGETS
		// and OFF removes it.
		TntOptimizerMode safeMode = mode == null ? TntOptimizerMode.OFF : mode;
		tntOptimizerMode = safeMode.name();
		if (safeMode == TntOptimizerMode.OFF) {
			UI_WIDGETS.remove(UiWidget.TNT_OPTIMIZER.id());
		} else {
			UI_WIDGETS.add(UiWidget.TNT_OPTIMIZER.id());
		}
		save();
	}

	public static boolean tntOptimizerDebug() {
		load();
		return tntOptimizerDebug;
	}

	public static void toggleTntOptimizerDebug() {
		load();
		tntOptimizerDebug = !tntOptimizerDebug;
		save();
	}

	public static float colorSaturationHue() {
		load();
		// Hue ranges over -1..1, saturation and contrast over 0..2, and brightness over 0.02..2,
		// both when reading and when writing.
		return clamp(colorSaturationHue, -1.0F, 1.0F);
	}

	public static void setColorSaturationHue(float value) {
		load();
		colorSaturationHue = clamp(value, -1.0F, 1.0F);
		save();
	}

	public static float colorSaturationSaturation() {
		load();
		return clamp(colorSaturationSaturation, 0.0F, 2.0F);
	}

	public static void setColorSaturationSaturation(float value) {
		load();
		colorSaturationSaturation = clamp(value, 0.0F, 2.0F);
		save();
	}

	public static float colorSaturationBrightness() {
		load();
		return clamp(colorSaturationBrightness, 0.02F, 2.0F);
	}

	public static void setColorSaturationBrightness(float value) {
		load();
		colorSaturationBrightness = clamp(value, 0.02F, 2.0F);
		save();
	}

	public static float colorSaturationContrast() {
		load();
		return clamp(colorSaturationContrast, 0.0F, 2.0F);
	}

	public static void setColorSaturationContrast(float value) {
		load();
		colorSaturationContrast = clamp(value, 0.0F, 2.0F);
		save();
	}

	public static void resetColorSaturation() {
		load();
		colorSaturationHue = 0.0F;
		colorSaturationSaturation = 1.0F;
		colorSaturationBrightness = 1.0F;
		colorSaturationContrast = 1.0F;
		save();
	}

	public static int hitColor() {
		load();
		return hitColor;
	}

	public static void setHitColor(int color) {
		load();
		hitColor = 0xFF000000 | color;
		save();
	}

	public static boolean hitColorArmor() {
		load();
		return hitColorArmor;
	}

	public static void toggleHitColorArmor() {
		load();
		hitColorArmor = !hitColorArmor;
		save();
	}

	public static FogSetting betterFogSetting(String biomeId) {
		load();
		// Biomes without an entry read as FogSetting.DEFAULT, which is never written into the map
		// by this getter.
		return BETTER_FOG_SETTINGS.getOrDefault(biomeId, FogSetting.DEFAULT);
	}

	public static void setBetterFogColor(String biomeId, int color) {
		load();
		// Each setter keeps the other half of the setting, so changing the colour keeps the
		// density and vice versa; the colour gets full alpha and the density is clamped into 0..2.
		FogSetting previous = betterFogSetting(biomeId);
		BETTER_FOG_SETTINGS.put(biomeId, new FogSetting(0xFF000000 | color, previous.density()));
		save();
	}

	public static void setBetterFogDensity(String biomeId, float density) {
		load();
		FogSetting previous = betterFogSetting(biomeId);
		BETTER_FOG_SETTINGS.put(biomeId, new FogSetting(previous.color(), clamp(density, 0.0F, 2.0F)));
		save();
	}

	public static void resetBetterFog(String biomeId) {
		load();
		BETTER_FOG_SETTINGS.remove(biomeId);
		save();
	}

	public static String nametagIcon() {
		load();
		return nametagIcon;
	}

	public static void setNametagIcon(String icon) {
		load();
		// Only icons that NametagCustomization.icon recognises are stored; anything else,
		// including null, becomes "none".
		nametagIcon = NametagCustomization.icon(icon) == null ? "none" : icon;
		save();
	}

	public static String nametagIconPosition() {
		load();
		return nametagIconPosition;
	}

	public static void setNametagIconPosition(String position) {
		load();
		// Only "LEFT" and "RIGHT" are kept as given; every other value, including null, becomes
		// "ABOVE".
		nametagIconPosition = "LEFT".equals(position) || "RIGHT".equals(position) ? position : "ABOVE";
		save();
	}

	public static String nametagFrame() {
		load();
		return nametagFrame;
	}

	public static void setNametagFrame(String frame) {
		load();
		nametagFrame = NametagCustomization.frame(frame) == null ? "none" : frame;
		save();
	}

	public static float nametagScale() {
		load();
		// The nametag scale is clamped into 0.55..1.75 and the icon scale into 0.5..3.0.
		return clamp(nametagScale, 0.55F, 1.75F);
	}

	public static void setNametagScale(float scale) {
		load();
		nametagScale = clamp(scale, 0.55F, 1.75F);
		save();
	}

	public static float nametagIconScale() {
		load();
		return clamp(nametagIconScale, 0.5F, 3.0F);
	}

	public static void setNametagIconScale(float scale) {
		load();
		nametagIconScale = clamp(scale, 0.5F, 3.0F);
		save();
	}

	public static boolean nametagDistanceFade() {
		load();
		return nametagDistanceFade;
	}

	public static boolean petEnabled() {
		load();
		// The stored flag alone is not enough: the pet definition must still resolve and the name
		// must still pass validPetName.
		return petEnabled && TreePetDefinition.byId(petId) != null && validPetName(petName);
	}

	public static String petId() {
		load();
		return petId;
	}

	public static String petName() {
		load();
		return petName;
	}

	public static String petVariant() {
		load();
		return petVariant;
	}

	/**
	 * All four pet fields are set together: an unknown id or an invalid name clears all of them
	 * and disables the pet, while a valid pair stores the definition's id, the trimmed name and
	 * the variant normalised by the definition.
	 */
	public static void setPet(String id, String name, String variant) {
		load();
		TreePetDefinition definition = TreePetDefinition.byId(id);
		String cleanedName = name == null ? "" : name.trim();
		petEnabled = definition != null && validPetName(cleanedName);
		petId = petEnabled ? definition.id() : "";
		petName = petEnabled ? cleanedName : "";
		petVariant = petEnabled ? definition.normalizeVariant(variant) : "";
		save();
	}

	public static void clearPet() {
		load();
		petEnabled = false;
		petId = "";
		petName = "";
		petVariant = "";
		save();
	}

	/**
	 * Length is checked after trimming, so "Bo" is rejected, "Bob" and " Bob " are accepted, and
	 * names over 16 characters are rejected.
	 */
	private static boolean validPetName(String name) {
		return name != null && name.trim().length() >= 3 && name.trim().length() <= 16;
	}

	public static void toggleNametagDistanceFade() {
		load();
		nametagDistanceFade = !nametagDistanceFade;
		save();
	}

	public static String cancelEmoteInput() {
		load();
		return cancelEmoteInput;
	}

	public static void setCancelEmoteInput(String input) {
		load();
		// Only strings starting with "mouse:" or "key:" are accepted; anything else resets the
		// binding to "mouse:1".
		cancelEmoteInput = validInput(input) ? input : "mouse:1";
		save();
	}

	public static String cancelEmoteInputLabel() {
		load();
		// The part after the prefix is passed to the translation as its argument; a value with
		// neither prefix falls back to the mouse label with "0".
		if (cancelEmoteInput.startsWith("mouse:")) {
			return ClientTranslations.get("better_emotes.input.mouse", cancelEmoteInput.substring("mouse:".length()));
		}
		if (cancelEmoteInput.startsWith("key:")) {
			return ClientTranslations.get("better_emotes.input.key", cancelEmoteInput.substring("key:".length()));
		}
		return ClientTranslations.get("better_emotes.input.mouse", "0");
	}

	public static String exportPreferencesJson() {
		load();
		// Saving first makes the file reflect the in-memory state, including defaults for a player
		// who has never saved, before it is read back as text.
		save();
		try {
			return Files.readString(path(), StandardCharsets.UTF_8);
		} catch (IOException ignored) {
			// A read failure yields an empty JSON object rather than null.
			return "{}";
		}
	}

	public static boolean applyPreferencesJson(String json) {
		if (json == null || json.isBlank()) {
			return false;
		}
		try {
			// Parsing happens before clear(), so malformed JSON returns false and leaves the
			// current preferences in place.
			Data data = GSON.fromJson(json, Data.class);
			if (data == null) {
				return false;
			}
			clear();
			apply(data);
			// Marking the state as loaded for the current key stops the next load() from
			// discarding the imported values by rereading the old file.
			loaded = true;
			loadedKey = storageKey();
			// The imported state is written to the per-player file right away, replacing whatever
			// was there.
			save();
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Runs at the start of almost every accessor and is cheap when the storage key is unchanged;
	 * when the player changes, the previous player's values are dropped and the new player's file
	 * is read.
	 */
	private static void load() {
		String key = storageKey();
		if (loaded && loadedKey.equals(key)) {
			return;
		}
		// Clearing first matters because apply() adds into the collections rather than replacing
		// them; without it, favorites or friends of the previous key would carry over.
		clear();
		loaded = true;
		loadedKey = key;
		loadNeedsSave = false;
		Path path = path();
		Path legacyPath = legacyPath();
		Path oldUuidPath = oldUuidPath();
		// Migration order: the UUID-named file is tried first, then the file under the game's
		// config folder, each only while the target file still does not exist.
		if (!Files.isRegularFile(path) && Files.isRegularFile(oldUuidPath)) {
			TreeUserStorage.migrateFile(oldUuidPath, path);
		}
		// The path.equals check keeps a file from being migrated onto itself.
		if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath) && !path.equals(legacyPath)) {
			TreeUserStorage.migrateFile(legacyPath, path);
		}
		// If the target file still does not exist after the migration attempts, the old config
		// file is read directly and then saved to the new location.
		if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath) && !path.equals(legacyPath)) {
			read(legacyPath);
			save();
			return;
		}
		// With no file at all, the defaults set by clear() stay in memory and nothing is written
		// until the first change.
		if (!Files.isRegularFile(path)) {
			return;
		}
		read(path);
		// Writes back corrections made by apply(), such as a conflicting rainbow and inverted
		// crosshair, so the file matches memory.
		if (loadNeedsSave) {
			loadNeedsSave = false;
			save();
		}
	}

	private static void read(Path path) {
		// Any exception, from I/O or from parsing, is swallowed; the fields then keep the defaults
		// set by clear() before this call.
		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			Data data = GSON.fromJson(reader, Data.class);
			if (data != null) {
				apply(data);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Copies a parsed Data into the static fields, validating as it goes; collections are added
	 * into, so callers clear() first.
	 */
	private static void apply(Data data) {
		if (data.favorites != null) {
			FAVORITES.addAll(Arrays.asList(data.favorites));
			// When more than 8 favorites were loaded, only the first 8 in EmoteType declaration
			// order are kept, which also drops ids that EmoteType does not know.
			if (FAVORITES.size() > MAX_FAVORITES) {
				Set<String> keep = Arrays.stream(EmoteType.values())
					.map(EmoteType::id)
					.filter(FAVORITES::contains)
					.limit(MAX_FAVORITES)
					.collect(Collectors.toCollection(HashSet::new));
				FAVORITES.retainAll(keep);
			}
		}
		if (data.friends != null) {
			for (String friend : data.friends) {
				// Names are normalized on load, so files written with mixed-case names still match
				// lookups.
				FRIENDS.add(normalize(friend));
			}
		}
		if (data.favoriteFriends != null) {
			for (String friend : data.favoriteFriends) {
				String normalized = normalize(friend);
				if (!normalized.isEmpty()) {
					FAVORITE_FRIENDS.add(normalized);
				}
			}
		}
		if (data.friendNicknames != null) {
			for (Map.Entry<String, String> entry : data.friendNicknames.entrySet()) {
				String normalized = normalize(entry.getKey());
				String value = entry.getValue() == null ? "" : entry.getValue().trim();
				if (!normalized.isEmpty() && !value.isEmpty()) {
					// Loaded nicknames get the same trimming and 24-character cut as
					// setFriendNickname; blank ones are skipped.
					FRIEND_NICKNAMES.put(normalized, value.length() > 24 ? value.substring(0, 24) : value);
				}
			}
		}
		friendPresence = data.friendPresence == null || data.friendPresence.isBlank() ? "ONLINE" : data.friendPresence;
		if (data.lastSeen != null) {
			for (Map.Entry<String, Long> entry : data.lastSeen.entrySet()) {
				LAST_SEEN.put(normalize(entry.getKey()), entry.getValue());
			}
		}
		if (data.sharedLocations != null) {
			for (Map.Entry<String, String> entry : data.sharedLocations.entrySet()) {
				SHARED_LOCATIONS.put(normalize(entry.getKey()), entry.getValue());
			}
		}
		if (data.favoriteMusicTracks != null) {
			FAVORITE_MUSIC_TRACKS.addAll(Arrays.asList(data.favoriteMusicTracks));
		}
		if (data.favoriteMusicPlaylists != null) {
			FAVORITE_MUSIC_PLAYLISTS.addAll(Arrays.asList(data.favoriteMusicPlaylists));
			if (FAVORITE_MUSIC_PLAYLISTS.size() > MAX_FAVORITES) {
				// When over the cap, which 8 favorite playlists survive depends on HashSet
				// iteration order.
				FAVORITE_MUSIC_PLAYLISTS.retainAll(FAVORITE_MUSIC_PLAYLISTS.stream().limit(MAX_FAVORITES).collect(Collectors.toCollection(HashSet::new)));
			}
		}
		if (data.customMusicPlaylists != null) {
			for (MusicPlaylistData playlist : data.customMusicPlaylists) {
				// Entries that are null or have a blank id are skipped and loading stops adding
				// once 8 playlists exist; names are cleaned, so a blank name gets a numbered
				// default.
				if (playlist != null && playlist.id != null && !playlist.id.isBlank() && CUSTOM_MUSIC_PLAYLISTS.size() < MAX_FAVORITES) {
					CUSTOM_MUSIC_PLAYLISTS.add(new MusicPlaylistData(playlist.id, cleanPlaylistName(playlist.name), playlist.trackIds == null ? new String[0] : playlist.trackIds));
				}
			}
		}
		friendsOnlyEmotes = data.friendsOnlyEmotes;
		// A negative volume reads as the 0.7 default; anything else is clamped into 0..1.
		treeMusicVolume = data.treeMusicVolume < 0.0F ? 0.7F : clamp(data.treeMusicVolume, 0.0F, 1.0F);
		treeMusicNowPlayingPopup = data.treeMusicNowPlayingPopup;
		treeMusicNametag = data.treeMusicNametag;
		treeMusicShowArtist = data.treeMusicShowArtist;
		treeMusicHearOthers = data.treeMusicHearOthers;
		afkEmote = data.afkEmote == null ? "" : data.afkEmote;
		arrowTrailParticle = data.arrowTrailParticle == null ? "" : data.arrowTrailParticle;
		timerDurationSeconds = data.timerDurationSeconds <= 0 ? 300 : data.timerDurationSeconds;
		timerEndMillis = Math.max(0L, data.timerEndMillis);
		menuTheme = data.menuTheme == null ? MenuTheme.DARK.name() : data.menuTheme;
		menuFont = data.menuFont == null ? MenuFont.NORMAL.name() : data.menuFont;
		keystrokesX = Math.max(0, data.keystrokesX);
		keystrokesY = Math.max(0, data.keystrokesY);
		// Numeric settings of 0 or below generally fall back to their defaults here, while string
		// settings fall back when null.
		keystrokesScale = data.keystrokesScale <= 0.0F ? 1.0F : data.keystrokesScale;
		if (data.uiWidgets != null) {
			UI_WIDGETS.addAll(Arrays.asList(data.uiWidgets));
			// Built-in resource pack ids found in the player's widget list are copied into the
			// global set; they also stay in UI_WIDGETS, but isUiWidgetEnabled routes these ids to
			// the global set first.
			migrateBuiltinResourcePacks(data.uiWidgets);
		}
		if (data.disabledDefaultWidgets != null) {
			DISABLED_DEFAULT_WIDGETS.addAll(Arrays.asList(data.disabledDefaultWidgets));
		}
		if (data.uiPositions != null) {
			UI_POSITIONS.putAll(data.uiPositions);
		}
		if (data.hudLayouts != null) {
			HUD_LAYOUTS.putAll(data.hudLayouts);
		}
		if (data.hudColors != null) {
			HUD_COLORS.putAll(data.hudColors);
		}
		if (data.hudCustomColors != null) {
			HUD_CUSTOM_COLORS.putAll(data.hudCustomColors);
		}
		if (data.hudRainbow != null) {
			HUD_RAINBOW.putAll(data.hudRainbow);
		}
		if (data.hudRainbowSpeed != null) {
			HUD_RAINBOW_SPEED.putAll(data.hudRainbowSpeed);
		}
		if (data.customDeathMessages != null) {
			CUSTOM_DEATH_MESSAGES.putAll(data.customDeathMessages);
		}
		if (data.betterFogSettings != null) {
			BETTER_FOG_SETTINGS.putAll(data.betterFogSettings);
		}
		if (data.opaqueHuds != null) {
			OPAQUE_HUDS.addAll(Arrays.asList(data.opaqueHuds));
		}
		if (data.visualEffects != null) {
			VISUAL_EFFECTS.putAll(data.visualEffects);
		}
		visualsEnabled = data.visualsEnabled;
		visualQuality = data.visualQuality == null ? VisualQuality.MEDIUM.name() : data.visualQuality;
		particleScale = data.particleScale <= 0.0F ? 1.0F : data.particleScale;
		arrowTrailScale = data.arrowTrailScale <= 0.0F ? 1.0F : data.arrowTrailScale;
		locatorBarMode = data.locatorBarMode == null ? "BOTH" : data.locatorBarMode;
		glintSpeed = data.glintSpeed <= 0.0F ? 1.0F : data.glintSpeed;
		glintColor = data.glintColor == 0 ? -5222913 : data.glintColor;
		blockOutlineColor = data.blockOutlineColor == 0 ? 0xFF55FFFF : data.blockOutlineColor;
		blockOutlineRainbow = data.blockOutlineRainbow;
		// Non-positive widths fall back to 2.0; others are clamped into 1..8.
		blockOutlineWidth = data.blockOutlineWidth <= 0.0F ? 2.0F : Math.max(1.0F, Math.min(8.0F, data.blockOutlineWidth));
		xpBarColor = data.xpBarColor == 0 ? 0xFF55FF55 : data.xpBarColor;
		xpBarRainbow = data.xpBarRainbow;
		tntOptimizerMode = data.tntOptimizerMode == null ? TntOptimizerMode.OFF.name() : data.tntOptimizerMode;
		tntOptimizerDebug = data.tntOptimizerDebug;
		colorSaturationHue = clamp(data.colorSaturationHue, -1.0F, 1.0F);
		colorSaturationSaturation = data.colorSaturationSaturation < 0.0F ? 1.0F : clamp(data.colorSaturationSaturation, 0.0F, 2.0F);
		colorSaturationBrightness = data.colorSaturationBrightness <= 0.0F ? 1.0F : clamp(data.colorSaturationBrightness, 0.02F, 2.0F);
		colorSaturationContrast = data.colorSaturationContrast < 0.0F ? 1.0F : clamp(data.colorSaturationContrast, 0.0F, 2.0F);
		hitColor = data.hitColor == 0 ? -52429 : data.hitColor;
		hitColorArmor = data.hitColorArmor;
		armorHudSlots = data.armorHudSlots;
		armorHudVertical = data.armorHudVertical;
		treeCrosshairEnabled = data.treeCrosshairEnabled;
		treeCrosshairPreset = validCrosshairPreset(data.treeCrosshairPreset);
		treeCrosshairColor = data.treeCrosshairColor == 0 ? -10106881 : data.treeCrosshairColor;
		treeCrosshairRainbow = data.treeCrosshairRainbow;
		treeCrosshairInverted = data.treeCrosshairInverted;
		// A file with both rainbow and inverted set keeps inverted, and the flag makes load() save
		// the corrected state.
		if (treeCrosshairRainbow && treeCrosshairInverted) {
			treeCrosshairRainbow = false;
			loadNeedsSave = true;
		}
		treeCrosshairOutline = data.treeCrosshairOutline;
		treeCrosshairOutlineColor = data.treeCrosshairOutlineColor == 0 ? 0xFF000000 : data.treeCrosshairOutlineColor;
		// Crosshair sizes fall back to their defaults when non-positive (gap only when negative)
		// and are otherwise clamped into the same ranges the getters use.
		treeCrosshairWidth = data.treeCrosshairWidth <= 0 ? 7 : Math.max(2, Math.min(24, data.treeCrosshairWidth));
		treeCrosshairHeight = data.treeCrosshairHeight <= 0 ? 7 : Math.max(2, Math.min(24, data.treeCrosshairHeight));
		treeCrosshairThickness = data.treeCrosshairThickness <= 0 ? 1 : Math.max(1, Math.min(8, data.treeCrosshairThickness));
		treeCrosshairGap = data.treeCrosshairGap < 0 ? 3 : Math.max(0, Math.min(30, data.treeCrosshairGap));
		treeCrosshairCenterDot = data.treeCrosshairCenterDot;
		treeCrosshairCenterDotSize = data.treeCrosshairCenterDotSize <= 0 ? 3 : Math.max(1, Math.min(15, data.treeCrosshairCenterDotSize));
		treeCrosshairRainbowSpeed = data.treeCrosshairRainbowSpeed <= 0.0F ? 1.0F : clamp(data.treeCrosshairRainbowSpeed, 0.1F, 5.0F);
		treeCrosshairOutlineThickness = data.treeCrosshairOutlineThickness <= 0 ? 1 : Math.max(1, Math.min(5, data.treeCrosshairOutlineThickness));
		treeCrosshairOpacity = data.treeCrosshairOpacity < 0.0F ? 1.0F : clamp(data.treeCrosshairOpacity, 0.0F, 1.0F);
		treeCrosshairScale = data.treeCrosshairScale <= 0.0F ? 1.0F : clamp(data.treeCrosshairScale, 0.5F, 3.0F);
		treeCrosshairEntityTargetColor = data.treeCrosshairEntityTargetColor;
		treeCrosshairEntityTargetColorValue = data.treeCrosshairEntityTargetColorValue == 0 ? 0xFFFF0000 : data.treeCrosshairEntityTargetColorValue;
		// A negative visibility means the default of 1.0; other values go through clampPercent and
		// snap near 0 and 1.
		armorVisibilityHead = data.armorVisibilityHead < 0.0F ? 1.0F : clampPercent(data.armorVisibilityHead);
		armorVisibilityChest = data.armorVisibilityChest < 0.0F ? 1.0F : clampPercent(data.armorVisibilityChest);
		armorVisibilityLegs = data.armorVisibilityLegs < 0.0F ? 1.0F : clampPercent(data.armorVisibilityLegs);
		armorVisibilityFeet = data.armorVisibilityFeet < 0.0F ? 1.0F : clampPercent(data.armorVisibilityFeet);
		nametagIcon = NametagCustomization.icon(data.nametagIcon) == null ? "none" : data.nametagIcon;
		nametagIconPosition = "LEFT".equals(data.nametagIconPosition) || "RIGHT".equals(data.nametagIconPosition) ? data.nametagIconPosition : "ABOVE";
		nametagFrame = NametagCustomization.frame(data.nametagFrame) == null ? "none" : data.nametagFrame;
		nametagScale = data.nametagScale <= 0.0F ? 1.0F : clamp(data.nametagScale, 0.55F, 1.75F);
		nametagIconScale = data.nametagIconScale <= 0.0F ? 1.0F : clamp(data.nametagIconScale, 0.5F, 3.0F);
		nametagDistanceFade = data.nametagDistanceFade;
		// The pet id is kept only if its definition resolves; the pet is enabled only when the
		// stored flag, the id and the name all pass, and the variant is normalised only for an
		// enabled pet.
		petId = TreePetDefinition.byId(data.petId) == null ? "" : data.petId;
		petName = data.petName == null ? "" : data.petName.trim();
		petEnabled = data.petEnabled && !petId.isEmpty() && validPetName(petName);
		TreePetDefinition petDefinition = TreePetDefinition.byId(petId);
		petVariant = petEnabled && petDefinition != null ? petDefinition.normalizeVariant(data.petVariant) : "";
		// Anything other than "RIGHT" becomes "LEFT".
		turtlePetShoulder = "RIGHT".equals(data.turtlePetShoulder) ? "RIGHT" : "LEFT";
		cancelEmoteInput = validInput(data.cancelEmoteInput) ? data.cancelEmoteInput : "mouse:1";
		if (data.enabledCosmetics != null) {
			ENABLED_COSMETICS.addAll(Arrays.asList(data.enabledCosmetics));
			// Cosmetic ids flagged by ClientEmoteState.isLegacyPetCosmetic are dropped on load.
			ENABLED_COSMETICS.removeIf(id -> ClientEmoteState.isLegacyPetCosmetic(EmoteType.byId(id)));
			normalizeEnabledAuras();
		}
		if (data.waypoints != null) {
			WAYPOINTS.addAll(Arrays.asList(data.waypoints));
		}
	}

	/**
	 * Keeps only one enabled aura after loading; which one survives depends on HashSet iteration
	 * order. Iterating over a copy allows removal from ENABLED_COSMETICS inside the loop.
	 */
	private static void normalizeEnabledAuras() {
		String selectedAura = "";
		for (String id : new HashSet<>(ENABLED_COSMETICS)) {
			EmoteType emote = EmoteType.byId(id);
			if (emote == null || !ClientEmoteState.isAuraCosmetic(emote)) {
				continue;
			}
			if (selectedAura.isEmpty()) {
				selectedAura = id;
			} else {
				ENABLED_COSMETICS.remove(id);
			}
		}
	}

	/**
	 * Resets every per-player field to its default; BUILTIN_RESOURCE_PACKS and the loaded flags
	 * are left alone, so the global set survives a player switch.
	 */
	private static void clear() {
		FAVORITES.clear();
		FRIENDS.clear();
		FAVORITE_FRIENDS.clear();
		FRIEND_NICKNAMES.clear();
		LAST_SEEN.clear();
		SHARED_LOCATIONS.clear();
		UI_WIDGETS.clear();
		DISABLED_DEFAULT_WIDGETS.clear();
		UI_POSITIONS.clear();
		HUD_LAYOUTS.clear();
		HUD_COLORS.clear();
		HUD_CUSTOM_COLORS.clear();
		HUD_RAINBOW.clear();
		HUD_RAINBOW_SPEED.clear();
		CUSTOM_DEATH_MESSAGES.clear();
		BETTER_FOG_SETTINGS.clear();
		OPAQUE_HUDS.clear();
		VISUAL_EFFECTS.clear();
		ENABLED_COSMETICS.clear();
		FAVORITE_MUSIC_TRACKS.clear();
		FAVORITE_MUSIC_PLAYLISTS.clear();
		CUSTOM_MUSIC_PLAYLISTS.clear();
		WAYPOINTS.clear();
		friendsOnlyEmotes = false;
		friendPresence = "ONLINE";
		treeMusicVolume = 0.7F;
		treeMusicNowPlayingPopup = true;
		treeMusicNametag = true;
		treeMusicShowArtist = true;
		treeMusicHearOthers = false;
		afkEmote = "";
		arrowTrailParticle = "";
		timerDurationSeconds = 300;
		timerEndMillis = 0L;
		menuTheme = MenuTheme.DARK.name();
		menuFont = MenuFont.NORMAL.name();
		visualsEnabled = true;
		visualQuality = VisualQuality.MEDIUM.name();
		particleScale = 1.0F;
		arrowTrailScale = 1.0F;
		locatorBarMode = "BOTH";
		glintSpeed = 1.0F;
		glintColor = -5222913;
		blockOutlineColor = 0xFF55FFFF;
		blockOutlineRainbow = true;
		blockOutlineWidth = 2.0F;
		xpBarColor = 0xFF55FF55;
		xpBarRainbow = false;
		tntOptimizerMode = TntOptimizerMode.OFF.name();
		tntOptimizerDebug = false;
		colorSaturationHue = 0.0F;
		colorSaturationSaturation = 1.0F;
		colorSaturationBrightness = 1.0F;
		colorSaturationContrast = 1.0F;
		hitColor = -52429;
		hitColorArmor = true;
		armorHudSlots = false;
		armorHudVertical = true;
		treeCrosshairEnabled = false;
		treeCrosshairPreset = "CLASSIC";
		// These crosshair defaults differ from some field initializers above and match
		// resetTreeCrosshair(); after any load() the values here are the ones in effect.
		treeCrosshairColor = 0xFFFFFFFF;
		treeCrosshairRainbow = false;
		treeCrosshairInverted = false;
		treeCrosshairOutline = false;
		treeCrosshairOutlineColor = 0xFF000000;
		treeCrosshairWidth = 10;
		treeCrosshairHeight = 10;
		treeCrosshairThickness = 2;
		treeCrosshairGap = 3;
		treeCrosshairCenterDot = false;
		treeCrosshairCenterDotSize = 3;
		treeCrosshairRainbowSpeed = 1.0F;
		treeCrosshairOutlineThickness = 1;
		treeCrosshairOpacity = 1.0F;
		treeCrosshairScale = 1.0F;
		treeCrosshairEntityTargetColor = false;
		treeCrosshairEntityTargetColorValue = 0xFFFF0000;
		armorVisibilityHead = 1.0F;
		armorVisibilityChest = 1.0F;
		armorVisibilityLegs = 1.0F;
		armorVisibilityFeet = 1.0F;
		nametagIcon = "none";
		nametagIconPosition = "ABOVE";
		nametagFrame = "none";
		nametagScale = 1.0F;
		nametagIconScale = 1.0F;
		nametagDistanceFade = true;
		petEnabled = false;
		petId = "";
		petName = "";
		petVariant = "";
		turtlePetShoulder = "LEFT";
		cancelEmoteInput = "mouse:1";
		keystrokesX = 12;
		keystrokesY = 82;
		keystrokesScale = 1.0F;
	}

	/**
	 * Rewrites the whole file from every field on each call; maps are copied into the Data object
	 * so the snapshot is built from current values.
	 */
	private static void save() {
		Path path = path();
		try {
			// Creates the settings folder if needed; an IOException anywhere is swallowed, so a
			// failed write leaves the change in memory only.
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
				Data data = new Data();
				data.favorites = FAVORITES.toArray(String[]::new);
				data.friends = FRIENDS.toArray(String[]::new);
				data.favoriteFriends = FAVORITE_FRIENDS.toArray(String[]::new);
				data.friendNicknames = new HashMap<>(FRIEND_NICKNAMES);
				// Goes through the getter so a blank presence is written as "ONLINE".
				data.friendPresence = friendPresence();
				data.lastSeen = new HashMap<>(LAST_SEEN);
				data.sharedLocations = new HashMap<>(SHARED_LOCATIONS);
				data.favoriteMusicTracks = FAVORITE_MUSIC_TRACKS.toArray(String[]::new);
				data.favoriteMusicPlaylists = FAVORITE_MUSIC_PLAYLISTS.toArray(String[]::new);
				data.customMusicPlaylists = CUSTOM_MUSIC_PLAYLISTS.toArray(MusicPlaylistData[]::new);
				data.friendsOnlyEmotes = friendsOnlyEmotes;
				data.treeMusicVolume = treeMusicVolume;
				data.treeMusicNowPlayingPopup = treeMusicNowPlayingPopup;
				data.treeMusicNametag = treeMusicNametag;
				data.treeMusicShowArtist = treeMusicShowArtist;
				data.treeMusicHearOthers = treeMusicHearOthers;
				data.afkEmote = afkEmote;
				data.arrowTrailParticle = arrowTrailParticle;
				data.timerDurationSeconds = timerDurationSeconds;
				data.timerEndMillis = timerEndMillis;
				data.menuTheme = menuTheme;
				data.menuFont = menuFont;
				data.keystrokesX = keystrokesX;
				data.keystrokesY = keystrokesY;
				data.keystrokesScale = keystrokesScale;
				data.uiWidgets = UI_WIDGETS.toArray(String[]::new);
				data.disabledDefaultWidgets = DISABLED_DEFAULT_WIDGETS.toArray(String[]::new);
				data.uiPositions = new HashMap<>(UI_POSITIONS);
				data.hudLayouts = new HashMap<>(HUD_LAYOUTS);
				data.hudColors = new HashMap<>(HUD_COLORS);
				data.hudCustomColors = new HashMap<>(HUD_CUSTOM_COLORS);
				data.hudRainbow = new HashMap<>(HUD_RAINBOW);
				data.hudRainbowSpeed = new HashMap<>(HUD_RAINBOW_SPEED);
				data.customDeathMessages = new HashMap<>(CUSTOM_DEATH_MESSAGES);
				data.betterFogSettings = new HashMap<>(BETTER_FOG_SETTINGS);
				data.opaqueHuds = OPAQUE_HUDS.toArray(String[]::new);
				data.visualsEnabled = visualsEnabled;
				data.visualQuality = visualQuality;
				data.particleScale = particleScale;
				data.arrowTrailScale = arrowTrailScale;
				data.locatorBarMode = locatorBarMode;
				data.glintSpeed = glintSpeed;
				data.glintColor = glintColor;
				data.blockOutlineColor = blockOutlineColor;
				data.blockOutlineRainbow = blockOutlineRainbow;
				data.blockOutlineWidth = blockOutlineWidth;
				data.xpBarColor = xpBarColor;
				data.xpBarRainbow = xpBarRainbow;
				data.tntOptimizerMode = tntOptimizerMode;
				data.tntOptimizerDebug = tntOptimizerDebug;
				data.colorSaturationHue = colorSaturationHue;
				data.colorSaturationSaturation = colorSaturationSaturation;
				data.colorSaturationBrightness = colorSaturationBrightness;
				data.colorSaturationContrast = colorSaturationContrast;
				data.hitColor = hitColor;
				data.hitColorArmor = hitColorArmor;
				data.armorHudSlots = armorHudSlots;
				data.armorHudVertical = armorHudVertical;
				data.treeCrosshairEnabled = treeCrosshairEnabled;
				data.treeCrosshairPreset = treeCrosshairPreset;
				data.treeCrosshairColor = treeCrosshairColor;
				data.treeCrosshairRainbow = treeCrosshairRainbow;
				data.treeCrosshairInverted = treeCrosshairInverted;
				data.treeCrosshairOutline = treeCrosshairOutline;
				data.treeCrosshairOutlineColor = treeCrosshairOutlineColor;
				data.treeCrosshairWidth = treeCrosshairWidth;
				data.treeCrosshairHeight = treeCrosshairHeight;
				data.treeCrosshairThickness = treeCrosshairThickness;
				data.treeCrosshairGap = treeCrosshairGap;
				data.treeCrosshairCenterDot = treeCrosshairCenterDot;
				data.treeCrosshairCenterDotSize = treeCrosshairCenterDotSize;
				data.treeCrosshairRainbowSpeed = treeCrosshairRainbowSpeed;
				data.treeCrosshairOutlineThickness = treeCrosshairOutlineThickness;
				data.treeCrosshairOpacity = treeCrosshairOpacity;
				data.treeCrosshairScale = treeCrosshairScale;
				data.treeCrosshairEntityTargetColor = treeCrosshairEntityTargetColor;
				data.treeCrosshairEntityTargetColorValue = treeCrosshairEntityTargetColorValue;
				data.armorVisibilityHead = armorVisibilityHead;
				data.armorVisibilityChest = armorVisibilityChest;
				data.armorVisibilityLegs = armorVisibilityLegs;
				data.armorVisibilityFeet = armorVisibilityFeet;
				data.nametagIcon = nametagIcon;
				data.nametagIconPosition = nametagIconPosition;
				data.nametagFrame = nametagFrame;
				data.nametagScale = nametagScale;
				data.nametagIconScale = nametagIconScale;
				data.nametagDistanceFade = nametagDistanceFade;
				data.petEnabled = petEnabled;
				data.petId = petId;
				data.petName = petName;
				data.petVariant = petVariant;
				data.turtlePetShoulder = turtlePetShoulder;
				data.cancelEmoteInput = cancelEmoteInput;
				data.visualEffects = new HashMap<>(VISUAL_EFFECTS);
				data.enabledCosmetics = ENABLED_COSMETICS.toArray(String[]::new);
				data.waypoints = WAYPOINTS.toArray(Waypoint[]::new);
				GSON.toJson(data, writer);
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Reads the global file once; if no built-in pack ids were found, the ids are pulled from the
	 * uiWidgets list of the old config file, if present.
	 */
	private static void loadGlobal() {
		if (globalLoaded) return;
		// Setting the flag before reading matters: migrateBuiltinResourcePacks calls loadGlobal()
		// again, and that inner call returns at once instead of recursing.
		globalLoaded = true;
		Path path = globalPath();
		if (Files.isRegularFile(path)) {
			try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				GlobalData data = GSON.fromJson(reader, GlobalData.class);
				if (data != null && data.builtinResourcePacks != null) {
					BUILTIN_RESOURCE_PACKS.addAll(Arrays.asList(data.builtinResourcePacks));
				}
			} catch (Exception ignored) {
			}
		}
		if (BUILTIN_RESOURCE_PACKS.isEmpty() && Files.isRegularFile(legacyPath())) {
			try (Reader reader = Files.newBufferedReader(legacyPath(), StandardCharsets.UTF_8)) {
				Data data = GSON.fromJson(reader, Data.class);
				if (data != null && data.uiWidgets != null) {
					migrateBuiltinResourcePacks(data.uiWidgets);
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Writes only the built-in pack list; failures are swallowed like in save().
	 */
	private static void saveGlobal() {
		Path path = globalPath();
		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
				GlobalData data = new GlobalData();
				data.builtinResourcePacks = BUILTIN_RESOURCE_PACKS.toArray(String[]::new);
				GSON.toJson(data, writer);
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * add() returns true only for ids not already present, so the global file is rewritten only
	 * when at least one new id was added.
	 */
	private static void migrateBuiltinResourcePacks(String[] ids) {
		boolean changed = false;
		loadGlobal();
		for (String id : ids) {
			if (isBuiltinResourcePackId(id) && BUILTIN_RESOURCE_PACKS.add(id)) {
				changed = true;
			}
		}
		if (changed) {
			saveGlobal();
		}
	}

	private static Path path() {
		return TreeUserStorage.settings("preferences.json");
	}

	private static Path oldUuidPath() {
		// Without a player the method returns the old config path, so in load() both migration
		// checks then point at the same file.
		Minecraft client = Minecraft.getInstance();
		return client.player == null
			? legacyPath()
			: Path.of(System.getProperty("user.home"), ".emoteselect", "players",
				client.player.getUUID().toString() + ".json");
	}

	/**
	 * Before a player exists the key is "legacy"; once a player exists it becomes the UUID string,
	 * and the change makes the next load() reload.
	 */
	private static String storageKey() {
		Minecraft client = Minecraft.getInstance();
		return client.player == null ? "legacy" : client.player.getUUID().toString();
	}

	private static Path legacyPath() {
		return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("emoteselect-client.json");
	}

	private static Path globalPath() {
		return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("emoteselect-global.json");
	}

	/**
	 * Exactly these three ids are routed to the global resource pack set instead of the per-player
	 * widget set.
	 */
	private static boolean isBuiltinResourcePackId(String id) {
		return "visual_tool_durability".equals(id)
			|| "recovered_resourcepack".equals(id)
			|| "kupfertool_oxidierung".equals(id);
	}

	/**
	 * These two widgets count as enabled until they appear in DISABLED_DEFAULT_WIDGETS.
	 */
	private static boolean isDefaultEnabledWidgetId(String id) {
		return UiWidget.CHAT_HEADS.id().equals(id) || UiWidget.BETTER_EMOTES.id().equals(id);
	}

	/**
	 * A multiplayer scope is "server:" plus the lowercased server address; a singleplayer scope is
	 * "world:" plus the save folder name, kept in its original case; otherwise "unknown".
	 */
	public static String worldScope() {
		Minecraft client = Minecraft.getInstance();
		if (client.getCurrentServer() != null && client.getCurrentServer().ip != null) {
			return "server:" + client.getCurrentServer().ip.toLowerCase(Locale.ROOT);
		}
		if (client.getSingleplayerServer() != null) {
			return "world:" + client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).normalize().getFileName();
		}
		return "unknown";
	}

	private static String waypointScope() {
		return worldScope();
	}

	/**
	 * Trims and lowercases with Locale.ROOT, so " PlayerOne " becomes "playerone"; null becomes an
	 * empty string, which callers treat as invalid.
	 */
	private static String normalize(String name) {
		return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Linear search over at most 8 playlists; returns -1 for a null, blank or unknown id.
	 */
	private static int customMusicPlaylistIndex(String playlistId) {
		if (playlistId == null || playlistId.isBlank()) {
			return -1;
		}
		for (int i = 0; i < CUSTOM_MUSIC_PLAYLISTS.size(); i++) {
			if (playlistId.equals(CUSTOM_MUSIC_PLAYLISTS.get(i).id)) {
				return i;
			}
		}
		return -1;
	}

	private static String defaultPlaylistName() {
		// Numbers the name from the current count plus one, so it depends on how many playlists
		// exist when called.
		return ClientTranslations.get("music.playlist.new_name", CUSTOM_MUSIC_PLAYLISTS.size() + 1);
	}

	private static String cleanPlaylistName(String name) {
		String clean = name == null ? "" : name.trim();
		if (clean.isEmpty()) {
			return defaultPlaylistName();
		}
		// Names longer than 28 characters are cut; blank names get the numbered default.
		return clean.length() > 28 ? clean.substring(0, 28) : clean;
	}

	/**
	 * Adds 0.5 to each integer coordinate so distances are measured from the block's centre; the
	 * squared value is returned to avoid a square root.
	 */
	private static double distanceSqr(Waypoint waypoint, double x, double y, double z) {
		double dx = waypoint.x() + 0.5D - x;
		double dy = waypoint.y() + 0.5D - y;
		double dz = waypoint.z() + 0.5D - z;
		return dx * dx + dy * dy + dz * dz;
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	private static boolean validInput(String input) {
		return input != null && (input.startsWith("mouse:") || input.startsWith("key:"));
	}

	/**
	 * Record equality covers all eight components; a null or empty scope makes the waypoint
	 * visible in every world.
	 */
	public record Waypoint(String name, int color, String dimension, int x, int y, int z, boolean death, String scope) {
	}

	/**
	 * Public mutable fields are what Gson writes and reads; the rest of this class replaces whole
	 * entries instead of changing these fields.
	 */
	public static final class MusicPlaylistData {
		public String id;
		public String name;
		public String[] trackIds;

		public MusicPlaylistData(String id, String name, String[] trackIds) {
			this.id = id;
			this.name = name;
			// Replacing a null array with an empty one spares callers a null check; apply()
			// rebuilds loaded entries through this constructor for the same reason.
			this.trackIds = trackIds == null ? new String[0] : trackIds;
		}
	}

	public enum LocatorBarMode {
		PLAYERS("players"),
		WAYPOINTS("waypoints"),
		BOTH("both");

		private final String key;

		LocatorBarMode(String key) {
			this.key = key;
		}

		public String label() {
			// The label comes from a translation key built from the constant's lowercase key.
			return ClientTranslations.get("locator_bar.mode." + this.key);
		}

		public LocatorBarMode next() {
			// Steps to the next constant and wraps, so BOTH goes to PLAYERS.
			return values()[(this.ordinal() + 1) % values().length];
		}
	}

	public enum TntOptimizerMode {
		OFF("off"),
		BALANCED("balanced");

		private final String key;

		TntOptimizerMode(String key) {
			this.key = key;
		}

		public String label() {
			return ClientTranslations.get("tnt_optimizer.mode." + this.key);
		}

		public TntOptimizerMode next() {
			// Wraps the same way, so with two constants it switches between OFF and BALANCED.
			return values()[(this.ordinal() + 1) % values().length];
		}
	}

	public static boolean isTurtlePetRightShoulder() {
		load();
		// Anything other than the exact string "RIGHT" counts as the left shoulder.
		return "RIGHT".equals(turtlePetShoulder);
	}

	public static void setTurtlePetRightShoulder(boolean right) {
		load();
		turtlePetShoulder = right ? "RIGHT" : "LEFT";
		save();
	}

	/**
	 * Free HUD placement stored per id; values are clamped when written by setHudLayout and again
	 * when read.
	 */
	public record HudLayout(int x, int y, float scale) {
	}

	public record FogSetting(int color, float density) {
		/**
		 * Returned for any biome without its own entry; setters start from it when they create a
		 * new entry.
		 */
		public static final FogSetting DEFAULT = new FogSetting(-6304769, 1.0F);
	}

	/**
	 * Indexed in parallel with HUD_COLOR_VALUES, so both arrays must keep the same length and
	 * order; index 0 is what an unset HUD id uses.
	 */
	private static final String[] HUD_COLOR_NAMES = {
		"Weiss", "Schwarz", "Dunkelblau", "Dunkelgruen", "Dunkelaqua", "Dunkelrot", "Dunkellila", "Gold",
		"Grau", "Dunkelgrau", "Blau", "Gruen", "Aqua", "Rot", "Lila", "Gelb"
	};

	private static final int[] HUD_COLOR_VALUES = {
		0xFFFFFFFF, 0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00,
		0xFFAAAAAA, 0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55
	};

	/**
	 * Shape of the JSON file; field names are the JSON keys. The initializers give the values used
	 * for keys missing from a file, since Gson builds the object through its no-argument
	 * constructor.
	 */
	private static final class Data {
		private String[] favorites = new String[0];
		private String[] friends = new String[0];
		private String[] favoriteFriends = new String[0];
		private Map<String, String> friendNicknames = new HashMap<>();
		private String friendPresence = "ONLINE";
		private Map<String, Long> lastSeen = new HashMap<>();
		private Map<String, String> sharedLocations = new HashMap<>();
		private String[] favoriteMusicTracks = new String[0];
		private String[] favoriteMusicPlaylists = new String[0];
		private MusicPlaylistData[] customMusicPlaylists = new MusicPlaylistData[0];
		private String[] uiWidgets = new String[0];
		private String[] disabledDefaultWidgets = new String[0];
		private Map<String, String> uiPositions = new HashMap<>();
		private Map<String, HudLayout> hudLayouts = new HashMap<>();
		private Map<String, Integer> hudColors = new HashMap<>();
		private Map<String, Integer> hudCustomColors = new HashMap<>();
		private Map<String, Boolean> hudRainbow = new HashMap<>();
		private Map<String, Float> hudRainbowSpeed = new HashMap<>();
		private Map<String, String> customDeathMessages = new HashMap<>();
		private Map<String, FogSetting> betterFogSettings = new HashMap<>();
		private String[] opaqueHuds = new String[0];
		private Map<String, Boolean> visualEffects = new HashMap<>();
		private String[] enabledCosmetics = new String[0];
		private Waypoint[] waypoints = new Waypoint[0];
		private boolean friendsOnlyEmotes;
		private float treeMusicVolume = 0.7F;
		private boolean treeMusicNowPlayingPopup = true;
		private boolean treeMusicNametag = true;
		private boolean treeMusicShowArtist = true;
		private boolean treeMusicHearOthers;
		private String afkEmote = "";
		private String arrowTrailParticle = "";
		private int timerDurationSeconds = 300;
		private long timerEndMillis;
		private String menuTheme = MenuTheme.DARK.name();
		private String menuFont = MenuFont.NORMAL.name();
		private boolean visualsEnabled = true;
		private String visualQuality = VisualQuality.MEDIUM.name();
		private float particleScale = 1.0F;
		private float arrowTrailScale = 1.0F;
		private String locatorBarMode = "BOTH";
		private float glintSpeed = 1.0F;
		private int glintColor = -5222913;
		private int blockOutlineColor = 0xFF55FFFF;
		private boolean blockOutlineRainbow = true;
		private float blockOutlineWidth = 2.0F;
		private int xpBarColor = 0xFF55FF55;
		private boolean xpBarRainbow;
		private String tntOptimizerMode = TntOptimizerMode.OFF.name();
		private boolean tntOptimizerDebug;
		private float colorSaturationHue;
		private float colorSaturationSaturation = 1.0F;
		private float colorSaturationBrightness = 1.0F;
		private float colorSaturationContrast = 1.0F;
		private int hitColor = -52429;
		private boolean hitColorArmor = true;
		private boolean armorHudSlots;
		private boolean armorHudVertical = true;
		private boolean treeCrosshairEnabled;
		private String treeCrosshairPreset = "CLASSIC";
		private int treeCrosshairColor = -10106881;
		private boolean treeCrosshairRainbow;
		private boolean treeCrosshairInverted;
		private boolean treeCrosshairOutline;
		private int treeCrosshairOutlineColor = 0xFF000000;
		private int treeCrosshairWidth = 7;
		private int treeCrosshairHeight = 7;
		private int treeCrosshairThickness = 1;
		private int treeCrosshairGap = 3;
		private boolean treeCrosshairCenterDot;
		private int treeCrosshairCenterDotSize = 3;
		private float treeCrosshairRainbowSpeed = 1.0F;
		private int treeCrosshairOutlineThickness = 1;
		private float treeCrosshairOpacity = 1.0F;
		private float treeCrosshairScale = 1.0F;
		private boolean treeCrosshairEntityTargetColor;
		private int treeCrosshairEntityTargetColorValue = 0xFFFF0000;
		private float armorVisibilityHead = 1.0F;
		private float armorVisibilityChest = 1.0F;
		private float armorVisibilityLegs = 1.0F;
		private float armorVisibilityFeet = 1.0F;
		private String nametagIcon = "none";
		private String nametagIconPosition = "ABOVE";
		private String nametagFrame = "none";
		private float nametagScale = 1.0F;
		private float nametagIconScale = 1.0F;
		private boolean nametagDistanceFade = true;
		private boolean petEnabled;
		private String petId = "";
		private String petName = "";
		private String petVariant = "";
		private String turtlePetShoulder = "LEFT";
		private String cancelEmoteInput = "mouse:1";
		private int keystrokesX = 12;
		private int keystrokesY = 82;
		private float keystrokesScale = 1.0F;
	}

	/**
	 * Shape of the global file, which holds only the list of enabled built-in resource pack ids.
	 */
	private static final class GlobalData {
		private String[] builtinResourcePacks = new String[0];
	}
}
