/*
 * Keeps a per-world "legacy PvP" flag in a properties file inside the world folder and provides
 * sword-blocking checks that depend on it. A value chosen before the world exists is held in
 * pendingWorldValue and written by tick once an integrated server is running, and a per-screen
 * value can be remembered against the screen object in the meantime. Reads go through
 * enabled(server), which caches one world root and its value and reloads from disk only when the
 * root changes; save refreshes that cache. A player that is neither on a server-side level nor the
 * local singleplayer player reads as false.
 */
package com.example.emoteselect.client;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

public final class TreeLegacyPvp {
	private static final String FILE = "treeclient/world.properties";
	/**
	 * Weak keys let an entry disappear once its screen object is no longer referenced; unknown
	 * screens read false.
	 */
	private static final WeakHashMap<Object, Boolean> CREATE_SCREEN_VALUES = new WeakHashMap<>();
	/**
	 * null means nothing is waiting; a set value stays across ticks until a singleplayer server
	 * exists.
	 */
	private static Boolean pendingWorldValue;
	/**
	 * Only the most recent world root is cached, so switching worlds reloads from disk.
	 */
	private static Path cachedRoot;
	private static boolean cachedValue;
	/**
	 * Remembers the last root logged, so the log line is printed once per world change.
	 */
	private static Path loggedRoot;

	private TreeLegacyPvp() {
	}

	public static void setPendingWorldValue(boolean value) {
		pendingWorldValue = value;
	}

	public static void setCreateScreenValue(Object screen, boolean value) {
		if (screen != null) {
			CREATE_SCREEN_VALUES.put(screen, value);
		}
	}

	public static boolean createScreenValue(Object screen) {
		return screen != null && CREATE_SCREEN_VALUES.getOrDefault(screen, false);
	}

	public static void tick(Minecraft client) {
		if (pendingWorldValue == null || client == null) {
			return;
		}
		MinecraftServer server = client.getSingleplayerServer();
		if (server != null) {
			save(server, pendingWorldValue);
			// Cleared even when save returns early or swallows an IOException, so a failed write
			// is not retried.
			pendingWorldValue = null;
		}
	}

	public static boolean enabled(Player player) {
		// Server-side players use their own level's server. A client-side player counts only if a
		// singleplayer server exists and the player has the local player's UUID; any other case,
		// such as a multiplayer server, gives false.
		if (player != null && player.level() instanceof ServerLevel level) {
			return enabled(level.getServer());
		}
		Minecraft client = Minecraft.getInstance();
		if (client != null
				&& client.getSingleplayerServer() != null
				&& client.player != null
				&& player != null
				&& player.getUUID() != null
				&& player.getUUID().equals(client.player.getUUID())) {
			return enabled(client.getSingleplayerServer());
		}
		return false;
	}

	/**
	 * Synchronized with save on the class lock so the cache fields change together. The first call
	 * for world A loads the file and logs; later calls return cachedValue until the root differs.
	 */
	public static synchronized boolean enabled(net.minecraft.server.MinecraftServer server) {
		if (server == null) {
			return false;
		}
		Path root = server.getWorldPath(LevelResource.ROOT);
		if (root != null && root.equals(cachedRoot)) {
			return cachedValue;
		}
		cachedRoot = root;
		cachedValue = load(root);
		logWorldState(root, cachedValue);
		return cachedValue;
	}

	public static boolean enabledClient() {
		Minecraft client = Minecraft.getInstance();
		return client != null && enabled(client.player);
	}

	public static boolean isSword(ItemStack stack) {
		return stack != null && !stack.isEmpty() && (stack.is(Items.WOODEN_SWORD)
				|| stack.is(Items.COPPER_SWORD)
				|| stack.is(Items.STONE_SWORD)
				|| stack.is(Items.GOLDEN_SWORD)
				|| stack.is(Items.IRON_SWORD)
				|| stack.is(Items.DIAMOND_SWORD)
				|| stack.is(Items.NETHERITE_SWORD));
	}

	public static boolean isLegacySwordBlocking(LivingEntity entity, ServerLevel level) {
		// True only when the flag is on for the level's server and the entity is actively using
		// one of the listed swords.
		return entity != null && level != null && enabled(level.getServer()) && entity.isUsingItem() && isSword(entity.getUseItem());
	}

	public static boolean isLegacyBlockableDamage(DamageSource source) {
		// Blockable when the attacker is living or there is any direct entity, such as a
		// projectile; damage with neither is not.
		return source != null && (source.getEntity() instanceof LivingEntity || source.getDirectEntity() != null);
	}

	/**
	 * A missing file, an IOException or an absent key gives false, and Boolean.parseBoolean treats
	 * any value other than "true", ignoring case, as false.
	 */
	private static boolean load(Path root) {
		Path path = configPath(root);
		if (path == null || !Files.exists(path)) {
			return false;
		}
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			properties.load(reader);
			return Boolean.parseBoolean(properties.getProperty("treeclient.world.legacy_pvp", "false"));
		} catch (IOException ignored) {
			return false;
		}
	}

	/**
	 * Writes a fresh Properties holding only this key, replacing the file; on an IOException the
	 * cache is left unchanged.
	 */
	private static synchronized void save(net.minecraft.server.MinecraftServer server, boolean value) {
		Path path = configPath(server.getWorldPath(LevelResource.ROOT));
		if (path == null) {
			return;
		}
		try {
			// Creates the "treeclient" folder under the world root if it does not already exist.
			Files.createDirectories(path.getParent());
			Properties properties = new Properties();
			properties.setProperty("treeclient.world.legacy_pvp", Boolean.toString(value));
			try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
				properties.store(writer, "Tree Client world settings");
			}
			cachedRoot = server.getWorldPath(LevelResource.ROOT);
			cachedValue = value;
			logWorldState(cachedRoot, value);
		} catch (IOException ignored) {
		}
	}

	private static Path configPath(Path root) {
		return root == null ? null : root.resolve(FILE);
	}

	private static void logWorldState(Path root, boolean value) {
		if (root == null || root.equals(loggedRoot)) {
			return;
		}
		loggedRoot = root;
		System.out.println("[TREE_PVP] World legacy PvP: " + value);
	}
}
