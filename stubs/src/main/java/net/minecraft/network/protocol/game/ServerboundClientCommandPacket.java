// Stand-in for Minecraft's ServerboundClientCommandPacket, written from this mod's calls only; not Mojang's code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet<Object> {
	public enum Action {
		PERFORM_RESPAWN, REQUEST_STATS
	}
}
