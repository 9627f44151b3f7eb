// Stand-in for Minecraft's axis-aligned box, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
	public AABB move(BlockPos offset) {
		return new AABB(minX + offset.getX(), minY + offset.getY(), minZ + offset.getZ(), maxX + offset.getX(), maxY + offset.getY(), maxZ + offset.getZ());
	}
}
