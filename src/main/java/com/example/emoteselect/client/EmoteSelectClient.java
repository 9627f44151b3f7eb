package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.TreeNetworkManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * The client entrypoint: registers the key mappings and the one client tick that drives the
 * mod's services. The screens also call its static members.
 */
public final class EmoteSelectClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		KeyMapping.Category category = KeyMapping.Category.register("emoteselect");
		// Scancodes O and Y: the menu look settings and the chat tabs have no other opener.
		KeyMapping clientSettings = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.client_settings", 18, category));
		KeyMapping advancedChats = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.emoteselect.advanced_chats", 28, category));
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (clientSettings.consumeClick()) client.gui.setScreen(new ClientSettingsScreen());
			while (advancedChats.consumeClick()) client.gui.setScreen(new AdvancedChatScreen(null));
			TreeLegacyPvp.tick(client);
			KillMessageTracker.tick(client);
			VisualEffectsRenderer.tick(client);
			TreePetManager.tick(client);
			TreeNetworkManager.instance().tick(client);
		});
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
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> TreeNetworkManager.instance().shutdown());
	}
}
