// Stand-in for Minecraft's Screen, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
	protected final Component title;
	public int width;
	public int height;
	protected Font font;
	protected Minecraft minecraft;
	/** Widgets added in init; a click focuses the one hit, keys and characters go to the focused one. */
	private final List<AbstractWidget> children = new ArrayList<>();
	private AbstractWidget focused;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	public void init(int width, int height) {
		this.width = width;
		this.height = height;
		this.minecraft = Minecraft.getInstance();
		this.font = minecraft.font;
		children.clear();
		focused = null;
		init();
	}

	protected void init() {
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		children.add(widget);
		return widget;
	}

	public void tick() {
	}

	public void removed() {
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void onClose() {
		Minecraft.getInstance().gui.setScreen(null);
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget child : children) {
			child.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget child : children) {
			if (child.mouseClicked(event, doubleClick)) {
				if (focused != null) {
					focused.setFocused(false);
				}
				focused = child;
				child.setFocused(true);
				return true;
			}
		}
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return false;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return false;
	}

	/** Escape (41) closes the screen, as in game. */
	public boolean keyPressed(KeyEvent event) {
		// Escape closes every screen here; Minecraft closes only when shouldCloseOnEsc is true,
		// and it also moves focus with Tab.
		if (event.key() == 41) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}

	/** Focuses the given child widget; null drops the focus. */
	public void setFocused(GuiEventListener listener) {
		if (focused != null) {
			focused.setFocused(false);
		}
		focused = listener instanceof AbstractWidget widget ? widget : null;
		if (focused != null) {
			focused.setFocused(true);
		}
	}
}
