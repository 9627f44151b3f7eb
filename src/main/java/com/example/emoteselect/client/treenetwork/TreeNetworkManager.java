/*
 * Keeps one client-wide link to the Tree Network backend and realtime channel, and mirrors remote
 * players' cosmetics, nametags, emotes, skin refreshes and music onto the matching entities in the
 * current level. initializeAsync loads the config, builds the backend client, realtime manager and
 * identity provider, then authenticates and upserts a profile, moving status through INITIALIZING,
 * AUTHENTICATING and SYNCING to READY or ERROR. tick drives everything else: it resets per-player
 * state when the level or resolved server context changes, joins the context channel, fetches
 * appearances and reconciles visible players against the cache. Realtime and presence handlers
 * pass their work to the client thread with client.execute before touching the per-player maps,
 * and the publish methods do nothing unless status is READY and the context is active.
 */
package com.example.emoteselect.client.treenetwork;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ActiveEmote;
import com.example.emoteselect.client.ClientEmoteState;
import com.example.emoteselect.client.EmoteSelectClient;
import com.example.emoteselect.client.NametagCustomizationState;
import com.example.emoteselect.client.TreeMusicManager;
import com.example.emoteselect.client.TreePetManager;
import com.example.emoteselect.client.TreeSkinRefreshService;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.client.treenetwork.auth.DevelopmentTreeIdentityProvider;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentityProvider;
import com.example.emoteselect.client.treenetwork.backend.NoopTreeBackendClient;
import com.example.emoteselect.client.treenetwork.backend.SupabaseBackendClient;
import com.example.emoteselect.client.treenetwork.backend.TreeBackendClient;
import com.example.emoteselect.client.treenetwork.cache.TreeNetworkCache;
import com.example.emoteselect.client.treenetwork.context.TreeNetworkContext;
import com.example.emoteselect.client.treenetwork.context.TreeServerContextResolver;
import com.example.emoteselect.client.treenetwork.emote.TreeEmoteEvent;
import com.example.emoteselect.client.treenetwork.realtime.TreeRealtimeManager;
import com.example.emoteselect.client.treenetwork.realtime.TreeRealtimeStatus;
import com.example.emoteselect.client.treenetwork.skin.TreeSkinChangedEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

public final class TreeNetworkManager
{
    /**
     * Single shared instance; the private constructor means every caller goes through instance().
     */
    private static final TreeNetworkManager INSTANCE = new TreeNetworkManager();

    /**
     * Client version label sent with the protocol version when the profile is upserted after
     * authentication.
     */
    private static final String CLIENT_VERSION = "tree-client";

    private final TreeNetworkCache cache = new TreeNetworkCache();
    /**
     * Loaded once here so the initial status can be chosen, and loaded again on every
     * initializeAsync call.
     */
    private TreeNetworkConfig config = TreeNetworkConfig.load();
    /**
     * Starts as the no-op client and is replaced only once initializeAsync finds a usable config.
     */
    private TreeBackendClient backend = new NoopTreeBackendClient();
    /**
     * Null until initialization starts, which is why every realtime call and getter checks for
     * null first.
     */
    private TreeRealtimeManager realtime;
    private TreeIdentityProvider identityProvider;
    /**
     * Volatile because the authentication callback writes it off the client thread while tick and
     * the handlers read it.
     */
    private volatile TreeIdentity identity;
    private TreeNetworkContext context = TreeNetworkContext.none();
    /**
     * Volatile for the same reason as identity; the async start chain and the publish paths both
     * read and write it.
     */
    private volatile TreeNetworkStatus status = this.config.usable() ? TreeNetworkStatus.CONFIGURING : TreeNetworkStatus.DISABLED;
    private String lastError = "";
    /**
     * Set for the whole async start so repeated ticks cannot launch a second authentication while
     * one is in flight.
     */
    private volatile boolean initializing;
    /**
     * Makes the disabled diagnostics print once per disabled spell instead of every tick.
     */
    private boolean disabledLogged;
    /**
     * Sorted, joined UUID list of the level's players at the last resync; reset to empty to force
     * a resync on the next active tick.
     */
    private String lastPlayerListKey = "";
    /**
     * Makes the join log print once per distinct context hash, even if the same context is left
     * and rejoined.
     */
    private String lastLoggedContextHash = "";
    /**
     * Remote player UUID to the entity id their appearance was last applied to, so that id can be
     * cleared when they leave or respawn.
     */
    private final Map<UUID, Integer> remoteEntityIds = new HashMap<>();
    /**
     * Per player, the revision token of the appearance last applied, so reconcile reapplies only
     * when the cached state changes.
     */
    private final Map<UUID, String> appliedRemoteStates = new HashMap<>();
    /**
     * At most one waiting emote per player; a newer event for the same player replaces the older
     * one.
     */
    private final Map<UUID, TreeEmoteEvent> pendingRemoteEmotes = new HashMap<>();
    /**
     * Highest emote sequence id accepted per player, used to drop replays and out-of-order events.
     */
    private final Map<UUID, Long> lastRemoteEmoteSequences = new HashMap<>();
    /**
     * Skin revisions received for players not yet in the level, refreshed once they appear.
     */
    private final Map<UUID, Long> pendingSkinRefreshes = new HashMap<>();
    /**
     * Highest skin revision seen per player, including the local player's own published revision.
     */
    private final Map<UUID, Long> lastSkinRevisions = new HashMap<>();
    /**
     * Players already reported as having no appearance, so that log line prints once until they
     * get one.
     */
    private final Set<UUID> missingAppearanceLogged = new HashSet<>();
    /**
     * Level seen on the last tick; a different value, including null after leaving a world,
     * triggers a full reset.
     */
    private ClientLevel trackedLevel;
    /**
     * Bumped by each resync and each reset; a fetch result is applied only if its captured value
     * still matches.
     */
    private long contextSyncGeneration;

