// Stand-in for Minecraft's JumpControl, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
	private final Mob mob;
	private boolean jump;

	public JumpControl(Mob mob) {
		this.mob = mob;
	}

	public void jump() {
		jump = true;
	}

	public void tick() {
		jump = false;
	}
}
