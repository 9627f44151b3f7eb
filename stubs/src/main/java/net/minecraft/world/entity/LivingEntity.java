// Stand-in for Minecraft's LivingEntity, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
	private boolean permanentlyInvulnerable;
	private float health = 20.0F;
	private float yBodyRot;
	private float yHeadRot;

	public LivingEntity(Level level) {
		super(level);
	}

	public boolean isDeadOrDying() {
		return health <= 0.0F;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public void setPermanentlyInvulnerable(boolean invulnerable) {
		this.permanentlyInvulnerable = invulnerable;
	}

	public void setYBodyRot(float rot) {
		this.yBodyRot = rot;
	}

	public void setYHeadRot(float rot) {
		this.yHeadRot = rot;
	}
}
