// Stand-in for Minecraft's MinecraftServer: a world folder, written from this mod's calls only; not Mojang's code.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
	private final Path worldDirectory;

	public MinecraftServer(Path worldDirectory) {
		this.worldDirectory = worldDirectory;
	}

	public Path getServerDirectory() {
		return worldDirectory;
	}

	public Path getWorldPath(LevelResource resource) {
		return worldDirectory.resolve(resource.id());
	}
}