    private TreeNetworkManager()
    {
    }

    public static TreeNetworkManager instance()
    {
        return INSTANCE;
    }

    /**
     * Safe to call every tick: it returns early when disabled, already starting, authenticating or
     * ready, and otherwise starts one async authentication and profile upsert chain.
     */
    public void initializeAsync()
    {
        // Reloading here lets tick pick up a config that became usable after startup.
        this.config = TreeNetworkConfig.load();
        if (!this.config.usable())
        {
            this.status = TreeNetworkStatus.DISABLED;
            this.lastError = this.config.disabledReason().orElse("");
            // The diagnostics print only on the first disabled call; later disabled calls just
            // refresh status and lastError.
            if (!this.disabledLogged)
            {
                this.disabledLogged = true;
                log("Supabase URL configured: " + !TreeNetworkManager.blank(this.config.supabaseUrl()));
                log("Publishable key configured: " + !TreeNetworkManager.blank(this.config.publicKey()));
                log("Config present: false");
                log("Supabase configuration missing; Tree Network disabled");
                log("Disabled: " + this.lastError);
            }
            return;
        }
        // Re-armed so that if the config later becomes unusable again the diagnostics print once
        // more.
        this.disabledLogged = false;

        // ERROR, OFFLINE and SYNCING are not in this list, so a call in those states with
        // initializing false starts a fresh attempt.
        if (this.initializing || this.status == TreeNetworkStatus.READY || this.status == TreeNetworkStatus.AUTHENTICATING)
        {
            return;
        }

        // Set before any async work so a tick arriving mid-chain sees the guard above.
        this.initializing = true;
        this.status = TreeNetworkStatus.INITIALIZING;
        log("Initializing");
        log("Supabase URL configured: true");
        log("Publishable key configured: true");
        log("Config present: true");
        log("Starting backend client");
        // Backend, realtime manager and identity provider are rebuilt on each attempt; the
        // provider is handed this backend.
        this.backend = new SupabaseBackendClient(this.config);
        log("Starting realtime manager");
        this.realtime = new TreeRealtimeManager(this, this.config);
        this.identityProvider = new DevelopmentTreeIdentityProvider(this.backend);
        this.status = TreeNetworkStatus.AUTHENTICATING;

        log("Starting anonymous authentication");
        this.identityProvider.authenticate()
                .thenCompose(auth -> {
                    this.identity = auth;
                    log("Authentication ready");
                    this.status = TreeNetworkStatus.SYNCING;
                    // Status stays SYNCING until the profile upsert completes, so publishing and
                    // resync remain off during this step.
                    return this.backend.upsertProfile(auth, CLIENT_VERSION, TreeNetworkProtocol.VERSION);
                })
                // The status is written last, so whoever reads it also reads the error and a
                // finished start.
                .thenRun(() -> {
                    this.lastError = "";
                    this.initializing = false;
                    this.status = TreeNetworkStatus.READY;
                    log("Profile ready");
                    log("Backend initialization complete");
                })
                .exceptionally(error -> {
                    // Failures in either authentication or the upsert land here, wrapped in
                    // CompletionException; safeError unwraps one layer before reporting.
                    this.lastError = safeError(error);
                    this.initializing = false;
                    this.status = TreeNetworkStatus.ERROR;
                    log("Connection failed: " + this.lastError);
                    return null;
                })
                .whenComplete((ignored, error) -> {
                    // Repeats the error handling for any error still present when the chain
                    // completes.
                    if (error != null)
                    {
                        this.lastError = safeError(error);
                        this.initializing = false;
                        this.status = TreeNetworkStatus.ERROR;
                        log("Connection failed: " + this.lastError);
                    }
                });
    }

