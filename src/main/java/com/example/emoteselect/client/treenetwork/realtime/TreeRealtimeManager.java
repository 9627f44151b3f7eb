/*
 * Keeps one websocket to Supabase Realtime and joins one channel per server context. connect opens
 * the socket asynchronously, and opened then sends the join with a current access token. An
 * accepted join reply sets joined, tracks presence and flushes the broadcasts queued meanwhile.
 * Inbound frames pass through receive, which hands decoded messages to TreeNetworkManager.
 * Callbacks arrive on HttpClient and timer threads, so all mutable state is guarded by this
 * object's monitor. A generation counter turns callbacks of a replaced socket into no-ops.
 */
package com.example.emoteselect.client.treenetwork.realtime;

import com.example.emoteselect.client.treenetwork.TreeNetworkConfig;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.TreeNetworkProtocol;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;
import com.example.emoteselect.client.treenetwork.backend.SupabaseBackendClient;
import com.example.emoteselect.client.treenetwork.context.TreeNetworkContext;
import com.example.emoteselect.client.treenetwork.emote.TreeEmoteEvent;
import com.example.emoteselect.client.treenetwork.skin.TreeSkinChangedEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One Supabase Realtime channel per server context (Phoenix protocol 1.0.0 over a websocket):
 * broadcasts the TreeNetworkProtocol messages, tracks presence keyed by Minecraft UUID, sends a
 * heartbeat every 25 s and reconnects with a growing delay when the connection is lost.
 */
public final class TreeRealtimeManager {
    private static final long HEARTBEAT_SECONDS = 25L;
    private static final long MAX_RECONNECT_DELAY_SECONDS = 30L;

