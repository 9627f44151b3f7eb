// Stand-in for Minecraft's signed-in user, written from this mod's calls only.
package net.minecraft.client;

import java.util.UUID;

public class User {
	private final String name;
	private final UUID profileId;

	public User(String name, UUID profileId) {
		this.name = name;
		this.profileId = profileId;
	}

	public String getName() {
		return name;
	}

	/** Any token: the stand-in services accept every one. */
	public String getAccessToken() {
		return "standin-access-token";
	}

	public UUID getProfileId() {
		return profileId;
	}
}
