/*
 * Generates a setter for PlayerInfo's skinLookup field, so other code can replace the supplier
 * that yields a player's skin.
 */
package com.example.emoteselect.mixin;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerInfo.class)
public interface PlayerInfoSkinLookupAccessor {
    @Accessor("skinLookup")
    void emoteselect$setSkinLookup(Supplier<PlayerSkin> skinLookup);
}
