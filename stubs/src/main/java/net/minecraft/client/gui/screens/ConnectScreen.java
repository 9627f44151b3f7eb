// Stand-in for Minecraft's ConnectScreen: connecting makes the server the current one and returns to the game, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public final class ConnectScreen {
	private ConnectScreen() {
	}

	public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay, TransferState transfer) {
		minecraft.setCurrentServer(data);
		minecraft.gui.setScreen(null);
	}
}
