package com.example.emoteselect.client;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

/**
 * One jukebox song of the level: id is the song's registry id, the icon its music disc.
 */
public record TreeMusicTrack(String id, String title, String modName, int durationSeconds, ItemStack stack, SoundEvent sound) {
}
