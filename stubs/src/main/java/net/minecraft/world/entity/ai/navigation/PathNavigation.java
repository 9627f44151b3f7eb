// Stand-in for Minecraft's PathNavigation, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
	private final Mob mob;
	private Entity target;
	private double speed;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	public boolean moveTo(Entity target, double speed) {
		this.target = target;
		this.speed = speed;
		return true;
	}

	public void stop() {
		target = null;
	}

	public void tick() {
	}
}
