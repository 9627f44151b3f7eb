// Stand-in for Minecraft's Avatar, the living entity a player is, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Avatar extends LivingEntity {
	public Avatar(Level level) {
		super(level);
	}
}
