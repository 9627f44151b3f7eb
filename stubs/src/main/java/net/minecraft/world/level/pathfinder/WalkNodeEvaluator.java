// Stand-in for Minecraft's WalkNodeEvaluator, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class WalkNodeEvaluator {
	/** The stand-in world is flat ground everywhere, so every position can be walked on. */
	public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
		return PathType.WALKABLE;
	}
}