    /**
     * Called once per client tick; the order below is retry start, reset on level change, reset
     * and join on context change, then per-tick reconciliation.
     */
    public void tick(Minecraft client)
    {
        // Only DISABLED and CONFIGURING trigger a retry here; ERROR and OFFLINE are not retried
        // from tick.
        if (this.status == TreeNetworkStatus.DISABLED || this.status == TreeNetworkStatus.CONFIGURING)
        {
            initializeAsync();
        }
        // Runs before the null check, so the appearance manager ticks even without a client.
        TreeAppearanceManager.tick(client);
        if (client == null)
        {
            return;
        }
        // Runs whether or not the network is ready, so entity mirroring from the old level never
        // carries into the new one.
        if (this.trackedLevel != client.level)
        {
            // Leaving is needed only when a context channel was joined.
            if (this.realtime != null && this.context.active())
            {
                this.realtime.leave();
            }
            clearRemoteState(client);
            this.trackedLevel = client.level;
            // Resetting to none means the next resolve on a READY tick is compared against none,
            // so a real context rejoins the channel.
            this.context = TreeNetworkContext.none();
            this.lastPlayerListKey = "";
        }
        if (this.identity == null || this.status != TreeNetworkStatus.READY)
        {
            return;
        }
        // The context is re-resolved every tick and compared by hash; any hash change leaves the
        // old channel and drops all remote state first.
        TreeNetworkContext resolved = TreeServerContextResolver.resolve(client);
        if (!Objects.equals(resolved.hash(), this.context.hash()))
        {
            if (this.realtime != null)
            {
                this.realtime.leave();
            }
            clearRemoteState(client);
            this.context = resolved;
            this.lastPlayerListKey = "";
            if (this.context.active())
            {
                if (!Objects.equals(this.lastLoggedContextHash, this.context.hash()))
                {
                    this.lastLoggedContextHash = this.context.hash();
                    log("Minecraft server joined");
                    log("Context: " + this.context.hash());
                }
                log("Joining context channel");
                if (this.realtime != null)
                {
                    this.realtime.connect(this.identity, this.context);
                }
                // Fetches stored appearances for players already here, then announces the local
                // appearance to the new context.
                resyncCurrentContext();
                publishLocalAppearance(TreeAppearanceManager.snapshotLocal(client));
            }
        }
        // An inactive context, such as one with no shareable server, stops here, so none of the
        // remote work below runs.
        if (!this.context.active())
        {
            return;
        }
        // Reconcile runs first so entity ids are current before pending emotes and skin refreshes
        // look players up.
        reconcileRemotePlayers(client);
        applyPendingRemoteEmotes(client);
        applyPendingSkinRefreshes(client);

        // Refetch appearances whenever the set of players in the level changes
        String playerListKey = playerListKey(client);
        // The key includes the local player, but since that stays constant, a change here means a
        // remote player came or went.
        if (!playerListKey.equals(this.lastPlayerListKey))
        {
            this.lastPlayerListKey = playerListKey;
            resyncCurrentContext();
        }
    }

    /**
     * Sends the state on the realtime channel for live peers, then persists it through the backend
     * so players who join later can fetch it.
     */
    public void publishLocalAppearance(TreeAppearanceState state)
    {
        if (state == null || this.identity == null || this.status != TreeNetworkStatus.READY || !this.context.active())
        {
            return;
        }
        if (this.realtime != null)
        {
            this.realtime.publishAppearance(state);
        }
        this.backend.upsertAppearance(this.identity, state)
                .exceptionally(error -> {
                    this.lastError = safeError(error);
                    // An upsert failure sets OFFLINE; since every publish path and resync require
                    // READY, they stay idle until status changes again.
                    this.status = TreeNetworkStatus.OFFLINE;
                    log("Appearance publish failed: " + this.lastError);
                    return null;
                });
    }

    /**
     * Only the realtime channel carries emotes; nothing is persisted, so players who join later
     * never receive an emote already playing.
     */
    public void publishLocalEmote(TreeEmoteEvent event)
    {
        if (event == null || this.realtime == null || this.status != TreeNetworkStatus.READY || !this.context.active())
        {
            return;
        }
        log("Emote send: " + event.minecraftUuid() + " " + event.emoteId());
        this.realtime.publishEmote(event);
    }

