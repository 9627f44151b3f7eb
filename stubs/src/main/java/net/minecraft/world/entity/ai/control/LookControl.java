// Stand-in for Minecraft's LookControl, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
	private final Mob mob;
	private Entity target;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(Entity target, float yMax, float xMax) {
		this.target = target;
	}

	public void tick() {
	}
}
