// Stand-in for Minecraft's DamageSource, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
	private final Entity causingEntity;
	private final Entity directEntity;

	public DamageSource(Entity causingEntity, Entity directEntity) {
		this.causingEntity = causingEntity;
		this.directEntity = directEntity;
	}

	public Entity getEntity() {
		return causingEntity;
	}

	public Entity getDirectEntity() {
		return directEntity;
	}
}
