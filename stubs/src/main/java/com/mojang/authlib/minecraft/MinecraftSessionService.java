// Stand-in for authlib's session service, written from this mod's calls only; not Mojang's code.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.services.ProfileResult;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MinecraftSessionService {
	/** The profile of a player the client's level holds; null for any other UUID. */
	public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
		// requireSecure is ignored, and no network lookup is made.
		if (Minecraft.getInstance().level == null) {
			return null;
		}
		for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
			if (entity instanceof Player player && player.getUUID().equals(id)) {
				return new ProfileResult(player.getGameProfile());
			}
		}
		return null;
	}
}
