// Stand-in for Minecraft's AttackRange item component, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record AttackRange(float minReach, float maxReach) {
	public boolean isInRange(LivingEntity attacker, Vec3 location) {
		double dx = location.x - attacker.getX();
		double dy = location.y - attacker.getY();
		double dz = location.z - attacker.getZ();
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		return distance >= minReach && distance <= maxReach;
	}
}
