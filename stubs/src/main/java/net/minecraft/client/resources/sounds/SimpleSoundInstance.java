// Stand-in for Minecraft's SimpleSoundInstance: the sound and its volume, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume) implements SoundInstance {
	public static SimpleSoundInstance forMusic(SoundEvent sound, float volume) {
		return new SimpleSoundInstance(sound, volume);
	}
}
