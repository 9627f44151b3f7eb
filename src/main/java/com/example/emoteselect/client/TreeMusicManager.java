package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;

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
 */
public final class TreeMusicManager {
    private static TreeMusicTrack active;
    private static SoundInstance sound;
    private static String playlistId;
    private static int playlistIndex;

    private TreeMusicManager() {
    }

    public static TreeMusicTrack activeTrack() {
        return active;
    }

    /** Empty without a level, since the songs are part of the level's registries. */
    public static List<TreeMusicTrack> tracks() {
        Minecraft client = Minecraft.getInstance();
        List<TreeMusicTrack> tracks = new ArrayList<>();
        if (client.level == null) {
            return tracks;
        }
        client.level.registryAccess().lookupOrThrow(Registries.JUKEBOX_SONG).listElements().forEach(song -> {
            Identifier id = song.key().location();
            String mod = FabricLoader.getInstance().getModContainer(id.getNamespace()).map(c -> c.getMetadata().getName()).orElse(id.getNamespace());
            ItemStack disc = BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath(id.getNamespace(), "music_disc_" + id.getPath()))
                    .map(ItemStack::new).orElseGet(() -> new ItemStack(Items.JUKEBOX));
            tracks.add(new TreeMusicTrack(id.toString(), song.value().description().getString(), mod,
                    Math.round(song.value().lengthInSeconds()), disc, song.value().soundEvent().value()));
        });
        return tracks;
    }

    public static List<TreeMusicPlaylist> playlists() {
        return EmoteSelectPreferences.customMusicPlaylists().stream()
                .map(data -> new TreeMusicPlaylist(data.id, data.name, data.trackIds == null ? List.of() : List.of(data.trackIds)))
                .toList();
    }

    /** Null when no playlist has this id. */
    public static TreeMusicPlaylist playlist(String id) {
        return playlists().stream().filter(playlist -> playlist.id().equals(id)).findFirst().orElse(null);
    }

    /** Null at the playlist cap. */
    public static TreeMusicPlaylist createPlaylist() {
        EmoteSelectPreferences.MusicPlaylistData data = EmoteSelectPreferences.createMusicPlaylist();
        return data == null ? null : playlist(data.id);
    }

    public static boolean isPlaying(TreeMusicTrack track) {
        return active != null && active.id().equals(track.id());
    }

    public static boolean isPlayingPlaylist(TreeMusicPlaylist playlist) {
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
        playlistIndex = -1;
        next(client);
    }

    public static void stop(Minecraft client) {
        if (sound != null) {
            client.getSoundManager().stop(sound);
        }
        sound = null;
        active = null;
        playlistId = null;
    }

    /** Stops with the level; when a track has ended, a playlist goes on with its next track. */
    public static void tick(Minecraft client) {
        if (sound == null) {
            return;
        }
        if (client.level == null) {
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
     * Other players' music could only reach this client through the Tree Network, which carries no
     * music yet, so there is no sharing state to bring in line with the "hear others" setting.
     */
    public static void syncSharingState(Minecraft client) {
    }

    /** The playlist's next track that the level has; after the last one the playlist stops. */
    private static void next(Minecraft client) {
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
        stop(client);
    }

    private static void play(Minecraft client, TreeMusicTrack track) {
        if (sound != null) {
            client.getSoundManager().stop(sound);
        }
        sound = SimpleSoundInstance.forMusic(track.sound(), EmoteSelectPreferences.treeMusicVolume());
        client.getSoundManager().play(sound);
        active = track;
        if (EmoteSelectPreferences.treeMusicNowPlayingPopup()) {
            client.gui.setNowPlaying(Component.literal(track.title()));
        }
    }
}
