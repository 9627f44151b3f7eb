/*
 * Carries a user id, Minecraft UUID and name, access token and verified flag; a null name or token
 * is stored as an empty string.
 */
package com.example.emoteselect.client.treenetwork.auth;

import java.util.UUID;

public record TreeIdentity(
        UUID userId,
        UUID minecraftUuid,
        String minecraftName,
        String accessToken,
        boolean verified
) {
    public TreeIdentity {
        minecraftName = minecraftName == null ? "" : minecraftName;
        accessToken = accessToken == null ? "" : accessToken;
    }
}
