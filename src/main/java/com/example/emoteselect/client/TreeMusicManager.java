/*
 * Holds one music sound for this player, a playlist cursor and a map of other players' tracks, all
 * in static fields. toggleTrack and togglePlaylist start playback through play() or next(), and
 * tick() has to run regularly, because it alone notices that a sound has ended and then advances
 * the playlist or stops. Every start or stop calls publish(), which hands the current id and the
 * volume and nametag preferences to TreeNetworkManager. Incoming tracks arrive through
 * remoteMusic(), and hear() decides from the "hear others" preference whether each one sounds
 * here. tracks() is rebuilt from the level on every call, so tracks are compared by id, never by
 * identity.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.TreeNetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Plays the level's jukebox songs as client-side music at the Tree Music volume, one at a time.
 * A playlist plays its tracks in order; tick() starts the next one when the previous has ended.
 * The track playing is sent to the other Tree players; theirs play here with "hear others" on.
 */
public final class TreeMusicManager {
    /**
     * The track last started by play(). It is null after stop(), and activeTrack() and isPlaying
     * read it.
     */
    private static TreeMusicTrack active;
    /**
     * The sound of active. When it is null, tick() does nothing at all.
     */
    private static SoundInstance sound;
    /**
     * Null means a single track: when it ends, tick() stops instead of calling next().
     */
    private static String playlistId;
    /**
     * Position in the playlist's trackIds of the track now playing. togglePlaylist sets it to -1
     * so that next()'s pre-increment starts at 0.
     */
    private static int playlistIndex;
    /** What other players play, by player; sound is null while "hear others" is off. */
    private static final Map<UUID, RemoteMusic> REMOTE = new HashMap<>();

    /**
     * Entries are immutable and are replaced whole, as syncSharingState and remoteMusic do.
     */
    private record RemoteMusic(TreeMusicTrack track, float volume, boolean nametag, SoundInstance sound) {
    }

    private TreeMusicManager() {
    }

    public static TreeMusicTrack activeTrack() {
        return active;
    }

