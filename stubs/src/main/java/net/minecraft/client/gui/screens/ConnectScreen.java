// Stand-in for Minecraft's ConnectScreen: shown while a socket to the address opens; once open the server is the current one
// with a play connection until the socket ends, else the parent screen comes back; written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.screens;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public final class ConnectScreen extends Screen {
	private ConnectScreen() {
		super(Component.literal("Connecting"));
	}

	/**
	 * quickPlay and transfer are ignored here.
	 */
	public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay, TransferState transfer) {
		// Connecting leaves the server the game is on.
		minecraft.setConnection(null);
		minecraft.setCurrentServer(null);
		minecraft.gui.setScreen(new ConnectScreen());
		ClientPacketListener connection = new ClientPacketListener();
		Thread connecting = new Thread(() -> {
			try (Socket socket = new Socket()) {
				try {
					// Only a TCP connect with a 10 s timeout; no handshake or login is sent,
					// unlike Minecraft's connection.
					socket.connect(new InetSocketAddress(address.host(), address.port()), 10_000);
				} catch (IOException nothingListens) {
					minecraft.execute(() -> minecraft.gui.setScreen(parent));
					return;
				}
				minecraft.execute(() -> {
					minecraft.setCurrentServer(data);
					minecraft.setConnection(connection);
					minecraft.gui.setScreen(null);
				});
				while (socket.getInputStream().read() >= 0) {
				}
			} catch (IOException ended) {
			}
			// The server closed the connection: the game leaves it.
			minecraft.execute(() -> {
				if (minecraft.getConnection() == connection) {
					minecraft.setConnection(null);
					minecraft.setCurrentServer(null);
				}
			});
		}, "connect " + address.host());
		connecting.setDaemon(true);
		connecting.start();
	}
}
