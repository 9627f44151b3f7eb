// Stand-in for Minecraft's LeavesBlock, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
	public LeavesBlock() {
		super("block.minecraft.oak_leaves");
	}
}
