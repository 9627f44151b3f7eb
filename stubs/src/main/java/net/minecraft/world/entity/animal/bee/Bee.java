// Stand-in for Minecraft's Bee, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

public class Bee extends AgeableMob {
	public Bee(Level level) {
		super(level);
	}
}
