package com.example.emoteselect.client.treenetwork.backend;

import java.time.Instant;
import java.util.UUID;

/**
 * A Supabase Auth session: the user id, the JWT sent as bearer, the token that renews it, and
 * when the JWT expires.
 */
public record TreeAuthSession(UUID userId, String accessToken, String refreshToken, Instant expiresAt) {
}
