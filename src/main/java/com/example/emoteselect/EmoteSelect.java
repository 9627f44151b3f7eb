/*
 * Registers the tree skin sync payload for both directions and relays each copy a client sends to
 * the server on to every other connected player whose client can receive it. The sender never gets
 * its own payload back, and the payload type is registered for both directions before the receiver
 * is set up.
 */
package com.example.emoteselect;

import com.example.emoteselect.network.TreeSkinSyncPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * The common entrypoint: the skin sync payload goes both ways, and the server passes a player's
 * skin on to every other player whose client takes it.
 */
public final class EmoteSelect implements ModInitializer {
    @Override
    public void onInitialize() {
        PayloadTypeRegistry.playC2S().register(TreeSkinSyncPayload.TYPE, TreeSkinSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TreeSkinSyncPayload.TYPE, TreeSkinSyncPayload.CODEC);
        // The payload is forwarded exactly as received. canSend skips players whose client did not
        // register this type, so no one is sent a payload they cannot decode.
        ServerPlayNetworking.registerGlobalReceiver(TreeSkinSyncPayload.TYPE, (payload, context) -> {
            for (ServerPlayer player : context.server().getPlayerList().getPlayers()) {
                if (player != context.player() && ServerPlayNetworking.canSend(player, TreeSkinSyncPayload.TYPE)) {
                    ServerPlayNetworking.send(player, payload);
                }
            }
        });
    }
}
