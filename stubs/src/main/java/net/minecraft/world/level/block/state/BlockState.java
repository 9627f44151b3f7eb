// Stand-in for Minecraft's BlockState, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
	public Block getBlock() {
		return block;
	}
}
