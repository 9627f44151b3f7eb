package com.example.emoteselect.client;

import java.util.List;

/**
 * A saved playlist (EmoteSelectPreferences.MusicPlaylistData) with its track ids in play order.
 */
public record TreeMusicPlaylist(String id, String name, List<String> trackIds) {
}
