// Stand-in for Minecraft's Slime, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
	private int size = 1;

	public Slime(Level level) {
		super(level);
	}

	public void setSize(int size, boolean resetHealth) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
