/*
 * Implements the backend interface over Supabase Auth and the REST endpoints, building every
 * request in request and routing it through send. Calls with no identity, the anonymous sign-up
 * and the token refresh, carry only the public key. Calls with an identity first get a token from
 * accessToken, and a 401 answer leads to one more try with a token from accessToken again, which
 * first marks the refused token expired when no sign-in is running. send turns non-2xx answers
 * into failures and parses the body. Writes to votes and comments are followed by recount, which
 * stores the row count on the suggestion.
 */
package com.example.emoteselect.client.treenetwork.backend;

import com.example.emoteselect.client.TreeSuggestion;
import com.example.emoteselect.client.TreeSuggestionComment;
import com.example.emoteselect.client.treenetwork.TreeNetworkConfig;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.client.treenetwork.auth.DevelopmentTreeIdentityProvider;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;
import com.example.emoteselect.client.treenetwork.auth.TreeNetworkSessionStore;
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
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Talks to Supabase: anonymous sessions over Auth, profile, appearance and suggestion forum rows
 * over the REST API.
 * A non-2xx answer fails the future with "Tree Network backend HTTP status during action".
 * REST calls carry the stored session's token, refreshed and stored again shortly before it
 * expires and once when it is refused.
 */
public final class SupabaseBackendClient implements TreeBackendClient {
    /**
     * Used both as the connect timeout and as every request's timeout.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(15);

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    private final String baseUrl;
    private final String publicKey;
    /**
     * The sign-in REST calls and realtime joins take their token from. One runs at a time, since
     * a refresh token works once.
     */
    private CompletableFuture<TreeIdentity> signIn = CompletableFuture.completedFuture(null);

    public SupabaseBackendClient(TreeNetworkConfig config) {
        // Trailing slashes are stripped because every path below starts with one; a base ending in
        // two slashes keeps neither of them.
        this.baseUrl = config.supabaseUrl().replaceAll("/+$", "");
        this.publicKey = config.publicKey();
    }

    @Override
    public CompletableFuture<TreeAuthSession> authenticateAnonymously() {
        // There is no identity here, so no bearer token is sent; session reads the user id, the
        // tokens and the expiry from the answer.
        return send("POST", "/auth/v1/signup", null, "{}", "", "anonymous sign in").thenApply(SupabaseBackendClient::session);
    }

    @Override
    public CompletableFuture<TreeAuthSession> refreshSession(String refreshToken) {
        JsonObject body = new JsonObject();
        body.addProperty("refresh_token", refreshToken);
        // The refresh token travels in the JSON body, and the same session parser reads the new
        // pair.
        return send("POST", "/auth/v1/token?grant_type=refresh_token", null, body.toString(), "", "session refresh")
                .thenApply(SupabaseBackendClient::session);
    }

    @Override
    public CompletableFuture<String> accessToken(TreeIdentity identity) {
        // An empty refused token means nothing is marked expired before the sign-in.
        return accessToken(identity, "");
    }

    /**
     * The token of the identity provider's sign-in, which reuses the stored session or refreshes
     * and stores it shortly before it expires; a refused token's session is refreshed first. Another
     * user's identity keeps its own token.
     */
    private synchronized CompletableFuture<String> accessToken(TreeIdentity identity, String refused) {
        // A new sign-in starts whenever the last one has finished, whether it succeeded or failed.
        // Callers that arrive while one is in flight share it, and synchronized stops two callers
        // from starting two sign-ins.
        if (signIn.isDone()) {
            // Marking the refused token expired first makes the sign-in that follows refresh the
            // session instead of reusing it.
            if (!refused.isEmpty()) TreeNetworkSessionStore.expire(refused);
            signIn = new DevelopmentTreeIdentityProvider(this).authenticate();
        }
        // handle swallows sign-in failures: if the sign-in failed or belongs to another user, the
        // identity's own token is used, so the request still goes out.
        return signIn.handle((current, error) -> current != null && current.userId().equals(identity.userId())
                ? current.accessToken() : identity.accessToken());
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
        // on_conflict=user_id with merge-duplicates turns a repeated upsert into an update of the
        // same row; updated_at comes from the client's clock.
        return send("POST", "/rest/v1/tree_profiles?on_conflict=user_id", identity, row.toString(),
                "resolution=merge-duplicates,return=minimal", "profile upsert")
                .<Void>thenApply(ignored -> null)
                .exceptionallyCompose(error -> {
                    // The minecraft_uuid column is unique: another anonymous user holds this UUID.
                    Throwable cause = error.getCause() == null ? error : error.getCause();
                    // The failure arrives wrapped, so its cause is inspected. String.valueOf keeps
                    // a null message from throwing, and any error other than a 409 is passed on as
                    // the unwrapped cause.
                    return CompletableFuture.failedFuture(String.valueOf(cause.getMessage()).startsWith("Tree Network backend HTTP 409 ")
                            ? new IllegalStateException("Minecraft UUID already belongs to another Supabase identity") : cause);
                });
    }

