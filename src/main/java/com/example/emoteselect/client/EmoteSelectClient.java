/*
 * This Fabric client entrypoint wires the mod into the game once. It registers key mappings, a
 * single end-of-tick handler, player render layers, HUD elements, a skin sync receiver, an attack
 * hook and a shutdown hook. The tick handler opens screens for pressed keys and then ticks every
 * service in a fixed order. Static state is shared by the screens, which call the public methods,
 * and by the network, which delivers friend messages. Emote and cosmetic changes go through
 * ClientEmoteState first and are then published or marked for the appearance sync.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.host.TreeHostManager;
import com.example.emoteselect.client.host.gui.TreeHostJoinScreen;
import com.example.emoteselect.client.host.gui.TreeHostScreen;
import com.example.emoteselect.client.render.AuraLayer;
import com.example.emoteselect.client.render.HotdogEmoteLayer;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.TreeNetworkProtocol;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;
import com.example.emoteselect.client.treenetwork.emote.TreeEmoteEvent;
import com.example.emoteselect.client.voice.VoiceChatIntegration;
import com.example.emoteselect.network.TreeSkinSyncPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;

/**
 * The client entrypoint: registers the key mappings, the emote render layer and the one client
 * tick that drives the mod's services. The screens also call its static members.
 */
public final class EmoteSelectClient implements ClientModInitializer {
	/** Incoming requests by lowercased player name, in arrival order. */
	private static final Set<String> FRIEND_REQUESTS = new LinkedHashSet<>();
	/**
	 * Incoming location requests, keyed like friend requests; receiveFriendMessage only adds names
	 * that are friends.
	 */
	private static final Set<String> LOCATION_REQUESTS = new LinkedHashSet<>();
	/** Players asked by this one; only their answer makes them a friend. */
	private static final Set<String> SENT_FRIEND_REQUESTS = new HashSet<>();
	/** Two minutes of client ticks. */
	private static final int AFK_TICKS = 2 * 60 * 20;
	/**
	 * A field, not a local, because the tick handler polls it after the services.
	 */
	private static KeyMapping emoteMenu;
	/**
	 * The last sequence sent; it starts at 0, so the first send takes the clock value.
	 */
	private static long emoteSequence;
	/**
	 * The entity id whose saved cosmetics were last played. showAppliedCosmetics sets it back to
	 * -1 so the next pass replays them.
	 */
	private static int cosmeticsShownFor = -1;
	/** Client ticks since the last key or mouse input. */
	private static int idleTicks;
	/** The AFK emote the idle time started, until input stops it. */
	private static EmoteType afkPlaying;

