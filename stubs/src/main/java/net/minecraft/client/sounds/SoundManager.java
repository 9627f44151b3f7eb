// Stand-in for Minecraft's SoundManager: counts the sounds played, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.sounds;

public class SoundManager {
	private int played;

	public void play() {
		played++;
	}

	public int played() {
		return played;
	}
}
