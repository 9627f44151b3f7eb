// Stand-in for Minecraft's CreateWorldScreen (mixin target only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
	public CreateWorldScreen(Component title) {
		super(title);
	}

	@Override
	protected void init() {
	}

	/** The create button's action; no world is made here. */
	private void onCreate() {
	}
}
