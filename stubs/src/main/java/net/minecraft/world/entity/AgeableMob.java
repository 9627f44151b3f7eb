// Stand-in for Minecraft's AgeableMob, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends Mob {
	private boolean baby;

	public AgeableMob(Level level) {
		super(level);
	}

	public void setBaby(boolean baby) {
		this.baby = baby;
	}

	public boolean isBaby() {
		return baby;
	}
}
