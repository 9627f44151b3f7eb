// Stand-in for Minecraft's Mob, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
	private boolean noAi;

	public Mob(Level level) {
		super(level);
	}

	public void setNoAi(boolean noAi) {
		this.noAi = noAi;
	}
}
