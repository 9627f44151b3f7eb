// Stand-in for Minecraft's PathNavigation, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
	public PathNavigation(Mob mob) {
	}

	/**
	 * Always true here; Minecraft's fails without a path.
	 */
	public boolean moveTo(Entity target, double speed) {
		return true;
	}

	public void stop() {
	}

	public void tick() {
	}
}
