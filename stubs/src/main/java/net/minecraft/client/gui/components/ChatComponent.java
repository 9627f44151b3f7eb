// Stand-in for Minecraft's ChatComponent: keeps the lines added, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
	private final List<Component> messages = new ArrayList<>();

	public void addClientSystemMessage(Component message) {
		messages.add(message);
	}

	public List<Component> messages() {
		return messages;
	}
}
