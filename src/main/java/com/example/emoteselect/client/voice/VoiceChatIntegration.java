/*
 * Holds voice chat state in static volatile fields that the plugin callbacks write and client code
 * reads. Every query requires both that the voicechat mod is loaded and that a connection is
 * marked. Until then, muted and push-to-talk report false, and their suppliers return false until
 * attach replaces them.
 */
package com.example.emoteselect.client.voice;

import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class VoiceChatIntegration {
    private static volatile boolean connected;
    private static volatile Supplier<Boolean> muted = () -> false;
    private static volatile Supplier<Boolean> pushToTalk = () -> false;

    private VoiceChatIntegration() {}

    public static boolean installed() {
        return FabricLoader.getInstance().isModLoaded("voicechat");
    }

    public static boolean connected() {
        return installed() && connected;
    }

    public static boolean muted() {
        return connected() && muted.get();
    }

    public static boolean pushToTalkPressed() {
        return connected() && pushToTalk.get();
    }

    public static void attach(Supplier<Boolean> mutedStatus, Supplier<Boolean> pushToTalkStatus) {
        muted = mutedStatus;
        pushToTalk = pushToTalkStatus;
    }

    public static void setConnected(boolean value) {
        connected = value;
    }

    /**
     * Clears the flag whenever there is no level or player, so leaving a world reports
     * disconnected until the next connection event.
     */
    public static void tick(Minecraft client) {
        if (client.level == null || client.player == null) {
            connected = false;
        }
    }
}
