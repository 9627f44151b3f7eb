/*
 * Builds a two-pane editor for per-item model settings: the left pane lists every registered item,
 * sorted by display name and narrowed by a typed search, and the right pane shows nine sliders for
 * the selected item. Rendering and the input handlers each recompute the same Layout and the same
 * pixel offsets, so moving any element means changing it in both places. Clicks pick an item,
 * reset it or start a slider drag, and each drag step writes the new value straight to
 * ItemModelPreferences. Wheel input only floors the scroll offsets at zero, and the next render
 * applies their upper clamp.
 */
package com.example.emoteselect.client;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemModelSettingsScreen extends Screen {
	/**
	 * Row pitch of the item list in pixels; each row is drawn 21 pixels tall, leaving a 2-pixel
	 * gap, and click hit-testing divides by this same value.
	 */
	private static final int ROW_HEIGHT = 23;
	/**
	 * Order matters: the index into this array is the setting index passed to Settings.value and
	 * with, and min, max and format choose ranges by it: indices 0 to 2 as scales, 3 to 5 as
	 * positions, 6 to 8 as rotations.
	 */
	private static final String[] SETTING_KEYS = {
		"item_model.hotbar", "item_model.ground", "item_model.hand",
		"item_model.position_x", "item_model.position_y", "item_model.position_z",
		"item_model.rotation_x", "item_model.rotation_y", "item_model.rotation_z"
	};

	private final Screen parent;
	private final List<ItemEntry> items;
	private Identifier selected;
	private String search = "";
	private boolean searchFocused;
	private int listScroll;
	private int settingsScroll;
	/**
	 * Index of the slider being dragged, or -1 when none; a click on a slider row sets it and any
	 * mouse release clears it.
	 */
	private int draggingSlider = -1;

	public ItemModelSettingsScreen(Screen parent) {
		super(Component.literal(ClientTranslations.get("item_model.title")));
		this.parent = parent;
		// Items whose registry key comes back null are dropped, and the rest are sorted
		// case-insensitively by display name, so the list order follows the shown names rather
		// than the ids.
		items = BuiltInRegistries.ITEM.stream()
			.map(item -> new ItemEntry(BuiltInRegistries.ITEM.getKey(item), item))
			.filter(entry -> entry.id() != null)
			.sorted(Comparator.comparing(entry -> itemName(entry.item()), String.CASE_INSENSITIVE_ORDER))
			.toList();
		Minecraft client = Minecraft.getInstance();
		final ItemStack held = client.player == null ? ItemStack.EMPTY : client.player.getMainHandItem();
		// Preselects the item in the player's main hand; with no player or an empty hand it falls
		// back to the first entry of the sorted list.
		selected = held.isEmpty() ? items.getFirst().id() : BuiltInRegistries.ITEM.getKey(held.getItem());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
		extractTransparentBackground(g);
		MenuTheme t = EmoteSelectPreferences.menuTheme();
		Layout l = layout();
		g.fillGradient(l.x(), l.y(), l.x() + l.w(), l.y() + l.h(), t.panelTop(), t.panelBottom());
		g.outline(l.x(), l.y(), l.w(), l.h(), t.accent());
		g.fill(l.x(), l.y(), l.x() + l.w(), l.y() + 36, 0xEE1A2438);
		g.text(font, ClientTranslations.get("item_model.title"), l.x() + 12, l.y() + 14, 0xFFFFFFFF);
		button(g, l.x() + l.w() - 65, l.y() + 8, 54, 19, ClientTranslations.get("common.done"), mx, my, t);

		g.fill(l.x() + l.listW() + 9, l.y() + 36, l.x() + l.listW() + 10, l.y() + l.h(), 0x8855C7FF);
		final int searchX = l.x() + 10;
		final int searchY = l.y() + 45;
		g.fill(searchX, searchY, searchX + l.listW() - 8, searchY + 20, 0xCC0B1019);
		g.outline(searchX, searchY, l.listW() - 8, 20, searchFocused ? 0xFFFFFFFF : t.accent());
		g.text(font, trim(search.isEmpty() ? ClientTranslations.get("common.search") : search, l.listW() - 22), searchX + 6, searchY + 6,
			search.isEmpty() ? 0xFF8997B3 : 0xFFFFFFFF);

		final List<ItemEntry> visible = filtered();
		final int listY = searchY + 26;
		final int listH = l.h() - 81;
		// Clamps the scroll to how far the list overflows; for example 100 matching items are 2300
		// pixels tall, and with a 195-pixel list area the largest offset is 2105. This also pulls
		// back a wheel scroll that went past the end.
		listScroll = Math.max(0, Math.min(listScroll, Math.max(0, visible.size() * ROW_HEIGHT - listH)));
		g.enableScissor(searchX, listY, searchX + l.listW() - 8, listY + listH);
		// Starts at the first row that can be visible and stops once a row's top falls below the
		// list area, so only the on-screen slice of a long list is drawn; the scissor cuts partly
		// visible rows.
		for (int i = Math.max(0, listScroll / ROW_HEIGHT); i < visible.size(); i++) {
			final int y = listY + i * ROW_HEIGHT - listScroll;
			if (y >= listY + listH) break;
			final ItemEntry entry = visible.get(i);
			final boolean active = entry.id().equals(selected);
			g.fill(searchX, y, searchX + l.listW() - 8, y + ROW_HEIGHT - 2, active ? 0xEE24465E : 0xAA141C29);
			g.outline(searchX, y, l.listW() - 8, ROW_HEIGHT - 2, active ? t.accent() : 0x553D4C65);
			g.item(new ItemStack(entry.item()), searchX + 2, y + 2);
			g.text(font, trim(itemName(entry.item()), l.listW() - 35), searchX + 23, y + 7, 0xFFFFFFFF);
		}
		g.disableScissor();

		final int detailX = l.x() + l.listW() + 20;
		final int detailW = l.w() - l.listW() - 32;
		g.text(font, trim(itemName(), Math.max(20, detailW - 62)), detailX, l.y() + 48, 0xFFFFFFFF);
		button(g, detailX + detailW - 55, l.y() + 43, 55, 19, ClientTranslations.get("common.reset"), mx, my, t);

		final ItemModelPreferences.Settings settings = ItemModelPreferences.get(selected);
		final int top = l.y() + 74;
		final int viewport = l.h() - 83;
		// Each setting row is 39 pixels, with the label at its top and the slider bar 19 pixels
		// down; nine rows give 351 pixels of content.
		final int contentHeight = SETTING_KEYS.length * 39;
		settingsScroll = Math.max(0, Math.min(settingsScroll, Math.max(0, contentHeight - viewport)));
		g.enableScissor(detailX, top, detailX + detailW, top + viewport);
		for (int i = 0; i < SETTING_KEYS.length; i++) {
			final int y = top + i * 39 - settingsScroll;
			// Skips rows wholly outside the viewport; rows overlapping its edge are still drawn
			// and clipped by the scissor.
			if (y + 39 < top || y > top + viewport) continue;
			final float value = settings.value(i);
			g.text(font, trim(ClientTranslations.get(SETTING_KEYS[i]), Math.max(12, detailW - 55)), detailX, y, 0xFFDDE5F5);
			g.text(font, format(i, value), detailX + detailW - 40, y, t.warmAccent());
			final int barY = y + 19;
			g.fill(detailX, barY, detailX + detailW, barY + 4, 0xFF435168);
			// Maps the value linearly onto the bar width; for example a position value of 1.0 in
			// the -2 to 2 range gives (1 + 2) / 4 = 0.75 of detailW.
			final int knob = detailX + Math.round(((value - min(i)) / (max(i) - min(i))) * detailW);
			g.fill(detailX, barY, knob, barY + 4, t.accent());
			g.fill(knob - 3, barY - 4, knob + 3, barY + 8, t.warmAccent());
		}
		g.disableScissor();
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
		// Only mouse button 1 is handled here; any other button goes straight to the base screen.
		if (event.button() != 1) return super.mouseClicked(event, isDoubleClick);
		final Layout l = layout();
		if (inside(event.x(), event.y(), l.x() + l.w() - 65, l.y() + 8, 54, 19)) {
			onClose();
			return true;
		}
		final int searchX = l.x() + 10;
		final int searchY = l.y() + 45;
		// Every click that gets past the Done button sets focus from whether it hit the search
		// box, so a click anywhere else unfocuses it.
		searchFocused = inside(event.x(), event.y(), searchX, searchY, l.listW() - 8, 20);
		if (searchFocused) return true;

		final int listY = searchY + 26;
		final int listH = l.h() - 81;
		if (inside(event.x(), event.y(), searchX, listY, l.listW() - 8, listH)) {
			final List<ItemEntry> visible = filtered();
			// Converts the click height to a row of the filtered list, adding the scroll; for
			// example 50 pixels below listY with listScroll 20 gives 70 / 23 = row 3. A click
			// below the last row selects nothing but is still consumed. The settings scroll resets
			// so the new item's rows start at the top.
			final int index = (int) (event.y() - listY + listScroll) / ROW_HEIGHT;
			if (index >= 0 && index < visible.size()) {
				selected = visible.get(index).id();
				settingsScroll = 0;
			}
			return true;
		}

		final int detailX = l.x() + l.listW() + 20;
		final int detailW = l.w() - l.listW() - 32;
		if (inside(event.x(), event.y(), detailX + detailW - 55, l.y() + 43, 55, 19)) {
			ItemModelPreferences.reset(selected);
			return true;
		}
		final int top = l.y() + 74;
		final int viewport = l.h() - 83;
		if (inside(event.x(), event.y(), detailX, top, detailW, viewport)) {
			// Same arithmetic with the 39-pixel pitch; for example 60 pixels into the scrolled
			// content is row 1, 21 pixels into that row, which is past the 14-pixel label band, so
			// a drag starts.
			final int index = (int) (event.y() - top + settingsScroll) / 39;
			// Only the slider part of a row starts a drag, not its label line.
			if (index >= 0 && index < SETTING_KEYS.length && (event.y() - top + settingsScroll) % 39 >= 14) {
				draggingSlider = index;
				// Applies the value under the click at once, so a click without any drag also
				// moves the slider.
				updateSlider(event.x(), l);
			}
			return true;
		}
		return super.mouseClicked(event, isDoubleClick);
	}

	@Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (draggingSlider >= 0) {
			updateSlider(event.x(), layout());
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override public boolean mouseReleased(MouseButtonEvent event) {
		draggingSlider = -1;
		return super.mouseReleased(event);
	}

	@Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		final Layout l = layout();
		if (inside(mx, my, l.x() + 10, l.y() + 71, l.listW() - 8, l.h() - 81)) {
			// Each wheel notch moves 28 pixels; only the lower bound is enforced here, and the
			// upper bound is applied at the next render.
			listScroll = Math.max(0, listScroll - (int) Math.round(sy * 28));
			return true;
		}
		if (inside(mx, my, l.x() + l.listW() + 20, l.y() + 74, l.w() - l.listW() - 32, l.h() - 83)) {
			settingsScroll = Math.max(0, settingsScroll - (int) Math.round(sy * 28));
			return true;
		}
		return super.mouseScrolled(mx, my, sx, sy);
	}

	@Override public boolean keyPressed(KeyEvent event) {
		if (searchFocused) {
			// Key 42 deletes the last character and key 40 or 41 leaves the search box; other
			// keys, and all keys while unfocused, go to the base screen.
			if (event.key() == 42 && !search.isEmpty()) {
				search = search.substring(0, search.length() - 1);
				listScroll = 0;
				return true;
			}
			if (event.key() == 40 || event.key() == 41) {
				searchFocused = false;
				return true;
			}
		}
		return super.keyPressed(event);
	}

	@Override public boolean charTyped(CharacterEvent event) {
		if (searchFocused && event.isAllowedChatCharacter()) {
			// Input is capped at 40 characters; a character past the cap is swallowed but still
			// resets the list to the top.
			if (search.length() < 40) search += event.codepointAsString();
			listScroll = 0;
			return true;
		}
		return super.charTyped(event);
	}

	@Override public void onClose() {
		// No save step is needed here because every slider change was already stored as it
		// happened.
		Minecraft.getInstance().gui.setScreen(parent);
	}

	private void updateSlider(double mouseX, Layout l) {
		final int x = l.x() + l.listW() + 20;
		final int w = l.w() - l.listW() - 32;
		// Converts mouse x to a fraction of the slider width, clamped to 0..1 so dragging past
		// either end pins the value at min or max; for example a fraction of 0.5 on a rotation
		// slider gives -180 + 0.5 * 360 = 0.
		final float fraction = Math.max(0, Math.min(1, (float) ((mouseX - x) / w)));
		final float value = min(draggingSlider) + fraction * (max(draggingSlider) - min(draggingSlider));
		// Writes through on every drag event, storing for the selected item the result of with for
		// the dragged index.
		ItemModelPreferences.set(selected, ItemModelPreferences.get(selected).with(draggingSlider, value));
	}

	private List<ItemEntry> filtered() {
		final String needle = search.trim().toLowerCase(Locale.ROOT);
		// A blank or whitespace-only search returns the full list; otherwise an entry matches if
		// the lowercased needle occurs in its id string or in its lowercased display name.
		if (needle.isEmpty()) return items;
		return items.stream().filter(entry -> entry.id().toString().contains(needle) || itemName(entry.item()).toLowerCase(Locale.ROOT).contains(needle)).toList();
	}

	private String itemName() {
		// Linear search for the selected id's display name; an id not in the list is shown as its
		// raw id string.
		for (ItemEntry entry : items) if (entry.id().equals(selected)) return itemName(entry.item());
		return selected.toString();
	}

	private static String itemName(Item item) {
		return new ItemStack(item).getHoverName().getString();
	}

	/**
	 * Ranges by setting index: 0.5 to 5 for the first three, -2 to 2 for the next three and -180
	 * to 180 for the rest. format shows the first three with two decimals and an x suffix, the
	 * others with one decimal.
	 */
	private static float min(int index) { return index < 3 ? 0.5f : index < 6 ? -2f : -180f; }
	private static float max(int index) { return index < 3 ? 5f : index < 6 ? 2f : 180f; }
	private static String format(int index, float value) { return index < 3 ? String.format(Locale.ROOT, "%.2fx", value) : String.format(Locale.ROOT, "%.1f", value); }
	private String trim(String text, int maxWidth) { return font.plainSubstrByWidth(text, Math.max(8, maxWidth)); }
	/**
	 * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
	 * do not.
	 */
	private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && my >= y && mx < x + w && my < y + h; }

	private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, int mx, int my, MenuTheme t) {
		g.fill(x, y, x + w, y + h, inside(mx, my, x, y, w, h) ? 0xEE2A3A50 : 0xCC171C29);
		g.outline(x, y, w, h, t.accent());
		g.centeredText(font, trim(label, w - 6), x + w / 2, y + 6, 0xFFFFFFFF);
	}

	private Layout layout() {
		// The panel is at most 590 by 390, keeps a 12-pixel margin on each side in smaller windows
		// and is centred; the list pane takes a third of the width, held between 92 and 185. For
		// example a 400 by 300 window gives a 376 by 276 panel at (12, 12) with listW 125.
		final int w = Math.min(590, Math.max(1, width - 24));
		final int h = Math.min(390, Math.max(1, height - 24));
		final int listW = Math.max(92, Math.min(185, w / 3));
		return new Layout((width - w) / 2, (height - h) / 2, w, h, listW);
	}

	private record Layout(int x, int y, int w, int h, int listW) {}
	private record ItemEntry(Identifier id, Item item) {}
}