    @Override
    public CompletableFuture<Void> upsertAppearance(TreeIdentity identity, TreeAppearanceState state) {
        JsonObject row = appearanceJson(state);
        row.addProperty("user_id", identity.userId().toString());
        // The conflict key is minecraft_uuid, so each Minecraft UUID keeps one appearance row;
        // user_id is added on top of the shared row format.
        return send("POST", "/rest/v1/tree_appearances?on_conflict=minecraft_uuid", identity, row.toString(),
                "resolution=merge-duplicates,return=minimal", "appearance upsert").thenApply(ignored -> null);
    }

    @Override
    public CompletableFuture<List<TreeAppearanceState>> fetchAppearance(TreeIdentity identity, Collection<UUID> minecraftUuids) {
        if (minecraftUuids.isEmpty()) {
            // An empty set sends no request, which also avoids an empty in.() filter.
            return CompletableFuture.completedFuture(List.of());
        }
        // Two UUIDs a and b become in.(a,b), and the whole filter is URL-encoded once.
        String list = minecraftUuids.stream().map(UUID::toString).collect(Collectors.joining(",", "in.(", ")"));
        return send("GET", "/rest/v1/tree_appearances?select=*&minecraft_uuid=" + URLEncoder.encode(list, StandardCharsets.UTF_8),
                identity, null, "", "appearance fetch").thenApply(rows -> {
            List<TreeAppearanceState> states = new ArrayList<>();
            for (JsonElement row : rows.getAsJsonArray()) {
                // Rows that are not objects, or that fromJson gives back as null, are skipped
                // instead of failing the fetch.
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
        // The first page means offset 0 and 20 rows, with no category or status filter.
        return fetchSuggestions(identity, feed, "", "", 0, 20);
    }

    /**
     * One page of tree_suggestions; an empty category or status means any.
     */
    @Override
    public CompletableFuture<List<TreeSuggestion>> fetchSuggestions(TreeIdentity identity, String order, String category, String status, int offset, int limit) {
        // Any other order, unknown strings included, sorts newest first. The vote and comment
        // orders also break ties newest first.
        String sort = switch (order) {
            case "oldest" -> "created_at.asc";
            case "votes" -> "score.desc,created_at.desc";
            case "comments" -> "comment_count.desc,created_at.desc";
            default -> "created_at.desc";
        };
        // isBlank also treats whitespace-only values as no filter. Other values are URL-encoded
        // after eq., so category BUG adds &category=eq.BUG.
        String filters = (category.isBlank() ? "" : "&category=eq." + encode(category)) + (status.isBlank() ? "" : "&status=eq." + encode(status));
        return send("GET", "/rest/v1/tree_suggestions?select=*&order=" + sort + filters + "&offset=" + offset + "&limit=" + limit,
                identity, null, "", "suggestion fetch").thenApply(rows -> rows(rows, SupabaseBackendClient::suggestion));
    }

    @Override
    public CompletableFuture<List<TreeSuggestionComment>> fetchSuggestionComments(TreeIdentity identity, String suggestionId) {
        // Comments come back oldest first.
        return send("GET", "/rest/v1/tree_suggestion_comments?select=*&suggestion_id=eq." + encode(suggestionId) + "&order=created_at.asc",
                identity, null, "", "comment fetch").thenApply(rows -> rows(rows, SupabaseBackendClient::comment));
    }

    @Override
    public CompletableFuture<List<String>> fetchOwnSuggestionVotes(TreeIdentity identity, List<String> suggestionIds) {
        if (suggestionIds.isEmpty()) {
            // With no ids, no request is sent and the answer is an empty list.
            return CompletableFuture.completedFuture(List.of());
        }
        // Only this user's votes among the given ids are fetched, and only the suggestion_id
        // column is read back into the list.
        return send("GET", "/rest/v1/tree_suggestion_votes?select=suggestion_id&user_id=eq." + identity.userId()
                + "&suggestion_id=" + encode(suggestionIds.stream().collect(Collectors.joining(",", "in.(", ")"))),
                identity, null, "", "vote fetch").thenApply(rows -> rows(rows, row -> text(row, "suggestion_id")));
    }

    /**
     * Adds or removes this user's vote, then stores the count of votes as the suggestion's score.
     */
    @Override
    public CompletableFuture<Void> setSuggestionVote(TreeIdentity identity, String suggestionId, boolean voted) {
        JsonObject vote = new JsonObject();
        vote.addProperty("suggestion_id", suggestionId);
        vote.addProperty("user_id", identity.userId().toString());
        // Voting POSTs with ignore-duplicates, so a second vote still leaves one row; unvoting
        // deletes the row that matches both this suggestion and this user.
        CompletableFuture<JsonElement> change = voted
                ? send("POST", "/rest/v1/tree_suggestion_votes?on_conflict=suggestion_id,user_id", identity, vote.toString(), "resolution=ignore-duplicates,return=minimal", "suggestion vote")
                : send("DELETE", "/rest/v1/tree_suggestion_votes?suggestion_id=eq." + encode(suggestionId) + "&user_id=eq." + identity.userId(), identity, null, "", "suggestion vote");
        // The score stored is the full count of vote rows, not a step up or down, so repeating the
        // same call leaves the same score. Three rows after an insert store a score of 3.
        return change.thenCompose(ignored -> recount(identity, "tree_suggestion_votes", suggestionId, "score"));
    }

    @Override
    public CompletableFuture<TreeSuggestion> createSuggestion(TreeIdentity identity, String title, String body, String category) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", identity.userId().toString());
        row.addProperty("author_name", identity.minecraftName());
        row.addProperty("title", title);
        row.addProperty("description", body);
        row.addProperty("category", category);
        // New suggestions start as PENDING with both counters at 0.
        row.addProperty("status", TreeSuggestion.Status.PENDING.name());
        row.addProperty("score", 0);
        row.addProperty("comment_count", 0);
        // return=representation makes the answer an array that holds the inserted row, and its
        // first element is parsed back.
        return send("POST", "/rest/v1/tree_suggestions", identity, row.toString(), "return=representation", "suggestion post")
                .thenApply(rows -> suggestion(rows.getAsJsonArray().get(0).getAsJsonObject()));
    }

    /**
     * Adds the comment, then stores the count of comments on the suggestion.
     */
    @Override
    public CompletableFuture<TreeSuggestionComment> addSuggestionComment(TreeIdentity identity, String suggestionId, String body) {
        JsonObject row = new JsonObject();
        row.addProperty("suggestion_id", suggestionId);
        row.addProperty("user_id", identity.userId().toString());
        row.addProperty("author_name", identity.minecraftName());
        row.addProperty("body", body);
        // The comment is returned only after the count has been stored, and a failed recount fails
        // the whole future.
        return send("POST", "/rest/v1/tree_suggestion_comments", identity, row.toString(), "return=representation", "suggestion comment")
                .thenCompose(rows -> recount(identity, "tree_suggestion_comments", suggestionId, "comment_count")
                        .thenApply(ignored -> comment(rows.getAsJsonArray().get(0).getAsJsonObject())));
    }

    /**
     * Only the author's own row matches.
     */
    @Override
    public CompletableFuture<Void> deleteSuggestion(TreeIdentity identity, String suggestionId) {
        return send("DELETE", "/rest/v1/tree_suggestions?id=eq." + encode(suggestionId) + "&user_id=eq." + identity.userId(),
                identity, null, "", "suggestion delete").thenApply(ignored -> null);
    }

    private CompletableFuture<Void> recount(TreeIdentity identity, String table, String suggestionId, String column) {
        // Only suggestion_id is selected, because the rows are counted only by the size of the
        // returned array.
        return send("GET", "/rest/v1/" + table + "?select=suggestion_id&suggestion_id=eq." + encode(suggestionId), identity, null, "", "suggestion count")
                .thenCompose(rows -> {
                    JsonObject count = new JsonObject();
                    // The count is written into the given column, score or comment_count; five
                    // comment rows, for example, PATCH comment_count to 5.
                    count.addProperty(column, rows.getAsJsonArray().size());
                    return send("PATCH", "/rest/v1/tree_suggestions?id=eq." + encode(suggestionId), identity, count.toString(), "return=minimal", "suggestion count");
                })
                .thenApply(ignored -> null);
    }

    /**
     * Reads one tree_suggestions row. A missing or unknown status makes Status.valueOf throw, and
     * a missing score or comment_count also throws, which fails the caller's future.
     */
    private static TreeSuggestion suggestion(JsonObject row) {
        String category = text(row, "category");
        // Only the category BUG maps to Type.BUG; any other category, the empty one included,
        // becomes FEATURE.
        return new TreeSuggestion(text(row, "id"), text(row, "user_id"), text(row, "title"), text(row, "author_name"),
                text(row, "description"), category, "BUG".equals(category) ? TreeSuggestion.Type.BUG : TreeSuggestion.Type.FEATURE,
                TreeSuggestion.Status.valueOf(text(row, "status")), row.get("score").getAsInt(), row.get("comment_count").getAsInt(),
                OffsetDateTime.parse(text(row, "created_at")).toInstant());
    }

    private static TreeSuggestionComment comment(JsonObject row) {
        return new TreeSuggestionComment(text(row, "id"), text(row, "author_name"), text(row, "body"),
                OffsetDateTime.parse(text(row, "created_at")).toInstant());
    }

    private static <T> List<T> rows(JsonElement rows, Function<JsonObject, T> reader) {
        List<T> result = new ArrayList<>();
        // Every element must be a JSON object; reader decides how each one is turned into a value.
        for (JsonElement row : rows.getAsJsonArray()) result.add(reader.apply(row.getAsJsonObject()));
        return result;
    }

    private static String text(JsonObject row, String key) {
        // A missing key and a JSON null both read as an empty string.
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    private static String encode(String value) {
        // UTF-8 form encoding, for values placed into query filters.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The row an appearance is stored and broadcast as; TreeAppearanceState.fromJson reads it back.
     */
    public static JsonObject appearanceJson(TreeAppearanceState state) {
        JsonObject json = new JsonObject();
        JsonArray cosmetics = new JsonArray();
        // Cosmetic ids are copied into a JSON array in the order the state gives them.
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
        // ISO-8601 text from Instant.toString.
        json.addProperty("updated_at", state.updatedAt().toString());
        return json;
    }

    private static TreeAuthSession session(JsonElement body) {
        JsonObject json = body.getAsJsonObject();
        // An absolute expires_at in epoch seconds takes priority. Otherwise the expiry is now plus
        // expires_in, so 3600 gives one hour from the moment of parsing.
        Instant expiresAt = json.has("expires_at")
                ? Instant.ofEpochSecond(json.get("expires_at").getAsLong())
                : Instant.now().plusSeconds(json.get("expires_in").getAsLong());
        // The user id comes from the nested user object.
        return new TreeAuthSession(
                UUID.fromString(json.getAsJsonObject("user").get("id").getAsString()),
                json.get("access_token").getAsString(),
                json.get("refresh_token").getAsString(),
                expiresAt);
    }

    private CompletableFuture<JsonElement> send(String method, String path, TreeIdentity identity, String body, String prefer, String action) {
        // No identity means no token. With an identity, a 401 triggers exactly one retry with a
        // renewed token, and a second 401 is left for the status check below.
        CompletableFuture<HttpResponse<String>> sent = identity == null
                ? request(method, path, null, body, prefer)
                : accessToken(identity).thenCompose(token -> request(method, path, token, body, prefer).thenCompose(response -> response.statusCode() != 401
                        ? CompletableFuture.completedFuture(response)
                        : accessToken(identity, token).thenCompose(renewed -> request(method, path, renewed, body, prefer))));
        return sent.thenApply(response -> {
            // Integer division checks the status class: 204 gives 2 and passes, while 409 gives 4
            // and fails with the status in the message.
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("Tree Network backend HTTP " + response.statusCode() + " during " + action);
            }
            // Answers to return=minimal requests and other empty answers come back blank and
            // become an empty object, so only calls that ask for rows read an array.
            return response.body().isBlank() ? new JsonObject() : JsonParser.parseString(response.body());
        });
    }

    private CompletableFuture<HttpResponse<String>> request(String method, String path, String accessToken, String body, String prefer) {
        // The apikey header always carries the public key, and a null body becomes an empty body
        // for any method.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(TIMEOUT)
                .header("apikey", publicKey)
                .header("Accept", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // Auth calls go with the public key alone; REST calls carry the user's token.
        if (accessToken != null) request.header("Authorization", "Bearer " + accessToken);
        // GET and DELETE requests carry no body, so they get no Content-Type header.
        if (body != null) request.header("Content-Type", "application/json");
        if (!prefer.isEmpty()) request.header("Prefer", prefer);
        // Sent asynchronously on the shared client; the future fails on a connection error or the
        // timeout before send ever sees a status.
        return http.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
