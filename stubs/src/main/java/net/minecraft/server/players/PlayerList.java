// Stand-in for Minecraft's PlayerList, written from this mod's calls only; not Mojang's code.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

	public List<ServerPlayer> getPlayers() {
		return players;
	}
}
