// Stand-in for Minecraft's JumpControl, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
	public JumpControl(Mob mob) {
	}

	/**
	 * Does nothing here, unlike Minecraft's.
	 */
	public void jump() {
	}

	public void tick() {
	}
}