    private final TreeNetworkManager manager;
    private final TreeNetworkConfig config;
    private final HttpClient http = HttpClient.newHttpClient();
    /**
     * A single daemon thread runs both heartbeats and reconnect delays, so it never keeps the game
     * process alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "tree-realtime");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Presence keys currently in the channel; join sends the Minecraft UUID as the key, so these
     * are normally UUID strings.
     */
    private final Set<String> presences = new HashSet<>();
    /**
     * Broadcast payloads waiting for the channel join to be confirmed.
     */
    private final List<JsonObject> pending = new ArrayList<>();
    private TreeIdentity identity;
    private String topic;
    private WebSocket socket;
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);
    /**
     * Raised by every connect, leave, loss and new socket; callbacks of an older value are stale.
     */
    private int generation;
    /**
     * Counter behind nextRef; it is never reset, so refs stay unique across reconnects.
     */
    private long nextRef;
    /**
     * Ref of the phx_join on the current socket; the reply carrying it completes the join, and
     * later messages send it as join_ref.
     */
    private String joinRef;
    /**
     * Ref of the heartbeat still awaiting its reply, or null once it is answered or after close.
     */
    private String heartbeatRef;
    private boolean joined;
    private boolean stopped;
    /**
     * Losses since the last accepted join; this count drives the backoff delay and the choice
     * between CONNECTING and RECONNECTING.
     */
    private int failures;
    /**
     * The volatile fields are read by unsynchronized accessors from other threads.
     */
    private volatile TreeRealtimeStatus status;
    private volatile String lastEvent = "";
    /**
     * Counts every loss over the manager's life; unlike failures, nothing here resets it.
     */
    private volatile int reconnectAttempts;

    public TreeRealtimeManager(TreeNetworkManager manager, TreeNetworkConfig config) {
        this.manager = manager;
        this.config = config;
        this.status = config.realtimeEnabled() ? TreeRealtimeStatus.IDLE : TreeRealtimeStatus.DISABLED;
        if (config.realtimeEnabled()) {
            // The heartbeat runs for the manager's whole life, whether or not a channel is open;
            // heartbeat itself does nothing when there is no socket.
            timer.scheduleAtFixedRate(this::heartbeat, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void connect(TreeIdentity identity, TreeNetworkContext context) {
        if (!config.realtimeEnabled() || stopped || identity == null || context == null || !context.active()) {
            return;
        }
        // close raises the generation first, so callbacks of a previous socket and any pending
        // reconnect become stale before the new socket opens.
        close();
        this.identity = identity;
        this.topic = "realtime:tree:" + context.hash();
        // Resetting failures makes open report CONNECTING rather than RECONNECTING.
        failures = 0;
        open();
    }

    public synchronized void leave() {
        // The leave is only sent on a joined channel. It goes into the send chain, and close waits
        // for that chain before closing the socket.
        if (socket != null && joined) {
            send(topic, "phx_leave", new JsonObject(), nextRef(), joinRef);
        }
        close();
        // With topic null, later broadcasts are dropped and lost ignores any late failure.
        topic = null;
        if (!stopped) {
            status = config.realtimeEnabled() ? TreeRealtimeStatus.IDLE : TreeRealtimeStatus.DISABLED;
        }
    }

    public synchronized void shutdown() {
        // leave runs first, while stopped is still false; the STOPPED status below then replaces
        // whatever leave set.
        leave();
        stopped = true;
        // shutdownNow also cancels a reconnect waiting on the timer.
        timer.shutdownNow();
        status = TreeRealtimeStatus.STOPPED;
    }

    public void publishAppearance(TreeAppearanceState state) {
        broadcast(TreeNetworkProtocol.MSG_APPEARANCE_UPDATE, SupabaseBackendClient.appearanceJson(state));
    }

    public void publishEmote(TreeEmoteEvent event) {
        JsonObject payload = new JsonObject();
        payload.addProperty("minecraft_uuid", event.minecraftUuid().toString());
        payload.addProperty("emote_id", event.emoteId());
        payload.addProperty("sequence_id", event.sequenceId());
        payload.addProperty("started_at", event.startedAtMillis());
        broadcast(event.stop() ? TreeNetworkProtocol.MSG_EMOTE_STOP : TreeNetworkProtocol.MSG_EMOTE_START, payload);
    }

    public void publishSkinChanged(TreeSkinChangedEvent event) {
        JsonObject payload = new JsonObject();
        payload.addProperty("minecraft_uuid", event.minecraftUuid().toString());
        payload.addProperty("revision", event.revision());
        broadcast(TreeNetworkProtocol.MSG_SKIN_CHANGED, payload);
    }

    public void publishFriendMessage(String event, String fromName, String toName, String text) {
        JsonObject payload = new JsonObject();
        payload.addProperty("from_name", fromName);
        payload.addProperty("to_name", toName);
        payload.addProperty("text", text);
        broadcast(event, payload);
    }

    public void publishMusic(UUID player, String trackId, float volume, boolean nametag) {
        JsonObject payload = new JsonObject();
        payload.addProperty("minecraft_uuid", player.toString());
        payload.addProperty("track_id", trackId);
        payload.addProperty("volume", volume);
        payload.addProperty("nametag", nametag);
        broadcast(TreeNetworkProtocol.MSG_MUSIC, payload);
    }

    public TreeRealtimeStatus status() {
        return status;
    }

    /**
     * Players present in the channel, this one included.
     */
    public synchronized int presenceCount() {
        return presences.size();
    }

    public synchronized boolean hasRemotePresence(UUID uuid) {
        return uuid != null && presences.contains(uuid.toString())
                && (identity == null || !uuid.equals(identity.minecraftUuid()));
    }

    public String lastEvent() {
        return lastEvent;
    }

    public int reconnectAttempts() {
        return reconnectAttempts;
    }

    private synchronized void broadcast(String event, JsonObject payload) {
        // Outside a context the message is dropped, not queued.
        if (topic == null) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", "broadcast");
        message.addProperty("event", event);
        message.add("payload", payload);
        if (joined) {
            send(topic, "broadcast", message, nextRef(), joinRef);
        } else {
            // Held until joinReply; close clears the queue, so anything queued for a socket that
            // is lost is never sent.
            pending.add(message);
        }
    }

    /**
     * Called only with the lock held, from connect or from the reconnect task.
     */
    private void open() {
        status = failures == 0 ? TreeRealtimeStatus.CONNECTING : TreeRealtimeStatus.RECONNECTING;
        // The generation this socket belongs to; both its listener and its completion callback
        // carry this number.
        int opened = ++generation;
        String base = config.supabaseUrl().replaceAll("/+$", "").replaceFirst("^http", "ws");
        URI uri = URI.create(base + "/realtime/v1/websocket?apikey="
                + URLEncoder.encode(config.publicKey(), StandardCharsets.UTF_8) + "&vsn=1.0.0");
        // A failure or the ten-second connect timeout reaches opened as its error argument.
        http.newWebSocketBuilder().connectTimeout(Duration.ofSeconds(10)).buildAsync(uri, new Listener(opened))
                .whenComplete((webSocket, error) -> opened(opened, webSocket, error));
    }

    private synchronized void opened(int opened, WebSocket webSocket, Throwable error) {
        // The attempt was replaced while it was connecting, so the fresh socket is dropped unused.
        if (opened != generation) {
            if (webSocket != null) webSocket.abort();
            return;
        }
        if (error != null) {
            lost(opened, error);
            return;
        }
        socket = webSocket;
        // A new socket starts a new send chain, so its first message does not wait on the old
        // socket's sends.
        sending = CompletableFuture.completedFuture(null);
        // The join carries the session's current token, refreshed first when it is about to expire.
        manager.backend().accessToken(identity).whenComplete((token, failure) -> join(opened, token == null ? identity.accessToken() : token));
    }

    private synchronized void join(int opened, String accessToken) {
        // Checked again because the token fetch completes later, by which time a connect, a leave
        // or a loss may have raised the generation.
        if (opened != generation) {
            return;
        }
        // The join uses its own ref as both ref and join_ref, and receive matches the reply by
        // that ref.
        joinRef = nextRef();
        JsonObject config = new JsonObject();
        JsonObject broadcast = new JsonObject();
        // self set to false keeps the server from echoing this client's own broadcasts back to it.
        broadcast.addProperty("self", false);
        JsonObject presence = new JsonObject();
        presence.addProperty("key", identity.minecraftUuid().toString());
        config.add("broadcast", broadcast);
        config.add("presence", presence);
        JsonObject payload = new JsonObject();
        payload.add("config", config);
        payload.addProperty("access_token", accessToken);
        send(topic, "phx_join", payload, joinRef, joinRef);
    }

    /**
     * The connection is gone: drop it and try again after 1, 2, 4 ... up to 30 seconds.
     */
    private synchronized void lost(int lostGeneration, Throwable error) {
        if (lostGeneration != generation || topic == null || stopped) {
            return;
        }
        manager.recordRealtimeError(error);
        manager.log("Realtime connection lost; reconnecting");
        close();
        failures++;
        reconnectAttempts++;
        status = TreeRealtimeStatus.RECONNECTING;
        // close above raised the generation; a connect or leave before the delay ends raises it
        // again, and the reopen is then skipped.
        int waiting = generation;
        // failures was already raised, so the first loss waits 1 s, then 2, 4, 8 and 16. From the
        // sixth loss the shift stays at 32 and the cap gives 30. Capping the shift count also
        // keeps the shift from overflowing.
        long delay = Math.min(MAX_RECONNECT_DELAY_SECONDS, 1L << Math.min(failures - 1, 5));
        timer.schedule(() -> {
            synchronized (this) {
                if (waiting == generation && !stopped) open();
            }
        }, delay, TimeUnit.SECONDS);
    }

    /**
     * Callers hold the lock. The generation bump turns every callback of the closed socket into a
     * no-op.
     */
    private void close() {
        generation++;
        WebSocket closing = socket;
        socket = null;
        joined = false;
        heartbeatRef = null;
        presences.clear();
        pending.clear();
        if (closing != null) {
            // The close frame waits for the queued sends, ignoring any failure among them, and
            // abort runs whether or not the close frame went out.
            sending.handle((ignored, error) -> null)
                    .thenCompose(ignored -> closing.sendClose(WebSocket.NORMAL_CLOSURE, ""))
                    .whenComplete((ignored, error) -> closing.abort());
        }
    }

    private synchronized void heartbeat() {
        // Nothing is checked while no socket is open, for example during a reconnect delay.
        if (socket == null) {
            return;
        }
        // The last heartbeat got no reply within a whole period: the connection is dead.
        if (heartbeatRef != null) {
            lost(generation, new IOException("Realtime heartbeat timed out"));
            return;
        }
        heartbeatRef = nextRef();
        // Heartbeats go to the phoenix topic without a join_ref, and they are sent on any open
        // socket, joined or not.
        send("phoenix", "heartbeat", new JsonObject(), heartbeatRef, null);
    }

    private synchronized void receive(int received, String text) {
        if (received != generation) {
            return;
        }
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException error) {
            return;
        }
        String event = string(message, "event");
        String ref = string(message, "ref");
        JsonObject payload = message.has("payload") && message.get("payload").isJsonObject() ? message.getAsJsonObject("payload") : new JsonObject();
        // Replies are matched before the topic check because heartbeat replies come back on the
        // phoenix topic.
        if (event.equals("phx_reply")) {
            if (ref.equals(heartbeatRef)) {
                heartbeatRef = null;
            } else if (ref.equals(joinRef) && !joined) {
                joinReply(string(payload, "status"), payload);
            }
            return;
        }
        // topic is always set while the generation matches, because leave clears it only after
        // close has raised the generation.
        if (!topic.equals(string(message, "topic"))) {
            return;
        }
        switch (event) {
            // presence_state lists everyone present; here keys are only added, never removed.
            case "presence_state" -> presences.addAll(payload.keySet());
            case "presence_diff" -> presenceDiff(payload);
            case "broadcast" -> {
                // For broadcasts the inner event name is what gets dispatched and recorded as
                // lastEvent.
                event = string(payload, "event");
                dispatch(event, payload.has("payload") && payload.get("payload").isJsonObject() ? payload.getAsJsonObject("payload") : new JsonObject());
            }
            case "phx_error" -> {
                lost(generation, new IOException("Realtime channel error"));
                return;
            }
            default -> {
                return;
            }
        }
        lastEvent = event;
        if (config.debugLogging()) manager.log("Realtime receive: " + event);
    }

    private void joinReply(String replyStatus, JsonObject payload) {
        // A refused join is logged and stops there: joined stays false, queued broadcasts stay
        // queued and no retry is scheduled.
        if (!replyStatus.equals("ok")) {
            manager.recordRealtimeError(new IllegalStateException("Realtime join refused: " + payload.get("response")));
            manager.log("Realtime join refused");
            return;
        }
        joined = true;
        // Only an accepted join resets the backoff.
        failures = 0;
        status = TreeRealtimeStatus.JOINED;
        manager.log("Realtime channel joined");
        JsonObject meta = new JsonObject();
        meta.addProperty("minecraft_uuid", identity.minecraftUuid().toString());
        meta.addProperty("user_id", identity.userId().toString());
        meta.addProperty("name", identity.minecraftName());
        meta.addProperty("protocol", TreeNetworkProtocol.VERSION);
        JsonObject track = new JsonObject();
        track.addProperty("type", "presence");
        track.addProperty("event", "track");
        track.add("payload", meta);
        // The presence track goes out before the queued broadcasts, which then follow in the order
        // they were queued.
        send(topic, TreeNetworkProtocol.MSG_PRESENCE, track, nextRef(), joinRef);
        for (JsonObject message : pending) {
            send(topic, "broadcast", message, nextRef(), joinRef);
        }
        pending.clear();
    }

    private void presenceDiff(JsonObject payload) {
        JsonObject joins = payload.has("joins") && payload.get("joins").isJsonObject() ? payload.getAsJsonObject("joins") : new JsonObject();
        JsonObject leaves = payload.has("leaves") && payload.get("leaves").isJsonObject() ? payload.getAsJsonObject("leaves") : new JsonObject();
        for (String key : leaves.keySet()) {
            // A key that both leaves and joins in one diff stays present and is not reported as
            // leaving.
            if (joins.has(key)) continue;
            presences.remove(key);
            try {
                UUID uuid = UUID.fromString(key);
                if (!uuid.equals(identity.minecraftUuid())) manager.handlePresenceLeave(uuid);
            } catch (IllegalArgumentException ignored) {
                // A presence key that is not a Minecraft UUID belongs to no player.
            }
        }
        for (String key : joins.keySet()) {
            // add returns false for a key already present, so a repeated join does not notify
            // twice, and the player's own key never notifies.
            if (presences.add(key) && !key.equals(identity.minecraftUuid().toString())) manager.handlePresenceJoin();
        }
    }

    private void dispatch(String event, JsonObject payload) {
        // A missing field makes get return null and the getAs call throw, and a bad UUID throws as
        // well. Any RuntimeException, including one from a handler, drops just this message.
        try {
            switch (event) {
                case TreeNetworkProtocol.MSG_APPEARANCE_UPDATE -> {
                    TreeAppearanceState state = TreeAppearanceState.fromJson(payload);
                    if (state != null) manager.handleRealtimeAppearance(state);
                }
                case TreeNetworkProtocol.MSG_EMOTE_START, TreeNetworkProtocol.MSG_EMOTE_STOP -> manager.handleRealtimeEmote(new TreeEmoteEvent(
                        UUID.fromString(string(payload, "minecraft_uuid")), string(payload, "emote_id"),
                        payload.get("sequence_id").getAsLong(), event.equals(TreeNetworkProtocol.MSG_EMOTE_STOP),
                        payload.get("started_at").getAsLong()));
                case TreeNetworkProtocol.MSG_SKIN_CHANGED -> manager.handleRealtimeSkinChanged(new TreeSkinChangedEvent(
                        UUID.fromString(string(payload, "minecraft_uuid")), payload.get("revision").getAsLong()));
                case TreeNetworkProtocol.MSG_FRIEND_REQUEST, TreeNetworkProtocol.MSG_FRIEND_ACCEPT, TreeNetworkProtocol.MSG_LOCATION_REQUEST,
                        TreeNetworkProtocol.MSG_LOCATION_SHARE, TreeNetworkProtocol.MSG_CHAT, TreeNetworkProtocol.MSG_CHAT_SCREENSHOT -> manager.handleRealtimeFriendMessage(event, string(payload, "from_name"),
                        string(payload, "to_name"), string(payload, "text"));
                case TreeNetworkProtocol.MSG_MUSIC -> manager.handleRealtimeMusic(UUID.fromString(string(payload, "minecraft_uuid")),
                        string(payload, "track_id"), payload.get("volume").getAsFloat(), payload.get("nametag").getAsBoolean());
                default -> {
                }
            }
        } catch (RuntimeException malformed) {
            if (config.debugLogging()) manager.log("Realtime message dropped: " + event);
        }
    }

    private void send(String channel, String event, JsonObject payload, String ref, String messageJoinRef) {
        WebSocket target = socket;
        if (target == null) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("topic", channel);
        message.addProperty("event", event);
        message.add("payload", payload);
        message.addProperty("ref", ref);
        message.addProperty("join_ref", messageJoinRef);
        String text = message.toString();
        // The websocket takes one message at a time, so each send waits for the one before.
        sending = sending.handle((ignored, error) -> null).thenCompose(ignored -> target.sendText(text, true));
    }

    private String nextRef() {
        return Long.toString(++nextRef);
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Absent values and JSON null read as the empty string, so the equals checks in receive
        // never meet null.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * One listener per socket, bound to the generation that opened it.
     */
    private final class Listener implements WebSocket.Listener {
        private final int opened;
        private final StringBuilder text = new StringBuilder();

        private Listener(int opened) {
            this.opened = opened;
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                String message = text.toString();
                text.setLength(0);
                receive(opened, message);
            }
            // Asks for exactly one more message; without this request the websocket delivers
            // nothing further.
            webSocket.request(1);
            // Returning null lets the platform reuse the data at once; it was already copied into
            // the builder.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            // A close from either side is treated as a loss; after a deliberate close the
            // generation no longer matches and lost ignores it.
            lost(opened, new IOException("Realtime connection closed: " + statusCode));
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            lost(opened, error);
        }
    }
}
