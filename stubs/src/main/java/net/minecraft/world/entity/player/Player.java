// Stand-in for Minecraft's Player, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.Level;

public class Player extends Avatar {
	private final GameProfile profile;
	private boolean spectator;
	private final Inventory inventory = new Inventory();

	public Player(Level level, GameProfile profile) {
		super(level);
		this.profile = profile;
		setUUID(profile.id());
	}

	public Component getName() {
		return Component.literal(profile.name());
	}

	public Inventory getInventory() {
		return inventory;
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	@Override
	public boolean isSpectator() {
		return spectator;
	}
}
