// Stand-in for authlib's session service, written from this mod's calls only; not Mojang's code.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.services.ProfileResult;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MinecraftSessionService {
	/** Profiles fetched so far; the stand-in knows every UUID, by its id alone. */
	private final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

	public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
		return new ProfileResult(profiles.computeIfAbsent(id, key -> new GameProfile(key, "")));
	}
}