    /** Empty without a level, since the songs are part of the level's registries. */
    public static List<TreeMusicTrack> tracks() {
        // Builds new records and ItemStacks on every call. next(), remoteMusic() and the playlist
        // screen call it each time they need tracks.
        Minecraft client = Minecraft.getInstance();
        List<TreeMusicTrack> tracks = new ArrayList<>();
        if (client.level == null) {
            return tracks;
        }
        client.level.registryAccess().lookupOrThrow(Registries.JUKEBOX_SONG).listElements().forEach(song -> {
            Identifier id = song.key().location();
            // The mod name comes from the Fabric mod whose id is the song's namespace, and falls
            // back to the namespace itself when no such mod is loaded.
            String mod = FabricLoader.getInstance().getModContainer(id.getNamespace()).map(c -> c.getMetadata().getName()).orElse(id.getNamespace());
            // The icon is looked up as namespace:music_disc_<path>, so a song "minecraft:cat" uses
            // the item "minecraft:music_disc_cat". A song with no matching disc gets a jukebox
            // icon.
            ItemStack disc = BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath(id.getNamespace(), "music_disc_" + id.getPath()))
                    .map(ItemStack::new).orElseGet(() -> new ItemStack(Items.JUKEBOX));
            // The length in seconds is rounded, so 185.4 becomes 185.
            tracks.add(new TreeMusicTrack(id.toString(), song.value().description().getString(), mod,
                    Math.round(song.value().lengthInSeconds()), disc, song.value().soundEvent().value()));
        });
        return tracks;
    }

    public static List<TreeMusicPlaylist> playlists() {
        // A null trackIds array becomes an empty list, so callers can always read trackIds().
        return EmoteSelectPreferences.customMusicPlaylists().stream()
                .map(data -> new TreeMusicPlaylist(data.id, data.name, data.trackIds == null ? List.of() : List.of(data.trackIds)))
                .toList();
    }

    /** Null when no playlist has this id. */
    public static TreeMusicPlaylist playlist(String id) {
        // Does a linear search over a freshly built list. When ids repeat, the first match wins.
        return playlists().stream().filter(playlist -> playlist.id().equals(id)).findFirst().orElse(null);
    }

    /** Null at the playlist cap. */
    public static TreeMusicPlaylist createPlaylist() {
        EmoteSelectPreferences.MusicPlaylistData data = EmoteSelectPreferences.createMusicPlaylist();
        // Looks the new data up again through playlist() so that the caller gets the same record
        // shape as playlists() gives.
        return data == null ? null : playlist(data.id);
    }

    public static boolean isPlaying(TreeMusicTrack track) {
        // Compares ids because every tracks() call makes new records.
        return active != null && active.id().equals(track.id());
    }

    public static boolean isPlayingPlaylist(TreeMusicPlaylist playlist) {
        // playlistId may be null. equals then gives false, so no playlist counts as playing during
        // a single track.
        return playlist.id().equals(playlistId);
    }

    /** 185 seconds read "3:05". */
    public static String durationText(int seconds) {
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    /** Plays the track alone, or stops it when it is the one playing. */
    public static void toggleTrack(Minecraft client, TreeMusicTrack track) {
        if (isPlaying(track)) {
            stop(client);
            return;
        }
        // Clears the playlist first, so that when this track ends tick() stops instead of going on
        // with a playlist that was playing before.
        playlistId = null;
        play(client, track);
    }

    /** Plays the playlist from its first track, or stops it when it is the one playing. */
    public static void togglePlaylist(Minecraft client, TreeMusicPlaylist playlist) {
        if (isPlayingPlaylist(playlist)) {
            stop(client);
            return;
        }
        playlistId = playlist.id();
        // Starts at -1 so that next() lands on index 0. If no track of the playlist exists in this
        // level, next() stops at once.
        playlistIndex = -1;
        next(client);
    }

    public static void stop(Minecraft client) {
        if (sound != null) {
            client.getSoundManager().stop(sound);
        }
        // These are cleared even when no sound was playing, so stop() also resets a leftover
        // playlist state.
        sound = null;
        active = null;
        playlistId = null;
        // Runs after active is cleared, so the others receive an empty id.
        publish();
    }

    /** Stops with the level; when a track has ended, a playlist goes on with its next track. */
    public static void tick(Minecraft client) {
        if (sound == null) {
            return;
        }
        if (client.level == null) {
            // Leaving the level ends the music and publishes the stop.
            stop(client);
        } else if (!client.getSoundManager().isActive(sound)) {
            if (playlistId == null) {
                stop(client);
            } else {
                next(client);
            }
        }
    }

    /**
     * Plays or stops other players' tracks as "hear others" says and sends this player's track
     * again, so the others see a changed music nametag setting.
     */
    public static void syncSharingState(Minecraft client) {
        for (Map.Entry<UUID, RemoteMusic> entry : REMOTE.entrySet()) {
            RemoteMusic music = entry.getValue();
            // setValue during entrySet iteration is allowed. hear() keeps, starts or stops each
            // remote sound according to the current preference.
            entry.setValue(new RemoteMusic(music.track(), music.volume(), music.nametag(), hear(client, music.track(), music.volume(), music.sound())));
        }
        // Resending makes a changed volume or music nametag preference reach the others even when
        // the track has not changed.
        publish();
    }

    /** The track another player now plays, sent over the Tree Network; an empty or unknown id stops theirs. */
    public static void remoteMusic(Minecraft client, UUID player, String trackId, float volume, boolean nametag) {
        // The entry is removed first, so an empty id or an id this level lacks leaves the player
        // with no entry.
        RemoteMusic previous = REMOTE.remove(player);
        // The same track goes on playing; only a changed or stopped one stops.
        boolean same = previous != null && previous.track().id().equals(trackId);
        if (previous != null && previous.sound() != null && !same) {
            client.getSoundManager().stop(previous.sound());
        }
        // Only a track this level has gets an entry. Its sound is kept when the id is unchanged,
        // so the music does not restart.
        for (TreeMusicTrack track : tracks()) {
            if (track.id().equals(trackId)) {
                REMOTE.put(player, new RemoteMusic(track, volume, nametag, hear(client, track, volume, same ? previous.sound() : null)));
            }
        }
    }

    /** Stops every other player's track, as on leaving their channel. */
    public static void clearRemote(Minecraft client) {
        // Every remote sound is stopped before the map is emptied, so none keeps playing without
        // an entry to track it.
        for (RemoteMusic music : REMOTE.values()) {
            if (music.sound() != null) {
                client.getSoundManager().stop(music.sound());
            }
        }
        REMOTE.clear();
    }

    /** The title to show under that player's name; null when they play nothing or their music nametag is off. */
    public static String nametagTrack(UUID player) {
        RemoteMusic music = REMOTE.get(player);
        return music == null || !music.nametag() ? null : music.track().title();
    }

    /** The sound of another player's track as "hear others" wants it: started at their volume, kept, or stopped (null). */
    private static SoundInstance hear(Minecraft client, TreeMusicTrack track, float volume, SoundInstance playing) {
        // The preference is read on each call, so syncSharingState can apply a change to every
        // player at once.
        if (!EmoteSelectPreferences.treeMusicHearOthers()) {
            if (playing != null) {
                client.getSoundManager().stop(playing);
            }
            return null;
        }
        if (playing == null) {
            // The sound is started at the volume the other player sent, not at this player's own
            // volume.
            playing = SimpleSoundInstance.forMusic(track.sound(), volume);
            client.getSoundManager().play(playing);
        }
        return playing;
    }

    private static void publish() {
        // Sends an empty id when nothing plays.
        TreeNetworkManager.instance().publishLocalMusic(active == null ? "" : active.id(), EmoteSelectPreferences.treeMusicVolume(),
                EmoteSelectPreferences.treeMusicNametag());
    }

    /** The playlist's next track that the level has; after the last one the playlist stops. */
    private static void next(Minecraft client) {
        // A deleted playlist gives null, which skips the loop and stops. Ids the level lacks are
        // skipped: with [a, b, c] and b missing, the end of a moves the index to 1, finds nothing,
        // then plays c at index 2. After c the index reaches 3 and playback stops.
        TreeMusicPlaylist playlist = playlist(playlistId);
        List<TreeMusicTrack> tracks = tracks();
        while (playlist != null && ++playlistIndex < playlist.trackIds().size()) {
            String id = playlist.trackIds().get(playlistIndex);
            for (TreeMusicTrack track : tracks) {
                if (track.id().equals(id)) {
                    play(client, track);
                    return;
                }
            }
        }
        // stop() also clears playlistId, so tick() will not call next() again.
        stop(client);
    }

    private static void play(Minecraft client, TreeMusicTrack track) {
        // The old sound is stopped first, so two tracks never overlap.
        if (sound != null) {
            client.getSoundManager().stop(sound);
        }
        // The volume preference is read once, when the track starts.
        sound = SimpleSoundInstance.forMusic(track.sound(), EmoteSelectPreferences.treeMusicVolume());
        client.getSoundManager().play(sound);
        active = track;
        // Runs after active is set, so the new track's id is sent.
        publish();
        if (EmoteSelectPreferences.treeMusicNowPlayingPopup()) {
            client.gui.setNowPlaying(Component.literal(track.title()));
        }
    }
}
