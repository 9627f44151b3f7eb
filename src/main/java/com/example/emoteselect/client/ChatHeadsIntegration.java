/*
 * Keeps a flag that is true when the chat_heads mod is loaded and the CHAT_HEADS widget is on;
 * sync must run again whenever either of these changes.
 */
package com.example.emoteselect.client;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Bridge to the separate Chat Heads mod: whether its heads should show follows the CHAT_HEADS
 * widget, re-read by sync() whenever that flag flips.
 */
public final class ChatHeadsIntegration {
    /**
     * volatile, so a value written by sync on one thread is seen by readers on another.
     */
    private static volatile boolean active;

    private ChatHeadsIntegration() {
    }

    public static void sync() {
        active = FabricLoader.getInstance().isModLoaded("chat_heads") && EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.CHAT_HEADS.id());
    }
}
