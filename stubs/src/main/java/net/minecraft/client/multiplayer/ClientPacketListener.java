// Stand-in for Minecraft's play connection, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
	/** Tab-list entries by player UUID. */
	private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();
	/** Packets sent to the server, oldest first. */
	public final List<Packet<?>> sent = new CopyOnWriteArrayList<>();

	public void send(Packet<?> packet) {
		// Only recorded here; the game writes the packet to the connection.
		sent.add(packet);
	}

	public PlayerInfo getPlayerInfo(UUID id) {
		return players.get(id);
	}
}
