// Stand-in for Minecraft's MinecraftServer: a world folder and its players, written from this mod's calls only; not Mojang's code.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
	private final Path worldDirectory;
	private final PlayerList playerList = new PlayerList();
	/** How long each of the last 100 ticks took; the stand-in server does not tick, so a run or a test sets them. */
	private final long[] tickTimesNanos = new long[100];

	public MinecraftServer(Path worldDirectory) {
		this.worldDirectory = worldDirectory;
	}

	public long[] getTickTimesNanos() {
		return tickTimesNanos;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public Path getWorldPath(LevelResource resource) {
		return worldDirectory.resolve(resource.id());
	}
}