    /**
     * The sender is identified by the local player's display name, and receivers match toName by
     * name as well.
     */
    public void publishFriendMessage(String event, String toName, String text)
    {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || this.realtime == null || this.status != TreeNetworkStatus.READY || !this.context.active())
        {
            return;
        }
        this.realtime.publishFriendMessage(event, client.player.getName().getString(), toName, text);
    }

    /**
     * Music goes out keyed by the local player's UUID along with volume and the nametag flag.
     */
    public void publishLocalMusic(String trackId, float volume, boolean nametag)
    {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || this.realtime == null || this.status != TreeNetworkStatus.READY || !this.context.active())
        {
            return;
        }
        this.realtime.publishMusic(client.player.getUUID(), trackId, volume, nametag);
    }

    /**
     * The local skin refresh runs before the network checks, so it happens even when offline or
     * outside an active context.
     */
    public void publishLocalSkinChanged(long revision)
    {
        Minecraft client = Minecraft.getInstance();
        // Before a player entity exists, the id from the logged-in game profile stands in for the
        // player UUID.
        UUID playerUuid = client.player == null ? client.getGameProfile().id() : client.player.getUUID();
        if (playerUuid == null)
        {
            return;
        }
        TreeSkinRefreshService.refresh(playerUuid);
        if (this.realtime == null || this.status != TreeNetworkStatus.READY || !this.context.active())
        {
            return;
        }
        // Clamped so the sent revision is at least 1: 0 or -5 become 1, while 7 stays 7.
        long safeRevision = Math.max(1L, revision);
        // Recording the own revision keeps the local table in step with what peers were told.
        this.lastSkinRevisions.put(playerUuid, safeRevision);
        log("Skin change send: " + playerUuid + " " + safeRevision);
        this.realtime.publishSkinChanged(new TreeSkinChangedEvent(playerUuid, safeRevision));
    }

    /**
     * Ignores events about the local player, matched by either the authenticated identity or the
     * player entity, and handles the rest on the client thread.
     */
    public void handleRealtimeSkinChanged(TreeSkinChangedEvent event)
    {
        Minecraft client = Minecraft.getInstance();
        if (event == null || event.minecraftUuid() == null
                || this.identity != null && event.minecraftUuid().equals(this.identity.minecraftUuid())
                || client.player != null && event.minecraftUuid().equals(client.player.getUUID()))
        {
            return;
        }
        client.execute(() -> {
            // With no earlier revision the default -1 lets any revision through.
            long previousRevision = this.lastSkinRevisions.getOrDefault(event.minecraftUuid(), -1L);
            // Non-positive revisions always pass; otherwise, after revision 4, a second 4 or a 3
            // is dropped and 5 is accepted.
            if (event.revision() > 0L && event.revision() <= previousRevision)
            {
                return;
            }
            this.lastSkinRevisions.put(event.minecraftUuid(), event.revision());
            log("Skin change receive: " + event.minecraftUuid() + " " + event.revision());
            // A player not yet loaded is parked; if several arrive first, only the latest revision
            // is kept.
            if (TreeNetworkManager.this.playerByUuid(client, event.minecraftUuid()) == null)
            {
                this.pendingSkinRefreshes.put(event.minecraftUuid(), event.revision());
                return;
            }
            TreeSkinRefreshService.refresh(event.minecraftUuid());
        });
    }

    /**
     * Stores a live appearance in the cache and reapplies it right away on the client thread,
     * skipping the local player's own broadcast.
     */
    public void handleRealtimeAppearance(TreeAppearanceState state)
    {
        Minecraft client = Minecraft.getInstance();
        if (state == null || state.minecraftUuid() == null
                || this.identity != null && state.minecraftUuid().equals(this.identity.minecraftUuid())
                || client.player != null && state.minecraftUuid().equals(client.player.getUUID()))
        {
            return;
        }
        client.execute(() -> {
            this.cache.accept(state);
            // Clearing this flag lets the missing-appearance log fire again if the player later
            // loses their appearance.
            this.missingAppearanceLogged.remove(state.minecraftUuid());
            reconcileRemotePlayers(client);
            log("Remote appearance loaded: " + state.minecraftUuid());
        });
    }

    /**
     * Accepts only non-cosmetic emotes for remote players, deduplicates by sequence id, and plays
     * the emote now or parks it until the player is visible.
     */
    public void handleRealtimeEmote(TreeEmoteEvent event)
    {
        Minecraft client = Minecraft.getInstance();
        if (event == null || event.minecraftUuid() == null
                || this.identity != null && event.minecraftUuid().equals(this.identity.minecraftUuid())
                || client.player != null && event.minecraftUuid().equals(client.player.getUUID()))
        {
            return;
        }
        client.execute(() -> {
            EmoteType emote = EmoteType.byId(event.emoteId());
            // Cosmetic emotes are driven by appearance state in reconcileRemotePlayers, so emote
            // events for them are ignored.
            if (emote == null || ClientEmoteState.isCosmetic(emote))
            {
                return;
            }
            long previousSequence = this.lastRemoteEmoteSequences.getOrDefault(event.minecraftUuid(), -1L);
            // Same ordering rule as skin revisions: a non-positive id always passes, otherwise it
            // must exceed the last accepted id for that player.
            if (event.sequenceId() > 0L && event.sequenceId() <= previousSequence)
            {
                return;
            }
            // The sequence is recorded before applying, so a parked event still blocks older
            // duplicates.
            this.lastRemoteEmoteSequences.put(event.minecraftUuid(), event.sequenceId());
            log("Emote receive: " + event.minecraftUuid() + " " + event.emoteId());
            if (!applyRemoteEmote(client, event))
            {
                this.pendingRemoteEmotes.put(event.minecraftUuid(), event);
            }
        });
    }

    public void handleRealtimeFriendMessage(String event, String fromName, String toName, String text)
    {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            // Everyone in the channel receives it; only the player it names takes it.
            if (client.player != null && client.player.getName().getString().equalsIgnoreCase(toName))
            {
                EmoteSelectClient.receiveFriendMessage(event, fromName, text);
            }
        });
    }

    public void handleRealtimeMusic(UUID player, String trackId, float volume, boolean nametag)
    {
        Minecraft client = Minecraft.getInstance();
        // The track, volume and nametag flag are forwarded as received; TreeMusicManager decides
        // what to do with them.
        client.execute(() -> TreeMusicManager.remoteMusic(client, player, trackId, volume, nametag));
    }

    /**
     * Asks the backend for the stored appearances of every remote player in the level and applies
     * them once they return, unless a newer sync or context change has happened meanwhile.
     */
    public void resyncCurrentContext()
    {
        Minecraft client = Minecraft.getInstance();
        if (this.identity == null || this.status != TreeNetworkStatus.READY || client.level == null || !this.context.active())
        {
            return;
        }
        // The local player is excluded because its own appearance is never mirrored from the
        // network.
        List<UUID> uuids = currentPlayerUuids(client).stream()
                .filter(uuid -> client.player == null || !uuid.equals(client.player.getUUID()))
                .toList();
        String requestedContextHash = this.context.hash();
        // Captured per request; both a later resync and clearRemoteState bump it, which makes this
        // request's result stale.
        long syncGeneration = ++this.contextSyncGeneration;
        // Cached appearances for players no longer in the level are dropped before the fetch is
        // sent.
        this.cache.retainOnly(uuids);
        this.backend.fetchAppearance(this.identity, uuids).thenAccept(states -> client.execute(() -> {
            // Drop results from a superseded sync or a context that has since changed
            if (syncGeneration != this.contextSyncGeneration || !Objects.equals(requestedContextHash, this.context.hash()))
            {
                return;
            }
            for (TreeAppearanceState state : states)
            {
                // Rows for UUIDs not in this request are ignored, so the cache only fills with
                // players that were present when the sync began.
                if (uuids.contains(state.minecraftUuid()))
                {
                    this.cache.accept(state);
                    this.missingAppearanceLogged.remove(state.minecraftUuid());
                    log("Remote appearance loaded: " + state.minecraftUuid());
                }
            }
            reconcileRemotePlayers(client);
        })).exceptionally(error -> {
            this.lastError = safeError(error);
            log("Context sync failed: " + this.lastError);
            return null;
        });
    }

    /**
     * Never returns null: a player with no cached state gets an empty state carrying their UUID.
     */
    public TreeAppearanceState appearance(UUID uuid)
    {
        TreeAppearanceState state = this.cache.get(uuid);
        return state == null ? TreeAppearanceState.empty(uuid) : state;
    }

    public TreeBackendClient backend()
    {
        return this.backend;
    }

    public TreeIdentity identity()
    {
        return this.identity;
    }

    public TreeNetworkStatus status()
    {
        return this.status;
    }

    public TreeNetworkContext context()
    {
        return this.context;
    }

    public int cachedPlayers()
    {
        return this.cache.size();
    }

    /**
     * Reports DISABLED until initializeAsync has created the realtime manager.
     */
    public TreeRealtimeStatus realtimeStatus()
    {
        return this.realtime == null ? TreeRealtimeStatus.DISABLED : this.realtime.status();
    }

    public int presenceCount()
    {
        return this.realtime == null ? 0 : this.realtime.presenceCount();
    }

    public boolean hasRemotePresence(UUID uuid)
    {
        return this.realtime != null && this.realtime.hasRemotePresence(uuid);
    }

    public String lastRealtimeEvent()
    {
        return this.realtime == null ? "" : this.realtime.lastEvent();
    }

    public int reconnectAttempts()
    {
        return this.realtime == null ? 0 : this.realtime.reconnectAttempts();
    }

    public String lastError()
    {
        return this.lastError;
    }

    /**
     * Stops realtime, clears all mirrored remote state and pets, and leaves status OFFLINE when
     * the config is usable, which tick does not retry.
     */
    public void shutdown()
    {
        if (this.realtime != null)
        {
            this.realtime.shutdown();
        }
        clearRemoteState(Minecraft.getInstance());
        TreePetManager.clear();
        this.context = TreeNetworkContext.none();
        // With no tracked level, the next tick that sees a level runs the level-change reset
        // again.
        this.trackedLevel = null;
        this.status = this.config.usable() ? TreeNetworkStatus.OFFLINE : TreeNetworkStatus.DISABLED;
    }

    /**
     * Only the error text changes; status is left as it is.
     */
    public void recordRealtimeError(Throwable error)
    {
        this.lastError = safeError(error);
    }

    public void handlePresenceJoin()
    {
        Minecraft client = Minecraft.getInstance();
        // Music is sent only when it changes, so the track playing here goes out again for the
        // player who joined.
        client.execute(() -> {
            if (TreeMusicManager.activeTrack() != null)
            {
                TreeMusicManager.syncSharingState(client);
            }
        });
    }

    /**
     * Stops the departed player's music on the client thread and, if their entity is gone too,
     * forgets everything held for them.
     */
    public void handlePresenceLeave(UUID uuid)
    {
        if (uuid == null)
        {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            // Only the channel carries their music, so it stops with their presence.
            TreeMusicManager.remoteMusic(client, uuid, "", 0F, false);
            // A player still visible in the level keeps their state, so only the music stops.
            if (playerByUuid(client, uuid) != null)
            {
                return;
            }
            this.cache.remove(uuid);
            // The entity id is removed and cleared before the maps below, so the cleared id is the
            // last one appearance was applied to.
            Integer entityId = this.remoteEntityIds.remove(uuid);
            if (entityId != null)
            {
                clearRemoteEntity(entityId);
            }
            this.appliedRemoteStates.remove(uuid);
            this.pendingRemoteEmotes.remove(uuid);
            this.lastRemoteEmoteSequences.remove(uuid);
            this.pendingSkinRefreshes.remove(uuid);
            this.lastSkinRevisions.remove(uuid);
            this.missingAppearanceLogged.remove(uuid);
        });
    }

    /**
     * Writes to standard output with a fixed prefix so these lines can be picked out of the game
     * log.
     */
    public void log(String message)
    {
        System.out.println("[TREE_NETWORK] " + message);
    }

    private static boolean blank(String value)
    {
        return value == null || value.isBlank();
    }

    /**
     * Includes the local player; an absent level gives an empty list.
     */
    private List<UUID> currentPlayerUuids(Minecraft client)
    {
        if (client.level == null)
        {
            return List.of();
        }
        return client.level.players().stream().map(Entity::getUUID).toList();
    }

    /**
     * Sorting makes the key independent of the order players() returns, so two players always give
     * the same "uuidA|uuidB" string.
     */
    private String playerListKey(Minecraft client)
    {
        return currentPlayerUuids(client).stream()
                .map(UUID::toString)
                .sorted()
                .collect(Collectors.joining("|"));
    }

    /**
     * Linear scan of the level's players; null when there is no level, no UUID or no match.
     */
    private AbstractClientPlayer playerByUuid(Minecraft client, UUID uuid)
    {
        if (client.level == null || uuid == null)
        {
            return null;
        }
        for (AbstractClientPlayer player : client.level.players())
        {
            if (uuid.equals(player.getUUID()))
            {
                return player;
            }
        }
        return null;
    }

    /**
     * Brings mirrored state in line with the players now visible: first forgets players who left,
     * then applies each visible remote player's cached appearance when its revision token changed.
     */
    private void reconcileRemotePlayers(Minecraft client)
    {
        if (client == null || client.level == null || client.player == null)
        {
            return;
        }
        UUID localUuid = client.player.getUUID();
        Set<UUID> visibleRemote = client.level.players().stream()
                .map(Entity::getUUID)
                .filter(visibleUuid -> !visibleUuid.equals(localUuid))
                .collect(Collectors.toSet());
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID departed : new HashSet<>(this.remoteEntityIds.keySet()))
        {
            if (visibleRemote.contains(departed))
            {
                continue;
            }
            Integer oldEntityId = this.remoteEntityIds.remove(departed);
            if (oldEntityId != null)
            {
                clearRemoteEntity(oldEntityId);
            }
            this.appliedRemoteStates.remove(departed);
            this.pendingRemoteEmotes.remove(departed);
            this.lastRemoteEmoteSequences.remove(departed);
            this.pendingSkinRefreshes.remove(departed);
            this.lastSkinRevisions.remove(departed);
            this.missingAppearanceLogged.remove(departed);
            // The cached appearance goes too, so a player who returns is refetched by the resync
            // their arrival triggers through the player-list key.
            this.cache.remove(departed);
        }
        for (AbstractClientPlayer player : client.level.players())
        {
            UUID uuid = player.getUUID();
            if (uuid.equals(localUuid))
            {
                continue;
            }
            // The previous id is unboxed for the comparison, so the check is by value; a new id
            // for the same UUID, as after a respawn, clears the old entity and forces a reapply.
            Integer previousEntityId = this.remoteEntityIds.put(uuid, player.getId());
            if (previousEntityId != null && previousEntityId != player.getId())
            {
                clearRemoteEntity(previousEntityId);
                this.appliedRemoteStates.remove(uuid);
            }
            TreeAppearanceState state = this.cache.get(uuid);
            // Only reapply when the cached appearance revision differs from what was last applied
            String stateToken = state == null ? "missing" : state.revision() + "|" + state.updatedAt();
            if (!Objects.equals(this.appliedRemoteStates.get(uuid), stateToken))
            {
                if (state == null)
                {
                    // Clears anything left on the entity when no appearance is known for it.
                    clearRemoteEntity(player.getId());
                    if (this.missingAppearanceLogged.add(uuid))
                    {
                        log("No appearance for remote player: " + uuid);
                    }
                }
                else
                {
                    applyRemoteAppearance(client, player, state);
                    this.missingAppearanceLogged.remove(uuid);
                }
                this.appliedRemoteStates.put(uuid, stateToken);
            }
        }
    }

    /**
     * Returns false only when the player is not visible or is the local player, which makes the
     * caller park the event; unknown or cosmetic emotes return true so they are not retried.
     */
    private boolean applyRemoteEmote(Minecraft client, TreeEmoteEvent event)
    {
        AbstractClientPlayer player = playerByUuid(client, event.minecraftUuid());
        if (player == null || client.player == null || player.getUUID().equals(client.player.getUUID()))
        {
            return false;
        }
        EmoteType emote = EmoteType.byId(event.emoteId());
        if (emote == null || ClientEmoteState.isCosmetic(emote))
        {
            return true;
        }
        if (event.stop())
        {
            ClientEmoteState.stop(player.getId(), emote);
        }
        else
        {
            // Backdate the start so the emote lines up with when it began remotely (capped, 50 ms per tick)
            long gameTime = client.level == null ? 0L : client.level.getGameTime();
            // The age is clamped to 0 to 12000 ms, at most 240 ticks; an event sent 1000 ms ago at
            // game time 500 starts at 480, and a future timestamp gives age 0.
            long elapsedTicks = Math.max(0L, Math.min(12000L, System.currentTimeMillis() - event.startedAtMillis())) / 50L;
            ClientEmoteState.play(player.getId(), emote, Math.max(0L, gameTime - elapsedTicks));
        }
        return true;
    }

    /**
     * Retries each parked emote, dropping it once it plays or once it is more than 15 s past its
     * start time.
     */
    private void applyPendingRemoteEmotes(Minecraft client)
    {
        long now = System.currentTimeMillis();
        for (TreeEmoteEvent event : new ArrayList<>(this.pendingRemoteEmotes.values()))
        {
            if (now - event.startedAtMillis() > 15000L || applyRemoteEmote(client, event))
            {
                // The two-argument remove leaves a newer event for the same player in place.
                this.pendingRemoteEmotes.remove(event.minecraftUuid(), event);
            }
        }
    }

    /**
     * Refreshes each parked skin once its player appears in the level; players still absent stay
     * parked.
     */
    private void applyPendingSkinRefreshes(Minecraft client)
    {
        for (Map.Entry<UUID, Long> pending : new ArrayList<>(this.pendingSkinRefreshes.entrySet()))
        {
            if (playerByUuid(client, pending.getKey()) != null)
            {
                // Removes the entry only if it still holds the revision read here, so a newer
                // pending revision is not lost.
                this.pendingSkinRefreshes.remove(pending.getKey(), pending.getValue());
                TreeSkinRefreshService.refresh(pending.getKey());
            }
        }
    }

    /**
     * Stops every emote on the entity and resets its nametag to the same defaults used wherever a
     * remote nametag is cleared.
     */
    private void clearRemoteEntity(int entityId)
    {
        ClientEmoteState.stop(entityId);
        NametagCustomizationState.set(entityId, "none", "ABOVE", "none", 1000, 1000);
    }

    /**
     * Undoes all remote mirroring and empties every per-player table, the cache, remote pets and
     * remote music.
     */
    private void clearRemoteState(Minecraft client)
    {
        // Bumped first so any appearance fetch still in flight is discarded when it returns.
        this.contextSyncGeneration++;
        // Clears the remembered ids, including ones whose players are no longer in the level.
        for (int remoteEntityId : new HashSet<>(this.remoteEntityIds.values()))
        {
            clearRemoteEntity(remoteEntityId);
        }
        if (client != null && client.level != null)
        {
            UUID localUuid = client.player == null ? null : client.player.getUUID();
            // Also clears every non-local player now in the level, covering entities that were
            // never recorded in remoteEntityIds.
            for (AbstractClientPlayer player : client.level.players())
            {
                if (localUuid != null && player.getUUID().equals(localUuid))
                {
                    continue;
                }
                clearRemoteEntity(player.getId());
            }
        }
        this.remoteEntityIds.clear();
        this.appliedRemoteStates.clear();
        this.pendingRemoteEmotes.clear();
        this.lastRemoteEmoteSequences.clear();
        this.pendingSkinRefreshes.clear();
        this.lastSkinRevisions.clear();
        this.missingAppearanceLogged.clear();
        this.cache.clear();
        // The local player's UUID is passed, or null when there is none.
        TreePetManager.clearRemote(client != null && client.player != null ? client.player.getUUID() : null);
        TreeMusicManager.clearRemote(client);
    }

    /**
     * Diffs the entity's running cosmetics against the wanted set: unwanted ones stop, missing
     * ones start at the current game time, and ones already running keep going.
     */
    private void applyRemoteAppearance(Minecraft client, AbstractClientPlayer player, TreeAppearanceState state)
    {
        long gameTime = client.level == null ? 0L : client.level.getGameTime();
        int entityId = player.getId();
        Set<EmoteType> desired = desiredCosmetics(state);
        for (ActiveEmote active : new ArrayList<>(ClientEmoteState.getCosmetics(entityId, gameTime)))
        {
            if (!desired.contains(active.type()))
            {
                ClientEmoteState.stop(entityId, active.type());
            }
        }
        // Starting in enum ordinal order makes the start order the same on every client and every
        // reapply.
        for (EmoteType emote : desired.stream().sorted(Comparator.comparingInt(EmoteType::ordinal)).toList())
        {
            if (ClientEmoteState.getCosmetic(entityId, emote, gameTime) == null)
            {
                ClientEmoteState.play(entityId, emote, gameTime);
            }
        }
        // The nametag is applied after cosmetics and is handled even when it does not name a
        // cosmetic.
        applyRemoteNametag(player.getId(), state.nametag());
    }

    /**
     * Parses the nametag string into icon, position, frame and two integers; anything not starting
     * with "custom:" or not matching a known shape falls back to defaults.
     */
    private void applyRemoteNametag(int entityId, String nametag)
    {
        if (nametag == null || !nametag.startsWith("custom:"))
        {
            NametagCustomizationState.set(entityId, "none", "ABOVE", "none", 1000, 1000);
            return;
        }
        // The -1 limit keeps trailing empty fields, so "custom:a:" splits into three parts with an
        // empty frame.
        String[] parts = nametag.split(":", -1);
        // Three parts take the icon and frame as plain text, so "custom:minecraft:x" gives icon
        // "minecraft" and frame "x".
        if (parts.length == 3)
        {
            NametagCustomizationState.set(entityId, parts[1], "ABOVE", parts[2], 1000, 1000);
            return;
        }
        // Four parts rebuild a namespaced icon: "custom:minecraft:x:y" gives icon "minecraft:x"
        // and frame "y".
        if (parts.length == 4 && "minecraft".equals(parts[1]))
        {
            NametagCustomizationState.set(entityId, "minecraft:" + parts[2], "ABOVE", parts[3], 1000, 1000);
            return;
        }
        if (parts.length != 6)
        {
            NametagCustomizationState.set(entityId, "none", "ABOVE", "none", 1000, 1000);
            return;
        }
        // Full format: custom:<base64 icon>:<position>:<base64 frame>:<int>:<int>
        try
        {
            // Icon and frame use the URL-safe Base64 alphabet; bad Base64 or a non-numeric integer
            // throws a RuntimeException and drops to the defaults below.
            String icon = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            String frame = new String(Base64.getUrlDecoder().decode(parts[3]), StandardCharsets.UTF_8);
            NametagCustomizationState.set(entityId, icon, parts[2], frame, Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
        }
        catch (RuntimeException ignored)
        {
            NametagCustomizationState.set(entityId, "none", "ABOVE", "none", 1000, 1000);
        }
    }

    /**
     * Collects the cosmetic emotes named by the appearance's cosmetics list, aura, particle and
     * nametag; the set removes duplicates, and unknown or non-cosmetic ids are skipped.
     */
    private Set<EmoteType> desiredCosmetics(TreeAppearanceState state)
    {
        Set<EmoteType> desired = new HashSet<>();
        for (String id : state.cosmetics())
        {
            addKnownCosmetic(desired, id);
        }
        addKnownCosmetic(desired, state.aura());
        addKnownCosmetic(desired, state.particle());
        // The arrow trail is not worn by the player: the trail of the player's arrows is read from
        // appearance(uuid).
        // The nametag id is added only if it matches a known cosmetic emote id. Otherwise only
        // applyRemoteNametag uses it.
        addKnownCosmetic(desired, state.nametag());
        return desired;
    }

    /**
     * Adds the id only if it maps to an emote that is a cosmetic.
     */
    private void addKnownCosmetic(Set<EmoteType> desired, String id)
    {
        EmoteType emote = EmoteType.byId(id);
        if (emote != null && ClientEmoteState.isCosmetic(emote))
        {
            desired.add(emote);
        }
    }

    /**
     * Turns a failure into text: one CompletionException layer is unwrapped, known backend
     * messages pass as they are, and anything else becomes the exception's simple class name.
     */
    private static String safeError(Throwable error)
    {
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        if (cause == null)
        {
            return "Unknown error";
        }
        // Only known backend messages are exposed verbatim; anything else is reduced to its exception type
        String message = String.valueOf(cause.getMessage());
        // For example "Tree Network backend HTTP 401 during fetch" is returned unchanged, while an
        // IOException with a message reports only "IOException".
        if (message.matches("Tree Network backend HTTP \\d+ during [a-zA-Z ]+")
                || message.equals("Minecraft UUID already belongs to another Supabase identity"))
        {
            return message;
        }
        return cause.getClass().getSimpleName();
    }
}
