// Stand-in for Minecraft's play connection, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientPacketListener {
	/** Tab-list entries by player UUID. */
	private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

	public PlayerInfo getPlayerInfo(UUID id) {
		return players.get(id);
	}
}
