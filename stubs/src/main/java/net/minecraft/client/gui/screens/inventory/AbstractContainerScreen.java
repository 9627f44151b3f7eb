// Stand-in for Minecraft's AbstractContainerScreen (mixin target only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	protected AbstractContainerScreen(Component title) {
		super(title);
	}
}
