package com.example.emoteselect.client.treenetwork;

public final class TreeNetworkProtocol {
    public static final int VERSION = 1;
    /**
     * Upper bound on id length, enforced by TreeAppearanceState.validId.
     */
    public static final int MAX_ID_LENGTH = 192;
    /**
     * Cosmetic id lists are cut to this many valid entries.
     */
    public static final int MAX_COSMETICS = 24;
    public static final String MSG_PRESENCE = "presence";
    public static final String MSG_APPEARANCE_UPDATE = "appearance_update";
    public static final String MSG_EMOTE_START = "emote_start";
    public static final String MSG_EMOTE_STOP = "emote_stop";
    public static final String MSG_SKIN_CHANGED = "skin_changed";
    /**
     * Messages from one player to another, named by player name: payload from_name, to_name, text
     * (the shared position for MSG_LOCATION_SHARE, the message for MSG_CHAT, the screenshot's file
     * name for MSG_CHAT_SCREENSHOT, empty otherwise).
     */
    public static final String MSG_FRIEND_REQUEST = "friend_request";
    public static final String MSG_FRIEND_ACCEPT = "friend_accept";
    public static final String MSG_LOCATION_REQUEST = "location_request";
    public static final String MSG_LOCATION_SHARE = "location_share";
    public static final String MSG_CHAT = "chat";
    public static final String MSG_CHAT_SCREENSHOT = "chat_screenshot";
    /**
     * The Tree Music track a player plays: payload minecraft_uuid, track_id (empty once it stops),
     * volume (the sender's music volume) and nametag (whether the sender shows it under the name).
     */
    public static final String MSG_MUSIC = "music";

    private TreeNetworkProtocol() {
    }
}
