/*
 * Draws a centred panel of six setting rows, each showing its current value between angle
 * brackets, and turns a click on a row into a step forward or back through that setting's values.
 * Drawing and click handling share the same layout: the panel top comes from top(), and rows start
 * 32 pixels below it, ROW_HEIGHT apart. Changing one without the other breaks the hit tests.
 * change() writes through the EmoteSelectPreferences setters and value() reads the same getters
 * back every frame, so the screen keeps no setting state of its own beyond its parent. After every
 * change TreeAppearanceManager.markLocalDirty() is called.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Sets up the nametag: icon, icon position, frame, name and icon scale, and fading with distance.
 * A left click on a row goes to the next value, a right click to the previous one; Escape goes
 * back to the parent screen. Every change is saved and sent with the appearance.
 */
public final class NametagStudioScreen extends Screen {
	private static final int WIDTH = 260;
	private static final int ROW_HEIGHT = 22;
	/**
	 * Array position is the row index used by change() and value(): 0 is the icon and 5 the
	 * distance fade, which both handle in their default branch. The strings also build the
	 * translation keys of the row labels.
	 */
	private static final String[] ROWS = {"icon", "icon_position", "frame", "scale", "icon_scale", "distance_fade"};
	/**
	 * Cycle order of the icon position; value() lower-cases the stored one to find its
	 * translation.
	 */
	private static final List<String> POSITIONS = List.of("ABOVE", "LEFT", "RIGHT");

	private final Screen parent;

	public NametagStudioScreen(Screen parent) {
		super(Component.literal(ClientTranslations.get("nametag.studio.title")));
		this.parent = parent;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		var theme = EmoteSelectPreferences.menuTheme();
		int x = (width - WIDTH) / 2;
		int y = top();
		// A 42-pixel title band, six rows of 22 and an 18-pixel footer make 192 pixels, the same
		// sum that top() centres.
		int height = 42 + ROWS.length * ROW_HEIGHT + 18;
		graphics.fillGradient(x, y, x + WIDTH, y + height, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, height, theme.accent());
		graphics.text(font, ClientTranslations.get("nametag.studio.title"), x + 12, y + 10, 0xFFFFFFFF);
		for (int i = 0; i < ROWS.length; i++) {
			int rowY = y + 32 + i * ROW_HEIGHT;
			// The hover band leaves out the 2-pixel gap at the bottom of each row, matching the
			// filled area.
			boolean hovered = mouseX >= x + 8 && mouseX < x + WIDTH - 8 && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT - 2;
			graphics.fill(x + 8, rowY, x + WIDTH - 8, rowY + ROW_HEIGHT - 2, hovered ? 0xEE263246 : 0xCC171C29);
			graphics.text(font, ClientTranslations.get("nametag.studio." + ROWS[i]), x + 14, rowY + 6, 0xFFD8E2F5);
			String value = "< " + value(i) + " >";
			graphics.text(font, value, x + WIDTH - 14 - font.width(value), rowY + 6, theme.accent());
		}
		graphics.centeredText(font, ClientTranslations.get("nametag.studio.hint"), x + WIDTH / 2, y + height - 14, 0xFF9AA8C7);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		int x = (width - WIDTH) / 2;
		// Floor rather than a cast, so a click above the first row gives a negative row, not 0.
		// With top() at 24, a click at y 70 gives (70-24-32)/22 = 0.63, row 0, and y 50 gives
		// -0.27, row -1.
		int row = (int) Math.floor((event.y() - top() - 32) / ROW_HEIGHT);
		// Only buttons 1 and 3 inside the rows' horizontal band and the six rows are handled;
		// everything else goes to the default handling.
		if ((event.button() != 1 && event.button() != 3) || event.x() < x + 8 || event.x() >= x + WIDTH - 8 || row < 0 || row >= ROWS.length) {
			return super.mouseClicked(event, doubleClick);
		}
		// Button 1 steps forward and button 3 back.
		change(row, event.button() == 1 ? 1 : -1);
		// Runs after every change so the new value is published with the local appearance.
		TreeAppearanceManager.markLocalDirty();
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Key code 41 returns straight to the stored parent screen; other keys keep the default
		// handling.
		if (event.key() == 41) {
			Minecraft.getInstance().gui.setScreen(parent);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private int top() {
		// Centres the 192-pixel panel but never closer than 8 pixels to the top edge: height 240
		// gives 24, and height 180 gives 8 instead of -6.
		return Math.max(8, (height - 42 - ROWS.length * ROW_HEIGHT - 18) / 2);
	}

	private static void change(int row, int step) {
		switch (row) {
			// Icon and frame lists get "none" put in front so the cycle can also clear them.
			case 0 -> EmoteSelectPreferences.setNametagIcon(cycle(withNone(NametagCustomization.icons()), EmoteSelectPreferences.nametagIcon(), step));
			case 1 -> EmoteSelectPreferences.setNametagIconPosition(cycle(POSITIONS, EmoteSelectPreferences.nametagIconPosition(), step));
			case 2 -> EmoteSelectPreferences.setNametagFrame(cycle(withNone(NametagCustomization.frames()), EmoteSelectPreferences.nametagFrame(), step));
			// Scale moves by 0.05 and icon scale by 0.25 per click, so 1.00 with button 3 becomes
			// 0.95. Any bounds are left to the setters.
			case 3 -> EmoteSelectPreferences.setNametagScale(EmoteSelectPreferences.nametagScale() + step * 0.05f);
			case 4 -> EmoteSelectPreferences.setNametagIconScale(EmoteSelectPreferences.nametagIconScale() + step * 0.25f);
			// Row 5, and any other index, toggles, so both buttons have the same effect here.
			default -> EmoteSelectPreferences.toggleNametagDistanceFade();
		}
	}

	private static String value(int row) {
		return switch (row) {
			case 0 -> shown(EmoteSelectPreferences.nametagIcon());
			case 1 -> ClientTranslations.get("nametag.position." + EmoteSelectPreferences.nametagIconPosition().toLowerCase(Locale.ROOT));
			case 2 -> shown(EmoteSelectPreferences.nametagFrame());
			// Locale.ROOT keeps a dot as the decimal separator whatever the game language, giving
			// for example "1.25x".
			case 3 -> String.format(Locale.ROOT, "%.2fx", EmoteSelectPreferences.nametagScale());
			case 4 -> String.format(Locale.ROOT, "%.2fx", EmoteSelectPreferences.nametagIconScale());
			default -> ClientTranslations.get(EmoteSelectPreferences.nametagDistanceFade() ? "common.on" : "common.off");
		};
	}

	private static String shown(String id) {
		// The stored "none" id is shown translated; other ids are shown with any "minecraft:"
		// prefix removed.
		return "none".equals(id) ? ClientTranslations.get("nametag.studio.none") : id.replace("minecraft:", "");
	}

	private static List<String> withNone(List<String> ids) {
		// A fresh list, so the lists returned by NametagCustomization are never modified.
		List<String> values = new ArrayList<>(List.of("none"));
		values.addAll(ids);
		return values;
	}

	/** The value step places after current, wrapping around; an unknown current counts as the first. */
	private static String cycle(List<String> values, String current, int step) {
		// Because an unknown current becomes index 0 before stepping, a forward step from it lands
		// on the second value and a backward step on the last. For [none, a, b] with current b and
		// step 1, floorMod(3, 3) = 0 picks none.
		int index = Math.max(0, values.indexOf(current));
		return values.get(Math.floorMod(index + step, values.size()));
	}
}
