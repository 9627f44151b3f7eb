/*
 * Shows a fixed, non-interactive duo games panel with a back arrow. A click on the arrow and two
 * key codes both call onClose, which shows the parent given to the constructor.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The two-player ("Duo") games. None is playable yet, so the panel says so; "<", Escape or
 * Backspace go back to the screen that opened it, or close the menu when there is none.
 */
public final class GameSelectScreen extends Screen {
	private static final int WIDTH = 260;
	private static final int HEIGHT = 120;

	private final Screen parent;

	/**
	 * No parent, so closing leaves no screen open.
	 */
	public GameSelectScreen() {
		this(null);
	}

	public GameSelectScreen(Screen parent) {
		super(Component.literal(ClientTranslations.get("games.duo")));
		this.parent = parent;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		var theme = EmoteSelectPreferences.menuTheme();
		int x = (width - WIDTH) / 2;
		// Kept at least 8 px from the top on short windows; mouseClicked repeats the formula so
		// the hit box follows the drawn arrow.
		int y = Math.max(8, (height - HEIGHT) / 2);
		// Dark drop shadow offset 5 px right and 6 px down, drawn first so the panel covers all
		// but its edge.
		graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
		graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
		graphics.text(font, "<", x + 12, y + 13, theme.accent());
		graphics.text(font, ClientTranslations.get("games.duo"), x + 30, y + 11, 0xFFFFFFFF);
		graphics.text(font, ClientTranslations.get("games.duo_desc"), x + 30, y + 28, 0xFF9AA8C7);
		graphics.centeredText(font, ClientTranslations.get("games.coming_soon"), x + WIDTH / 2, y + 70, 0xFF9AA8C7);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Same placement as in extractRenderState; the two must change together.
		int x = (width - WIDTH) / 2;
		int y = Math.max(8, (height - HEIGHT) / 2);
		// Around the "<" drawn at (12, 13).
		if (event.button() == 1 && event.x() >= x + 8 && event.x() < x + 26 && event.y() >= y + 8 && event.y() < y + 32) {
			onClose();
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Keys 41 and 42 both close the screen; any other key gets the default handling.
		if (event.key() == 41 || event.key() == 42) {
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		Minecraft.getInstance().gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
