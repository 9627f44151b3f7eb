// Stand-in for Minecraft's SoundManager: counts the sounds played and keeps the ones still playing (a run or a test
// ends one with stop), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
	private int played;
	private final List<SoundInstance> playing = new ArrayList<>();

	public void play() {
		played++;
	}

	public void play(SoundInstance sound) {
		played++;
		playing.add(sound);
	}

	public void stop(SoundInstance sound) {
		playing.remove(sound);
	}

	public boolean isActive(SoundInstance sound) {
		return playing.contains(sound);
	}

	public int played() {
		return played;
	}

	public List<SoundInstance> playing() {
		return List.copyOf(playing);
	}
}
