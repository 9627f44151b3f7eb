package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.TreeNetworkManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * The client entrypoint: registers the key mappings and the one client tick that drives the
 * mod's services. The screens also call its static members.
 */
public final class EmoteSelectClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			KillMessageTracker.tick(client);
			VisualEffectsRenderer.tick(client);
			TreePetManager.tick(client);
			TreeNetworkManager.instance().tick(client);
		});
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("emoteselect", "keystrokes"),
			(graphics, deltaTracker) -> KeystrokesRenderer.render(graphics, Minecraft.getInstance()));
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> TreeNetworkManager.instance().shutdown());
	}
}
