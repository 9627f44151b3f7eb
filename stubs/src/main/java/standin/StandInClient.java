// Stand-in client: does the host's part for this mod, written from the mod's calls, not the game's code.
// It reads fabric.mod.json from the class path and calls the entrypoints as the loader would, creates the
// local player and a singleplayer level, then reads one command a line from standard input:
// key <scancode>, type <text>, click <x> <y> [button], drag <x1> <y1> <x2> <y2>, scroll <x> <y> <amount>,
// tick [n], frame, quit. With "voicechat" in standin.mods it also does the voice chat's part: the plugins named by
// the "voicechat" entrypoints get an initialization event at start and a connection event on joining the world.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatInitializationEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.server.IntegratedServer;

public final class StandInClient {
	private final PrintStream out;
	private final AvatarRenderer avatars = new AvatarRenderer();
	private VoiceChat voiceChat;
	private int mouseX;
	private int mouseY;

	public StandInClient(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		StandInClient client = new StandInClient(System.out);
		client.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && client.run(line)) {
		}
		client.run("quit");
	}

	/** Calls the mod's entrypoints as the loader does, then joins a singleplayer world. */
	public void start() throws Exception {
		JsonObject mod;
		try (var input = StandInClient.class.getResourceAsStream("/fabric.mod.json")) {
			mod = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
		// One game a start: the listeners and key mappings of a game started earlier in this JVM go.
		Event.clearAll();
		KeyBindingHelper.REGISTERED.clear();
		for (JsonElement name : entrypoints.has("main") ? entrypoints.getAsJsonArray("main") : new JsonArray()) {
			((ModInitializer) create(name.getAsString())).onInitialize();
		}
		for (JsonElement name : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) create(name.getAsString())).onInitializeClient();
		}
		// The player renderer is the only one here; the entity type is not passed.
		LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(null, avatars, avatars::addLayer, new EntityRendererProvider.Context());
		if (FabricLoader.getInstance().isModLoaded("voicechat")) {
			voiceChat = new VoiceChat();
			for (JsonElement name : entrypoints.has("voicechat") ? entrypoints.getAsJsonArray("voicechat") : new JsonArray()) {
				((VoicechatPlugin) create(name.getAsString())).registerEvents(voiceChat);
			}
			voiceChat.post(new ClientVoicechatInitializationEvent(voiceChat.api()));
		}
		// CLIENT_STARTED listeners are never invoked here, unlike in the game, which fires them
		// once the client has started.
		Minecraft client = Minecraft.getInstance();
		client.setSingleplayerServer(new IntegratedServer(client.gameDirectory.toPath().resolve("saves").resolve("world")));
		client.level = new ClientLevel();
		client.player = new LocalPlayer(client.level, client.getGameProfile());
		client.level.addEntity(client.player);
		if (voiceChat != null) {
			voiceChat.post(new ClientVoicechatConnectionEvent(true));
		}
	}

	/** The voice chat's side, or null without "voicechat" in standin.mods. */
	public VoiceChat voiceChat() {
		return voiceChat;
	}

	/**
	 * Only a class name with a no-argument constructor works; Fabric Loader also takes
	 * Class::member references and entries written as objects with an adapter, which fail here.
	 */
	private static Object create(String name) throws Exception {
		return Class.forName(name).getDeclaredConstructor().newInstance();
	}

	/** Runs one command; false once the client has quit. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		Minecraft client = Minecraft.getInstance();
		Screen screen = client.gui.screen();
		switch (words[0]) {
			case "key" -> {
				int key = Integer.parseInt(words[1]);
				if (screen != null) {
					screen.keyPressed(new KeyEvent(key));
				} else {
					for (KeyMapping mapping : KeyBindingHelper.REGISTERED) {
						if (mapping.key() == key) {
							// The mapping goes down and straight back up, where in the game it
							// stays down across ticks until the key is released.
							mapping.setDown(true);
							mapping.setDown(false);
						}
					}
				}
			}
			case "type" -> {
				String text = line.trim().substring(4).trim();
				text.codePoints().forEach(codepoint -> {
					if (client.gui.screen() != null) {
						client.gui.screen().charTyped(new CharacterEvent(codepoint));
					}
				});
			}
			case "click" -> {
				if (screen != null) {
					MouseButtonEvent event = mouse(words[1], words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
					screen.mouseClicked(event, false);
					// The release goes only to the screen that was clicked and is skipped when the
					// click opened another one, where the game sends the release to whichever
					// screen is current.
					if (client.gui.screen() == screen) {
						screen.mouseReleased(event);
					}
				}
			}
			case "drag" -> {
				if (screen != null) {
					MouseButtonEvent from = mouse(words[1], words[2], 1);
					MouseButtonEvent to = mouse(words[3], words[4], 1);
					screen.mouseClicked(from, false);
					// A single drag event covers the whole move, where the game sends one for each
					// mouse movement between press and release.
					screen.mouseDragged(to, to.x() - from.x(), to.y() - from.y());
					screen.mouseReleased(to);
				}
			}
			case "scroll" -> {
				if (screen != null) {
					mouse(words[1], words[2], 0);
					screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
				}
			}
			case "tick" -> {
				int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
				for (int i = 0; i < ticks; i++) {
					tick(client);
				}
			}
			case "frame" -> frame(client);
			case "quit" -> {
				ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
				return false;
			}
			default -> out.println("unknown command: " + words[0]);
		}
		return true;
	}

	private MouseButtonEvent mouse(String x, String y, int button) {
		mouseX = Integer.parseInt(x);
		mouseY = Integer.parseInt(y);
		return new MouseButtonEvent(mouseX, mouseY, button);
	}

	private static void tick(Minecraft client) {
		client.runTasks();
		if (client.level != null) {
			client.level.tickTime();
		}
		if (client.gui.screen() != null) {
			client.gui.screen().tick();
		}
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
	}

	private void frame(Minecraft client) {
		if (client.level != null) {
			for (AbstractClientPlayer player : client.level.players()) {
				avatars.submit(avatars.createRenderState(player, 0.0F), new PoseStack(), new SubmitNodeCollector() {
				});
			}
		}
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
		HudElementRegistry.ELEMENTS.values().forEach(element -> element.extractRenderState(graphics, DeltaTracker.ONE));
		Screen screen = client.gui.screen();
		if (screen != null) {
			screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
		}
		out.println("screen: " + (screen == null ? "none" : screen.getClass().getName()));
		for (GuiGraphicsExtractor.DrawnText text : graphics.texts()) {
			out.println(text.x() + "," + text.y() + ": " + text.text());
		}
	}
}
