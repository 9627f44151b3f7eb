// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters and Backspace (42) while focused, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		setValue(value);
	}

	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!isFocused() || event.key() != 42) {
			return false;
		}
		// Always removes the last character; Minecraft's box deletes at its cursor or selection.
		if (!value.isEmpty()) {
			value = value.substring(0, value.length() - 1);
		}
		return true;
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (!isFocused() || !event.isAllowedChatCharacter()) {
			return false;
		}
		// Appends at the end and cuts to maxLength; Minecraft's box inserts at its cursor.
		setValue(value + event.codepointAsString());
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.text(font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
	}
}
