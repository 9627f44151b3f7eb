// Stand-in for Minecraft's SoundInstance, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
