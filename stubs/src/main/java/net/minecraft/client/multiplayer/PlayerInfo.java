// Stand-in for Minecraft's tab-list entry (implements the mod's accessor, as Mixin would at run time), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer;

import com.example.emoteselect.mixin.PlayerInfoSkinLookupAccessor;
import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo implements PlayerInfoSkinLookupAccessor {
	private Supplier<PlayerSkin> skinLookup = () -> null;
	private int latency;
	private GameProfile profile;

	public GameProfile getProfile() {
		return profile;
	}

	public int getLatency() {
		return latency;
	}

	public PlayerSkin getSkin() {
		// Null until a lookup is set; the game falls back to a default skin.
		return skinLookup.get();
	}

	@Override
	public void emoteselect$setSkinLookup(Supplier<PlayerSkin> skinLookup) {
		this.skinLookup = skinLookup;
	}
}
