/*
 * Panel of three stacked buttons for one friend, where a button-1 click is mapped to a row. The
 * first row sends a location request and shows a status line. The second opens the duo game list
 * with this screen as its parent. The third opens the removal confirmation with the remembered
 * parent. The parent is read from the current screen when the object is built, so the object must
 * be constructed before it is shown.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * What to do with one friend: ask for their position, challenge them to a duo game, or remove
 * them after the same confirmation as the profile page. Escape goes back to the screen that
 * opened it, the one shown when it was made.
 */
public final class FriendActionScreen extends Screen {
	private static final int WIDTH = 200;
	private static final int HEIGHT = 130;
	private static final String[] ACTIONS = {"friends.coords_short", "friends.challenge", "friends.remove_short"};

	private final String name;
	/**
	 * Read at construction, while the opener is still on screen; both Escape and the removal
	 * confirmation return to it.
	 */
	private final Screen parent = Minecraft.getInstance().gui.screen();
	/**
	 * Empty until a location is requested, then drawn under the buttons.
	 */
	private String status = "";

	public FriendActionScreen(String name) {
		super(Component.literal(name));
		this.name = name;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		var theme = EmoteSelectPreferences.menuTheme();
		int x = (width - WIDTH) / 2;
		int y = (height - HEIGHT) / 2;
		graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
		graphics.centeredText(font, EmoteSelectPreferences.friendDisplayName(name), x + WIDTH / 2, y + 10, 0xFFFFFFFF);
		for (int i = 0; i < ACTIONS.length; i++) {
			int buttonY = y + 30 + i * 26;
			// The same rectangle mouseClicked tests, so the highlighted button is the one a click
			// hits.
			boolean hovered = mouseX >= x + 20 && mouseX < x + WIDTH - 20 && mouseY >= buttonY && mouseY < buttonY + 20;
			graphics.fill(x + 20, buttonY, x + WIDTH - 20, buttonY + 20, hovered ? 0xEE263246 : 0xCC171C29);
			graphics.outline(x + 20, buttonY, WIDTH - 40, 20, hovered ? 0xFFFFFFFF : theme.accent());
			graphics.centeredText(font, ClientTranslations.get(ACTIONS[i]), x + WIDTH / 2, buttonY + 6, 0xFFFFFFFF);
		}
		graphics.centeredText(font, status, x + WIDTH / 2, y + HEIGHT - 16, 0xFF9AA8C7);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		int x = (width - WIDTH) / 2;
		int y = (height - HEIGHT) / 2;
		// Only a button-1 click inside the button column and below the first row's top reaches the
		// row test; everything else gets the default handling.
		if (event.button() != 1 || event.x() < x + 20 || event.x() >= x + WIDTH - 20 || event.y() < y + 30) {
			return super.mouseClicked(event, doubleClick);
		}
		// Buttons are 20 px high every 26 px; the 6 px gaps below them take no clicks.
		int row = (int) (event.y() - y - 30) / 26;
		// For a click 57 px below the panel top, (57 - 30) / 26 = 1 with 1 px left over, so row 1.
		// At 80 px the leftover is 24, which is a gap, so the click is passed on.
		if (row >= ACTIONS.length || event.y() - y - 30 - row * 26 >= 20) {
			return super.mouseClicked(event, doubleClick);
		}
		switch (row) {
			case 0 -> {
				EmoteSelectClient.requestLocation(name);
				status = ClientTranslations.get("friends.location_requested");
			}
			// Challenge passes this screen, so leaving the game list comes back here rather than
			// to the opener.
			case 1 -> Minecraft.getInstance().gui.setScreen(new GameSelectScreen(this));
			default -> Minecraft.getInstance().gui.setScreen(new FriendChatScreen.RemoveFriendConfirmScreen(parent, name));
		}
		return true;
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
