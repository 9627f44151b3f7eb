/*
 * Carries a Minecraft UUID and a revision counter as one immutable record.
 */
package com.example.emoteselect.client.treenetwork.skin;

import java.util.UUID;

public record TreeSkinChangedEvent(UUID minecraftUuid, long revision) {}
