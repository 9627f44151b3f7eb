package com.example.emoteselect.client.treenetwork.backend;

import com.example.emoteselect.client.TreeSuggestion;
import com.example.emoteselect.client.treenetwork.TreeNetworkConfig;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * Talks to Supabase: anonymous sessions over Auth, profile and appearance rows over the REST API.
 * A non-2xx answer fails the future with "Tree Network backend HTTP status during action".
 */
public final class SupabaseBackendClient implements TreeBackendClient {
    private static final Duration TIMEOUT = Duration.ofSeconds(15);

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    private final String baseUrl;
    private final String publicKey;

    public SupabaseBackendClient(TreeNetworkConfig config) {
        this.baseUrl = config.supabaseUrl().replaceAll("/+$", "");
        this.publicKey = config.publicKey();
    }

    @Override
    public CompletableFuture<TreeAuthSession> authenticateAnonymously() {
        return send("POST", "/auth/v1/signup", null, "{}", "", "anonymous sign in").thenApply(SupabaseBackendClient::session);
    }

    @Override
    public CompletableFuture<TreeAuthSession> refreshSession(String refreshToken) {
        JsonObject body = new JsonObject();
        body.addProperty("refresh_token", refreshToken);
        return send("POST", "/auth/v1/token?grant_type=refresh_token", null, body.toString(), "", "session refresh")
                .thenApply(SupabaseBackendClient::session);
    }

    @Override
    public CompletableFuture<Void> upsertProfile(TreeIdentity identity, String clientVersion, int protocolVersion) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", identity.userId().toString());
        row.addProperty("minecraft_uuid", identity.minecraftUuid().toString());
        row.addProperty("minecraft_name", identity.minecraftName());
        row.addProperty("verified", identity.verified());
        row.addProperty("client_version", clientVersion);
        row.addProperty("protocol_version", protocolVersion);
        row.addProperty("updated_at", Instant.now().toString());
        return send("POST", "/rest/v1/tree_profiles?on_conflict=user_id", identity, row.toString(),
                "resolution=merge-duplicates,return=minimal", "profile upsert")
                .<Void>thenApply(ignored -> null)
                .exceptionallyCompose(error -> {
                    // The minecraft_uuid column is unique: another anonymous user holds this UUID.
                    Throwable cause = error.getCause() == null ? error : error.getCause();
                    return CompletableFuture.failedFuture(String.valueOf(cause.getMessage()).startsWith("Tree Network backend HTTP 409 ")
                            ? new IllegalStateException("Minecraft UUID already belongs to another Supabase identity") : cause);
                });
    }

    @Override
    public CompletableFuture<Void> upsertAppearance(TreeIdentity identity, TreeAppearanceState state) {
        JsonObject row = appearanceJson(state);
        row.addProperty("user_id", identity.userId().toString());
        return send("POST", "/rest/v1/tree_appearances?on_conflict=minecraft_uuid", identity, row.toString(),
                "resolution=merge-duplicates,return=minimal", "appearance upsert").thenApply(ignored -> null);
    }

    @Override
    public CompletableFuture<List<TreeAppearanceState>> fetchAppearance(TreeIdentity identity, Collection<UUID> minecraftUuids) {
        if (minecraftUuids.isEmpty()) {
            return CompletableFuture.completedFuture(List.of());
        }
        String list = minecraftUuids.stream().map(UUID::toString).collect(Collectors.joining(",", "in.(", ")"));
        return send("GET", "/rest/v1/tree_appearances?select=*&minecraft_uuid=" + URLEncoder.encode(list, StandardCharsets.UTF_8),
                identity, null, "", "appearance fetch").thenApply(rows -> {
            List<TreeAppearanceState> states = new ArrayList<>();
            for (JsonElement row : rows.getAsJsonArray()) {
                TreeAppearanceState state = row.isJsonObject() ? TreeAppearanceState.fromJson(row.getAsJsonObject()) : null;
                if (state != null) states.add(state);
            }
            return states;
        });
    }

    /**
     * The feed is the sort order of the forum's first page.
     */
    @Override
    public CompletableFuture<List<TreeSuggestion>> fetchSuggestions(TreeIdentity identity, String feed) {
        return fetchSuggestions(identity, feed, "", "", 0, 20);
    }

    /**
     * The row an appearance is stored and broadcast as; TreeAppearanceState.fromJson reads it back.
     */
    public static JsonObject appearanceJson(TreeAppearanceState state) {
        JsonObject json = new JsonObject();
        JsonArray cosmetics = new JsonArray();
        state.cosmetics().forEach(cosmetics::add);
        json.addProperty("minecraft_uuid", state.minecraftUuid().toString());
        json.add("cosmetic_ids", cosmetics);
        json.addProperty("aura_id", state.aura());
        json.addProperty("particle_id", state.particle());
        json.addProperty("arrowtrail_id", state.arrowtrail());
        json.addProperty("nametag_id", state.nametag());
        json.addProperty("pet_enabled", state.petEnabled());
        json.addProperty("pet_id", state.storedPetId());
        json.addProperty("pet_name", state.petName());
        json.addProperty("revision", state.revision());
        json.addProperty("updated_at", state.updatedAt().toString());
        return json;
    }

    private static TreeAuthSession session(JsonElement body) {
        JsonObject json = body.getAsJsonObject();
        Instant expiresAt = json.has("expires_at")
                ? Instant.ofEpochSecond(json.get("expires_at").getAsLong())
                : Instant.now().plusSeconds(json.get("expires_in").getAsLong());
        return new TreeAuthSession(
                UUID.fromString(json.getAsJsonObject("user").get("id").getAsString()),
                json.get("access_token").getAsString(),
                json.get("refresh_token").getAsString(),
                expiresAt);
    }

    private CompletableFuture<JsonElement> send(String method, String path, TreeIdentity identity, String body, String prefer, String action) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(TIMEOUT)
                .header("apikey", publicKey)
                .header("Accept", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // Auth calls go with the public key alone; REST calls carry the user's token.
        if (identity != null) request.header("Authorization", "Bearer " + identity.accessToken());
        if (body != null) request.header("Content-Type", "application/json");
        if (!prefer.isEmpty()) request.header("Prefer", prefer);
        return http.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("Tree Network backend HTTP " + response.statusCode() + " during " + action);
            }
            return response.body().isBlank() ? new JsonObject() : JsonParser.parseString(response.body());
        });
    }
}
