// Stand-in for Minecraft's Hud, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;

public class Hud {
	private final ChatComponent chat = new ChatComponent();

	public ChatComponent getChat() {
		return chat;
	}

	/** Draws the hotbar's slots and items; nothing is drawn here. */
	protected void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
	}
}
