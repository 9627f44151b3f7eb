/*
 * Shows a centered menu of four solo-game cards and opens the matching game screen on a click.
 * Rendering and click handling each recompute the panel origin and card rectangles from the same
 * constants, so a layout change must be made in both places or clicks will miss the drawn cards.
 * Closing returns to the parent screen that was passed in. A nested placeholder screen stands in
 * for the card that has no game yet and offers a back button.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class SoloGamesScreen extends Screen {
	private static final int WIDTH = 340;
	private static final int HEIGHT = 250;
	private static final int CARD_W = 140;
	private static final int CARD_H = 74;

	private final Screen parent;

	public SoloGamesScreen(Screen parent) {
		super(Component.literal(ClientTranslations.get("games.solo_games")));
		this.parent = parent;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		var theme = EmoteSelectPreferences.menuTheme();
		int x = (width - WIDTH) / 2;
		// The top is clamped to 8 so a short window keeps the header visible: height 200 gives
		// (200 - 250) / 2 = -25, which becomes 8. The left edge is not clamped.
		int y = Math.max(8, (height - HEIGHT) / 2);
		graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
		graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
		graphics.fill(x, y, x + WIDTH, y + 46, 0xEE1A2438);
		graphics.fill(x, y + 44, x + WIDTH, y + 46, theme.accent());
		graphics.text(font, "<", x + 12, y + 13, theme.accent());
		graphics.text(font, ClientTranslations.get("games.solo_games"), x + 30, y + 11, 0xFFFFFFFF);
		graphics.text(font, ClientTranslations.get("games.solo_desc"), x + 30, y + 28, 0xFF9AA8C7);

		drawCard(graphics, x + 22, y + 60, "T", ClientTranslations.get("games.tetris"), ClientTranslations.get("games.tetris_desc"), true, mouseX, mouseY, theme);
		drawCard(graphics, x + 178, y + 60, "L", ClientTranslations.get("games.labyrinth"), ClientTranslations.get("games.labyrinth_desc"), true, mouseX, mouseY, theme);
		// This card is drawn with playable false, which only dims it; a click still opens the
		// placeholder screen.
		drawCard(graphics, x + 22, y + 144, "A", "AAA", ClientTranslations.get("games.aaa_desc"), false, mouseX, mouseY, theme);
		drawCard(graphics, x + 178, y + 144, "C", ClientTranslations.get("games.tree_clicker"), ClientTranslations.get("games.click_tree"), true, mouseX, mouseY, theme);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only button index 1 is handled here; other buttons go to the default handling.
		if (event.button() != 1) {
			return super.mouseClicked(event, doubleClick);
		}
		int x = (width - WIDTH) / 2;
		int y = Math.max(8, (height - HEIGHT) / 2);
		// Hit area of the "<" back arrow drawn in the header.
		if (inside(event.x(), event.y(), x + 8, y + 8, 18, 24)) {
			closeToParent();
			return true;
		}
		if (inside(event.x(), event.y(), x + 22, y + 60, CARD_W, CARD_H)) {
			System.out.println("[TREE_GAMES] Opening Tetris");
			Minecraft.getInstance().gui.setScreen(new TetrisScreen(this));
			return true;
		}
		if (inside(event.x(), event.y(), x + 178, y + 60, CARD_W, CARD_H)) {
			System.out.println("[TREE_GAMES] Opening Labyrinth");
			Minecraft.getInstance().gui.setScreen(new LabyrinthScreen(this));
			return true;
		}
		if (inside(event.x(), event.y(), x + 22, y + 144, CARD_W, CARD_H)) {
			Minecraft.getInstance().gui.setScreen(new SoloGamePlaceholderScreen(this, "AAA"));
			return true;
		}
		if (inside(event.x(), event.y(), x + 178, y + 144, CARD_W, CARD_H)) {
			System.out.println("[TREE_GAMES] Opening Tree Clicker");
			Minecraft.getInstance().gui.setScreen(new TreeClickerScreen(this));
			return true;
		}
		// Clicks elsewhere are consumed so they do not reach the default handling.
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Either of these two key codes returns to the parent screen; other keys get the default
		// handling.
		if (event.key() == 41 || event.key() == 8) {
			closeToParent();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		// Routing the default close through closeToParent returns to the parent screen instead of
		// leaving it.
		closeToParent();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void closeToParent() {
		Minecraft.getInstance().gui.setScreen(parent);
	}

	/**
	 * Hover takes priority for the outline color; otherwise playable cards use the theme accent
	 * and the others a fixed grey. The title leaves 44 pixels for the icon column and the subtitle
	 * 18 for margins, so on a 140-wide card they trim at 96 and 122.
	 */
	private void drawCard(GuiGraphicsExtractor graphics, int x, int y, String icon, String title, String subtitle, boolean playable, int mouseX, int mouseY, MenuTheme theme) {
		boolean hovered = inside(mouseX, mouseY, x, y, CARD_W, CARD_H);
		graphics.fill(x + 3, y + 4, x + CARD_W + 3, y + CARD_H + 4, 0x66000000);
		graphics.fill(x, y, x + CARD_W, y + CARD_H, hovered ? 0xEE263246 : 0xDD121A2A);
		graphics.outline(x, y, CARD_W, CARD_H, hovered ? 0xFFFFFFFF : playable ? theme.accent() : 0xFF6F7B93);
		graphics.fill(x, y, x + 5, y + CARD_H, playable ? theme.accent() : 0xFF6F7B93);
		graphics.centeredText(font, icon, x + 20, y + 11, playable ? 0xFFFFD166 : 0xFF9AA8C7);
		graphics.text(font, trim(title, CARD_W - 44), x + 36, y + 9, 0xFFFFFFFF);
		graphics.text(font, trim(subtitle, CARD_W - 18), x + 10, y + 28, 0xFF9AA8C7);
		graphics.fill(x + 10, y + 50, x + CARD_W - 10, y + 68, playable ? 0xCC171C29 : 0x66171C29);
		// Width 120 equals CARD_W minus the two 10-pixel insets of the fill above.
		graphics.outline(x + 10, y + 50, 120, 18, playable ? theme.accent() : 0xFF6F7B93);
		graphics.centeredText(font, ClientTranslations.get(playable ? "solo.play" : "games.coming_soon"), x + 70, y + 55, playable ? 0xFFFFFFFF : 0xFF9AA8C7);
	}

	private String trim(String text, int maxWidth) {
		if (font.width(text) <= maxWidth) {
			return text;
		}
		// The cut text is shortened by the width of "..." so the result, ellipsis included, still
		// fits maxWidth.
		return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Half-open bounds: the right and bottom edges are outside, so cards placed edge to edge
		// never both claim a point.
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	/**
	 * Shown for a game that cannot be played yet; its back button and keys return to the screen
	 * that opened it.
	 */
	private static final class SoloGamePlaceholderScreen extends Screen {
		private static final int WIDTH = 260;
		private static final int HEIGHT = 120;

		private final Screen parent;
		private final String title;

		private SoloGamePlaceholderScreen(Screen parent, String title) {
			super(Component.literal(title));
			this.parent = parent;
			this.title = title;
		}

		@Override
		public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			this.extractTransparentBackground(graphics);
			var theme = EmoteSelectPreferences.menuTheme();
			int x = (width - WIDTH) / 2;
			int y = Math.max(8, (height - HEIGHT) / 2);
			graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
			graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
			graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
			graphics.centeredText(font, title, x + WIDTH / 2, y + 28, 0xFFFFFFFF);
			graphics.centeredText(font, ClientTranslations.get("games.coming_soon"), x + WIDTH / 2, y + 50, 0xFF9AA8C7);
			drawButton(graphics, x + WIDTH / 2 - 52, y + HEIGHT - 38, 104, ClientTranslations.get("common.back"), mouseX, mouseY, theme);
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			if (event.button() != 1) {
				return super.mouseClicked(event, doubleClick);
			}
			int x = (width - WIDTH) / 2;
			int y = Math.max(8, (height - HEIGHT) / 2);
			// Matches the 104 by 20 rectangle that drawButton paints.
			if (SoloGamesScreen.inside(event.x(), event.y(), x + WIDTH / 2 - 52, y + HEIGHT - 38, 104, 20)) {
				Minecraft.getInstance().gui.setScreen(parent);
				return true;
			}
			return true;
		}

		@Override
		public boolean keyPressed(KeyEvent event) {
			if (event.key() == 41 || event.key() == 8) {
				Minecraft.getInstance().gui.setScreen(parent);
				return true;
			}
			return super.keyPressed(event);
		}

		@Override
		public boolean isPauseScreen() {
			return false;
		}

		private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, MenuTheme theme) {
			boolean hovered = SoloGamesScreen.inside(mouseX, mouseY, x, y, width, 20);
			graphics.fill(x, y, x + width, y + 20, hovered ? 0xEE263246 : 0xCC171C29);
			graphics.outline(x, y, width, 20, hovered ? 0xFFFFFFFF : theme.accent());
			graphics.centeredText(font, text, x + width / 2, y + 6, 0xFFFFFFFF);
		}
	}
}
