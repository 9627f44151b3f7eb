// Stand-in for Minecraft's IntegratedServer: publishing listens on the port on all addresses, as the game does; written from this mod's calls only; not Mojang's code.
package net.minecraft.client.server;

import java.io.IOException;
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
			// Only binds the port; the game also applies game mode and commands.
			published = new ServerSocket(port);
			return true;
		} catch (IOException error) {
			return false;
		}
	}
}
