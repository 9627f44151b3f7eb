// Stand-in for Minecraft's Block: its name is its translation key, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;

public class Block {
	private final String descriptionId;

	/** The stand-in's plain ground block. */
	public Block() {
		this("block.minecraft.stone");
	}

	public Block(String descriptionId) {
		this.descriptionId = descriptionId;
	}

	public Component getName() {
		return Component.translatable(descriptionId);
	}
}
