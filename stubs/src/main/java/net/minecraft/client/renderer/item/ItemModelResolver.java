// Stand-in for Minecraft's ItemModelResolver (a mixin target; it hands the stack to the render state), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
	/** Fills the render state of one item stack; no models here, only the stack. */
	public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext context, Level level, ItemOwner owner, int seed) {
		output.stack = stack;
	}
}
