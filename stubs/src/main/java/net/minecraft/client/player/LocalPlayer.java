// Stand-in for Minecraft's local player, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.stats.StatsCounter;

public class LocalPlayer extends AbstractClientPlayer {
	private final StatsCounter stats = new StatsCounter();

	public LocalPlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}

	public StatsCounter getStats() {
		return stats;
	}
}
