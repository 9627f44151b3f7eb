// Stand-in for Minecraft's IntegratedServer: publishing listens on the port, on 127.0.0.1 only; written from this mod's calls only; not Mojang's code.
package net.minecraft.client.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;

public class IntegratedServer extends MinecraftServer {
	private ServerSocket published;

	public IntegratedServer(Path worldDirectory) {
		super(worldDirectory);
	}

	public boolean publishServer(GameType gameType, boolean allowCommands, int port) {
		try {
			published = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			return true;
		} catch (IOException error) {
			return false;
		}
	}
}