	@Override
	public void onInitializeClient() {
		KeyMapping.Category category = KeyMapping.Category.register("emoteselect");
		// Scancodes O and Y: the menu look settings and the chat tabs have no other opener.
		KeyMapping clientSettings = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.client_settings", 18, category));
		KeyMapping advancedChats = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.advanced_chats", 28, category));
		// Scancode B: the emote menu.
		emoteMenu = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.emote_menu", 5, category));
		// Scancodes H and J: nothing else opens the host and join screens.
		KeyMapping treeHost = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.tree_host", 11, category));
		KeyMapping treeHostJoin = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.tree_host_join", 13, category));
		// Right Shift: nothing else opens the Tree Client menu (the hub).
		KeyMapping hub = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.hub", 229, category));
		// Scancode N: nothing else opens the friends group of the emote menu (friends, requests, chat).
		KeyMapping friends = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.friends", 17, category));
		// Each while drains every queued press. If two screen keys fire in the same tick, the
		// later setScreen wins.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (clientSettings.consumeClick()) client.gui.setScreen(new ClientSettingsScreen());
			while (advancedChats.consumeClick()) client.gui.setScreen(new AdvancedChatScreen(null));
			while (treeHost.consumeClick()) client.gui.setScreen(new TreeHostScreen(null));
			while (treeHostJoin.consumeClick()) client.gui.setScreen(new TreeHostJoinScreen(null));
			while (hub.consumeClick()) client.gui.setScreen(new EmoteSelectHubScreen());
			while (friends.consumeClick()) client.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
			// These calls run every tick in this order, with or without a level.
			TreeLegacyPvp.tick(client);
			KillMessageTracker.tick(client);
			VisualEffectsRenderer.tick(client);
			VoiceChatIntegration.tick(client);
			TreePetManager.tick(client);
			CosmeticParticles.tick(client);
			TreeMusicManager.tick(client);
			TreeNetworkManager.instance().tick(client);
			TreeHostManager.tick(client);
			// Runs before tickAfk, so a new player entity has its saved cosmetics before any AFK
			// emote is checked.
			showSavedCosmetics(client);
			tickAfk(client);
			if (client.level != null) {
				for (AbstractClientPlayer player : client.level.players()) {
					// Every visible player's name is marked each tick.
					EmoteSelectPreferences.markSeen(player.getName().getString());
				}
			}
			// Polled after every service and screen key, so in a tick where several keys fire the
			// emote menu is the screen left open.
			while (emoteMenu.consumeClick()) {
				client.gui.setScreen(new EmoteSelectScreen());
			}
		});
		LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
			// Only avatar renderers get the two extra layers.
			if (renderer instanceof AvatarRenderer avatar) {
				helper.register(new HotdogEmoteLayer(avatar));
				helper.register(new AuraLayer(avatar));
			}
		});
		// addLast puts each element after those already registered, so these draw in this order.
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "keystrokes"),
			(graphics, deltaTracker) -> KeystrokesRenderer.render(graphics, Minecraft.getInstance()));
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "text_widgets"),
			(graphics, deltaTracker) -> UiOverlayRenderer.render(graphics, Minecraft.getInstance()));
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "timer"),
			(graphics, deltaTracker) -> ModTimerRenderer.render(graphics, Minecraft.getInstance()));
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "armor"),
			(graphics, deltaTracker) -> ArmorHudRenderer.render(graphics, Minecraft.getInstance()));
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "locator_bar"),
			(graphics, deltaTracker) -> LocatorBarRenderer.render(graphics, Minecraft.getInstance()));
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "music_now_playing"),
			(graphics, deltaTracker) -> TreeMusicNowPlayingHudRenderer.render(graphics, Minecraft.getInstance()));
		ClientPlayNetworking.registerGlobalReceiver(TreeSkinSyncPayload.TYPE,
			(payload, context) -> TreeSkinOverrideService.applySynced(payload.playerUuid(), payload.pngBytes(), payload.slim()));
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
			// In singleplayer the integrated server fires it again with its own entity; only the
			// client's entity is followed.
			if (level.isClientSide()) KillMessageTracker.attacked(entity);
			// PASS leaves the attack to go on as normal.
			return InteractionResult.PASS;
		});
		// The network manager is shut down when the client stops.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> TreeNetworkManager.instance().shutdown());
	}

	/**
	 * A cosmetic is toggled on the local player, saved and sent as part of the appearance. An
	 * emote is played and sent to the other players; choosing the emote that is playing stops it.
	 */
	public static void sendFromMenu(EmoteType emote) {
		Minecraft client = Minecraft.getInstance();
		// With no player or level, nothing changes and nothing is sent.
		if (client.player == null || client.level == null) {
			return;
		}
		int id = client.player.getId();
		long gameTime = client.level.getGameTime();
		if (ClientEmoteState.isCosmetic(emote)) {
			// An active cosmetic is turned off and an inactive one on, and the choice is saved.
			// Returning here means no emote event and no sequence step for cosmetics.
			setCosmetic(emote, !ClientEmoteState.isRealCosmeticActive(id, emote, gameTime));
			TreeAppearanceManager.markLocalDirty();
			return;
		}
		ActiveEmote active = ClientEmoteState.get(id, gameTime);
		// Choosing a different emote while one plays replaces it through play and publishes it as
		// a start.
		boolean stop = active != null && active.type() == emote;
		if (stop) {
			ClientEmoteState.stop(id, emote);
		} else {
			ClientEmoteState.play(id, emote, gameTime);
		}
		// Other players drop events whose sequence is not above the last one they saw from this
		// player, so the sequence follows the clock and keeps rising across restarts.
		emoteSequence = Math.max(emoteSequence + 1, System.currentTimeMillis());
		TreeNetworkManager.instance().publishLocalEmote(new TreeEmoteEvent(client.player.getUUID(), emote.id(), emoteSequence, stop, System.currentTimeMillis()));
	}

	/** Turns on every cosmetic of the bundle and sets its arrow trail (none when null). */
	public static void applyCosmeticBundle(List<EmoteType> cosmetics, EmoteType arrowTrail) {
		// Only turns cosmetics on; those outside the bundle stay as they are.
		cosmetics.forEach(cosmetic -> setCosmetic(cosmetic, true));
		EmoteSelectPreferences.setArrowTrailParticle(arrowTrail);
		TreeAppearanceManager.markLocalDirty();
	}

	/** Turns off every cosmetic and the arrow trail. */
	public static void clearCosmeticBundle() {
		Minecraft client = Minecraft.getInstance();
		if (client.player != null && client.level != null) {
			// Only cosmetics active on the local player are turned off and unsaved. Without a
			// player nothing is stopped, but the arrow trail is still cleared.
			for (ActiveEmote active : ClientEmoteState.getCosmetics(client.player.getId(), client.level.getGameTime())) {
				setCosmetic(active.type(), false);
			}
		}
		EmoteSelectPreferences.setArrowTrailParticle(null);
		TreeAppearanceManager.markLocalDirty();
	}

	private static void setCosmetic(EmoteType cosmetic, boolean enabled) {
		Minecraft client = Minecraft.getInstance();
		// The preference is saved even without a player, and showSavedCosmetics plays it on the
		// next player entity.
		if (client.player != null && client.level != null) {
			if (enabled) {
				ClientEmoteState.play(client.player.getId(), cosmetic, client.level.getGameTime());
			} else {
				ClientEmoteState.stop(client.player.getId(), cosmetic);
			}
		}
		EmoteSelectPreferences.setCosmeticEnabled(cosmetic, enabled);
	}

	/**
	 * The saved cosmetics were replaced (a settings profile was applied): the local player takes
	 * off the ones worn, puts on the saved ones, and the appearance is sent.
	 */
	public static void showAppliedCosmetics() {
		Minecraft client = Minecraft.getInstance();
		if (client.player != null && client.level != null) {
			for (ActiveEmote active : ClientEmoteState.getCosmetics(client.player.getId(), client.level.getGameTime())) {
				// Stops them only in ClientEmoteState; the saved preferences, already replaced,
				// are left as they are.
				ClientEmoteState.stop(client.player.getId(), active.type());
			}
		}
		// Without this reset, the same entity id would make showSavedCosmetics return early.
		cosmeticsShownFor = -1;
		showSavedCosmetics(client);
		TreeAppearanceManager.markLocalDirty();
	}

	/** A key or mouse input: the idle time starts again. */
	public static void input() {
		idleTicks = 0;
	}

	/** Milliseconds since the last key or mouse input, counted in client ticks. */
	public static long idleMillis() {
		// One tick is 50 ms, so the 2400 ticks of AFK_TICKS read as 120000 ms.
		return idleTicks * 50L;
	}

	/**
	 * After two minutes without input the chosen AFK emote plays as from the menu; the next input
	 * stops it, unless another emote has taken its place.
	 */
	private static void tickAfk(Minecraft client) {
		// Counts even without a player, so time in menus adds to the idle time.
		idleTicks++;
		if (client.player == null || client.level == null) {
			return;
		}
		ActiveEmote active = ClientEmoteState.get(client.player.getId(), client.level.getGameTime());
		EmoteType chosen = EmoteSelectPreferences.afkEmote();
		// The == makes this fire once, on the exact tick idle time reaches two minutes. If the
		// chosen emote is already playing, nothing is sent and afkPlaying stays null.
		if (idleTicks == AFK_TICKS && chosen != null && (active == null || active.type() != chosen)) {
			sendFromMenu(chosen);
			afkPlaying = chosen;
		} else if (afkPlaying != null && idleTicks < AFK_TICKS) {
			// Choosing the emote that is playing stops it.
			if (active != null && active.type() == afkPlaying) {
				// Only input makes idleTicks drop below AFK_TICKS. If another emote replaced the
				// AFK one, it is left running and only the marker is cleared.
				sendFromMenu(afkPlaying);
			}
			afkPlaying = null;
		}
	}

	/** The saved cosmetics are shown again on each new local player entity, after a restart or a world change. */
	private static void showSavedCosmetics(Minecraft client) {
		// The same entity id means its cosmetics are already shown.
		if (client.player == null || client.level == null || client.player.getId() == cosmeticsShownFor) {
			return;
		}
		cosmeticsShownFor = client.player.getId();
		for (EmoteType cosmetic : EmoteSelectPreferences.enabledCosmetics()) {
			// Plays each saved cosmetic without rewriting the preferences.
			ClientEmoteState.play(cosmeticsShownFor, cosmetic, client.level.getGameTime());
		}
	}

	public static Collection<String> incomingFriendRequests() {
		// An unmodifiable snapshot in arrival order; later changes to the set do not show in it.
		return List.copyOf(FRIEND_REQUESTS);
	}

	public static Collection<String> incomingLocationRequests() {
		return List.copyOf(LOCATION_REQUESTS);
	}

	public static void sendFriendRequest(String name) {
		// Stored by trimmed lowercase key, while the trimmed name is sent with its case intact.
		SENT_FRIEND_REQUESTS.add(key(name));
		TreeNetworkManager.instance().publishFriendMessage(TreeNetworkProtocol.MSG_FRIEND_REQUEST, name.trim(), "");
	}

	public static void acceptFriendRequest(String name) {
		// Only a pending request can be accepted; otherwise nothing is saved or sent.
		if (FRIEND_REQUESTS.remove(key(name))) {
			EmoteSelectPreferences.addFriend(name);
			TreeNetworkManager.instance().publishFriendMessage(TreeNetworkProtocol.MSG_FRIEND_ACCEPT, name, "");
		}
	}

	public static void declineFriendRequest(String name) {
		// Declining sends nothing to the other player.
		FRIEND_REQUESTS.remove(key(name));
	}

	public static void requestLocation(String name) {
		TreeNetworkManager.instance().publishFriendMessage(TreeNetworkProtocol.MSG_LOCATION_REQUEST, name, "");
	}

	/** Answers with the block position of the local player. */
	public static void acceptLocationRequest(String name) {
		Minecraft client = Minecraft.getInstance();
		// The request is removed first, so with no player it is dropped unanswered.
		if (LOCATION_REQUESTS.remove(key(name)) && client.player != null) {
			BlockPos pos = client.player.blockPosition();
			// Sent as space-separated block coordinates, such as 10 64 -3.
			TreeNetworkManager.instance().publishFriendMessage(TreeNetworkProtocol.MSG_LOCATION_SHARE, name, pos.getX() + " " + pos.getY() + " " + pos.getZ());
		}
	}

	public static void declineLocationRequest(String name) {
		LOCATION_REQUESTS.remove(key(name));
	}

	/**
	 * Sends the text, then with screenshot the newest screenshot's file name, to the named player,
	 * and keeps both in the chat history; blank text is not sent.
	 */
	public static void sendChat(String name, String text, boolean screenshot) {
		// Blank or whitespace-only text sends nothing, but a screenshot can still go out on its
		// own.
		String clean = text.trim();
		if (!clean.isEmpty()) {
			ChatStorage.add(chatKey(name), name, new ChatStorage.Message(false, System.currentTimeMillis(), clean, ""));
			TreeNetworkManager.instance().publishFriendMessage(TreeNetworkProtocol.MSG_CHAT, name, clean);
		}
		// Only the file name is sent and stored, never the image. It goes as a second message
		// after the text.
		String shot = screenshot ? newestScreenshot() : "";
		if (!shot.isEmpty()) {
			ChatStorage.add(chatKey(name), name, new ChatStorage.Message(false, System.currentTimeMillis(), "", shot));
			TreeNetworkManager.instance().publishFriendMessage(TreeNetworkProtocol.MSG_CHAT_SCREENSHOT, name, shot);
		}
	}

	/** The UUID of the named player in the current level, or null. */
	public static String uuidForName(String name) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) {
			return null;
		}
		// Names match case-insensitively; the first match wins.
		return client.level.players().stream().filter(player -> player.getName().getString().equalsIgnoreCase(name))
			.map(player -> player.getUUID().toString()).findFirst().orElse(null);
	}

	private static String chatKey(String name) {
		String uuid = uuidForName(name);
		// The key depends on whether the player is in the current level at the moment of the call.
		return uuid == null ? ChatStorage.keyForName(name) : uuid;
	}

	private static String newestScreenshot() {
		// The newest PNG is picked by last-modified time, with the extension checked
		// case-insensitively. A listing failure returns an empty name, so no screenshot message is
		// sent.
		try (Stream<Path> files = Files.list(Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots"))) {
			return files.filter(file -> file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
				.max(Comparator.comparingLong(file -> file.toFile().lastModified()))
				.map(file -> file.getFileName().toString()).orElse("");
		} catch (IOException missing) {
			return "";
		}
	}

	/** A friend, location or chat message another player sent to this one, on the client thread. */
	public static void receiveFriendMessage(String event, String fromName, String text) {
		switch (event) {
			// The set ignores repeats, so a name keeps the place of its first request.
			case TreeNetworkProtocol.MSG_FRIEND_REQUEST -> FRIEND_REQUESTS.add(key(fromName));
			case TreeNetworkProtocol.MSG_FRIEND_ACCEPT -> {
				// An accept counts only if this player asked first; unsolicited accepts are
				// ignored.
				if (SENT_FRIEND_REQUESTS.remove(key(fromName))) {
					EmoteSelectPreferences.addFriend(fromName);
				}
			}
			// Only friends may ask where this player is, and only friends' answers are kept.
			case TreeNetworkProtocol.MSG_LOCATION_REQUEST -> {
				if (EmoteSelectPreferences.isFriend(fromName)) {
					LOCATION_REQUESTS.add(key(fromName));
				}
			}
			case TreeNetworkProtocol.MSG_LOCATION_SHARE -> {
				if (EmoteSelectPreferences.isFriend(fromName)) {
					// The text is stored as received, without parsing.
					EmoteSelectPreferences.setSharedLocation(fromName, text);
				}
			}
			// true marks the message as incoming, where sendChat stores false.
			case TreeNetworkProtocol.MSG_CHAT -> ChatStorage.add(chatKey(fromName), fromName, new ChatStorage.Message(true, System.currentTimeMillis(), text, ""));
			case TreeNetworkProtocol.MSG_CHAT_SCREENSHOT -> ChatStorage.add(chatKey(fromName), fromName, new ChatStorage.Message(true, System.currentTimeMillis(), "", text));
			// Unknown events are ignored.
			default -> {
			}
		}
	}

	private static String key(String name) {
		// Trimmed and lowercased with the root locale, so " Alex" and "alex" give the same key.
		return name.trim().toLowerCase(Locale.ROOT);
	}
}
