// Stand-in for Minecraft's LookControl, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
	public LookControl(Mob mob) {
	}

	/**
	 * Does nothing; Minecraft turns the head here.
	 */
	public void setLookAt(Entity target, float yMax, float xMax) {
	}

	public void tick() {
	}
}
