// Stand-in for Minecraft's ServerPlayer, written from this mod's calls only; not Mojang's code.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public ServerPlayer(ServerLevel level, GameProfile profile) {
		super(level, profile);
	}
}
