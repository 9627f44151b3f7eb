// Stand-in for Minecraft's MoveControl, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
	public MoveControl(Mob mob) {
	}

	/**
	 * Ignored here, unlike in Minecraft.
	 */
	public void setWantedPosition(double x, double y, double z, double speed) {
	}

	public void tick() {
	}
}
