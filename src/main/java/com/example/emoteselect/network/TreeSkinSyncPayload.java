/*
 * Defines the skin_sync custom payload in the emoteselect namespace and its wire codec. The codec
 * writes and reads the player UUID, the PNG bytes and the slim flag, in that order.
 */
package com.example.emoteselect.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A player's new skin PNG: sent by that player's client to the server, which passes it on to the
 * other players so their clients show it at once.
 */
public record TreeSkinSyncPayload(UUID playerUuid, byte[] pngBytes, boolean slim) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TreeSkinSyncPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("emoteselect", "skin_sync"));
    /**
     * CustomPacketPayload.codec pairs the private writer with the private buffer constructor, so
     * encoding and decoding stay inside the record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TreeSkinSyncPayload> CODEC = CustomPacketPayload.codec(TreeSkinSyncPayload::write, TreeSkinSyncPayload::new);

    private TreeSkinSyncPayload(RegistryFriendlyByteBuf buffer) {
        // Fields are read in the same order that write() puts them; changing the order in one
        // without the other breaks every packet.
        this(buffer.readUUID(), buffer.readByteArray(), buffer.readBoolean());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(playerUuid);
        buffer.writeByteArray(pngBytes);
        buffer.writeBoolean(slim);
    }

    @Override
    public Type<TreeSkinSyncPayload> type() {
        return TYPE;
    }
}
