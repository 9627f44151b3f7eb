// Stand-in for Minecraft's IntegratedServer, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
	public IntegratedServer(Path worldDirectory) {
		super(worldDirectory);
	}
}
