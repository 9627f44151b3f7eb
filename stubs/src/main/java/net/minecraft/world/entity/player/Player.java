// Stand-in for Minecraft's Player, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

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

	/** A standing player's eyes are 1.62 blocks above its feet. */
	public Vec3 getEyePosition() {
		// This height is fixed for every pose, whereas Minecraft lowers it when the player sneaks.
		return new Vec3(getX(), getY() + 1.62, getZ());
	}

	public Inventory getInventory() {
		return inventory;
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	@Override
	public boolean isSpectator() {
		// Always false, since nothing here sets it.
		return spectator;
	}
}
