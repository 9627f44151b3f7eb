// Stand-in for Minecraft's client singleton, written from this mod's calls only; not Mojang's code.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.Services;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
	private static Minecraft instance;

	/** Game directory, player name and UUID come from system properties so runs and tests use their own folder. */
	public final File gameDirectory = new File(System.getProperty("standin.gameDir", "run"));
	public LocalPlayer player;
	public ClientLevel level;
	/** What the crosshair points at, or null. */
	public HitResult hitResult;
	public final Gui gui = new Gui();
	public final Options options = new Options();
	public final Font font = new Font();
	public final KeyboardHandler keyboardHandler = new KeyboardHandler();
	private final List<Runnable> tasks = new ArrayList<>();
	private ServerData currentServer;
	private ClientPacketListener connection;
	private final Services services = new Services(new MinecraftSessionService());
	private final SkinManager skinManager = new SkinManager();
	private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();
	private final TextureManager textureManager = new TextureManager();
	private final SoundManager soundManager = new SoundManager();
	private final ItemModelResolver itemModelResolver = new ItemModelResolver();
	private IntegratedServer singleplayerServer;
	private final User user = new User(
		System.getProperty("standin.playerName", "Player"),
		UUID.fromString(System.getProperty("standin.playerUuid", "00000000-0000-4000-8000-000000000001")));

	public static synchronized Minecraft getInstance() {
		if (instance == null) {
			instance = new Minecraft();
		}
		return instance;
	}

	/** Drops the singleton so a test can start again with other system properties. */
	public static synchronized void reset() {
		instance = null;
	}

	/** Queues a task for the client thread; the stand-in runs the queue at the start of each tick. */
	public synchronized void execute(Runnable task) {
		// Always queued, even on the client thread; Minecraft runs a task straight away when it is
		// called on its own thread outside a running task.
		tasks.add(task);
	}

	public void runTasks() {
		List<Runnable> due;
		synchronized (this) {
			// Copying and then clearing under the lock lets a task queue more tasks, which wait
			// for the next call instead of running in this one.
			due = new ArrayList<>(tasks);
			tasks.clear();
		}
		due.forEach(Runnable::run);
	}

	public ServerData getCurrentServer() {
		return currentServer;
	}

	public void setCurrentServer(ServerData server) {
		this.currentServer = server;
	}

	public IntegratedServer getSingleplayerServer() {
		return singleplayerServer;
	}

	public void setSingleplayerServer(IntegratedServer server) {
		this.singleplayerServer = server;
	}

	public boolean isMultiplayerServer() {
		return currentServer != null;
	}

	public void onTextInputFocusChange(Screen screen, boolean focused) {
	}

	public User getUser() {
		return user;
	}

	public GameProfile getGameProfile() {
		return new GameProfile(user.getProfileId(), user.getName());
	}

	/** Null while not connected to a server. */
	public ClientPacketListener getConnection() {
		return connection;
	}

	public void setConnection(ClientPacketListener connection) {
		this.connection = connection;
	}

	public boolean isLocalPlayer(UUID id) {
		return user.getProfileId().equals(id);
	}

	public DeltaTracker getDeltaTracker() {
		// Always 1 here; Minecraft's tracker gives the fraction of the current tick that has
		// passed at the frame.
		return DeltaTracker.ONE;
	}

	public Services services() {
		return services;
	}

	public SkinManager getSkinManager() {
		return skinManager;
	}

	public PlayerSkinRenderCache playerSkinRenderCache() {
		return playerSkinRenderCache;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public ItemModelResolver getItemModelResolver() {
		return itemModelResolver;
	}

	/** The stand-in draws no real frames; it reports a steady 60. */
	public int getFps() {
		return 60;
	}

	private PackRepository resourcePacks;

	/** The resource packs of <game dir>/resourcepacks. */
	public PackRepository getResourcePackRepository() {
		if (resourcePacks == null) {
			resourcePacks = new PackRepository(gameDirectory.toPath().resolve("resourcepacks"));
		}
		return resourcePacks;
	}

	/** The stand-in loads no resources; the selected packs simply stay selected. */
	public CompletableFuture<Void> reloadResourcePacks() {
		return CompletableFuture.completedFuture(null);
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}
}
