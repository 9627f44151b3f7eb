/*
 * Draws and drives a scaled, tabbed hub menu in which the player browses emotes, cosmetics, pets,
 * particles, nametag styles, AFK and arrow-trail choices, bundles and friends, and acts on them by
 * clicking cards. Each frame computes a scale that fits the fixed-size panel into the window and
 * converts the mouse into that scaled space. It then derives a Layout of absolute positions and
 * lays out the filtered Entry list for the current Category as a scrolled grid of cards and
 * section headers. Clicks are hit-tested against the same layout and forwarded to
 * EmoteSelectClient, EmoteSelectPreferences or other screens. The selected category and content
 * scroll are static, so they carry over to a newly opened instance, while search text and mode
 * flags belong to each instance.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Extends the game's Screen, reports itself as non-pausing and handles the input events overridden
 * below, passing anything it does not consume to the base class.
 */
public class EmoteSelectScreen extends Screen {
	/**
	 * The panel lives in a virtual space where it is always 286 by 292 units; uiScale shrinks that
	 * space to fit small windows instead of changing these sizes.
	 */
	private static final int PANEL_WIDTH = 286;
	private static final int PANEL_HEIGHT = 292;
	private static final int TAB_WIDTH = 94;
	private static final int TAB_HEIGHT = 28;
	private static final int TAB_GAP = 2;
	/**
	 * Seven tab rows of 28 plus a 2-unit gap give 210 units; eight tabs need 238, so that list
	 * scrolls by at most 28.
	 */
	private static final int TAB_VIEWPORT_HEIGHT = (TAB_HEIGHT + TAB_GAP) * 7;
	private static final int HEADER_HEIGHT = 58;
	private static final int CARD_WIDTH = 76;
	private static final int CARD_HEIGHT = 52;
	private static final int CARD_GAP_X = 8;
	private static final int CARD_GAP_Y = 8;
	/**
	 * Bundle cards take a full row of their own, breaking the three-column grid, and are 112 tall
	 * instead of 52.
	 */
	private static final int BUNDLE_CARD_HEIGHT = 112;
	private static final int CARD_COLUMNS = 3;
	private static final int CARD_ROWS = 3;
	private static final int VISIBLE_CARDS = CARD_COLUMNS * CARD_ROWS;
	/**
	 * Height of a section header line in the grid; headers advance the layout by this much with no
	 * gap after them.
	 */
	private static final int SECTION_HEIGHT = 14;
	private static final int ARROW_SIZE = 18;
	private static final long PAGE_SLIDE_MS = 180L;
	/**
	 * Logo shown in a framed box on particle cards whose emote has no mapped preview texture.
	 */
	private static final Identifier TREE_PARTICLE_FALLBACK = Identifier.fromNamespaceAndPath(
		"emoteselect",
		"textures/gui/tree_client_logo.png"
	);
	/**
	 * Ids already reported as lacking a preview texture; being static, each id is printed at most
	 * once while the class stays loaded, across all instances of the screen.
	 */
	private static final Set<String> MISSING_PARTICLE_PREVIEW_LOGS = new HashSet<>();
	/**
	 * Static, so the last chosen tab is kept when the menu is closed and reopened with the
	 * no-argument constructor.
	 */
	private static Category category = Category.COSMETICS;
	private static int scrollOffset;
	/**
	 * Pixel scroll of the card area, shared statically like category; it is clamped to
	 * 0..maxContentScroll every frame before drawing.
	 */
	private static double contentScroll;
	/**
	 * Pixel scroll of the tab column, from 0 up to maxTabScroll.
	 */
	private int tabScroll;
	/**
	 * Raw search text, at most 28 characters; it doubles as the player-name input while
	 * addingFriend is set.
	 */
	private String search = "";
	private boolean searchFocused;
	/**
	 * While set in the Friends tab, the list shows online non-friends instead of friends, and
	 * Enter or a card click sends a friend request.
	 */
	private boolean addingFriend;
	/**
	 * Set by a press on the slider and cleared by any mouse release; while set, drags move the
	 * particle or arrow-trail scale.
	 */
	private boolean draggingParticleScale;
	private int previousScrollOffset = -1;
	private int pageAnimationDirection;
	private long pageAnimationStartMillis;
	/**
	 * Key and result of the last entries() build; the list is rebuilt only when the key string
	 * differs.
	 */
	private String cachedEntriesKey = "";
	private List<Entry> cachedEntries = List.of();

	/**
	 * The title comes from the translation table; category and scroll keep whatever the static
	 * fields last held.
	 */
	public EmoteSelectScreen() {
		super(Component.literal(ClientTranslations.get("hub.menu")));
	}

	/**
	 * Opens directly on a category. The static category has to be assigned before tabs() is
	 * called, because the tab list itself depends on it.
	 */
	public EmoteSelectScreen(Category category) {
		this();
		EmoteSelectScreen.category = category;
		scrollOffset = 0;
		contentScroll = 0;
		int tabIndex = tabs().indexOf(category);
		if (tabIndex >= 0) {
			// Scrolls the tab column just far enough that the chosen tab's bottom edge lies inside
			// the 210-unit viewport. For ARROWTRAIL, index 7 of eight: 30·7 − 210 + 28 = 28, equal
			// to maxTabScroll, so the last tab sits flush with the bottom; index 6 gives −2 and
			// stays at 0. A category not in the list leaves tabScroll at 0.
			tabScroll = Math.min(maxTabScroll(tabs()), Math.max(0, (TAB_HEIGHT + TAB_GAP) * tabIndex - TAB_VIEWPORT_HEIGHT + TAB_HEIGHT));
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// The dim backdrop is filled in real screen pixels before the scale is pushed, so it
		// covers the whole window.
		graphics.fill(0, 0, width, height, 0xD9080B12);
		float scale = uiScale();
		graphics.pose().pushMatrix();
		graphics.pose().scale(scale, scale);
		// Everything after this is drawn in virtual units, and the mouse is divided by the same
		// scale so hover tests compare like with like; at scale 0.75 a real mouse x of 300 becomes
		// 400.
		mouseX = Math.round(mouseX / scale);
		mouseY = Math.round(mouseY / scale);
		Layout layout = layout();

		// Drop shadow offset 5 right and 6 down behind the panel.
		graphics.fill(layout.panelX() + 5, layout.panelY() + 6, layout.panelX() + PANEL_WIDTH + 5, layout.panelY() + PANEL_HEIGHT + 6, 0x99000000);
		graphics.fillGradient(layout.panelX(), layout.panelY(), layout.panelX() + PANEL_WIDTH, layout.panelY() + PANEL_HEIGHT, 0xF0070A12, 0xF0182034);
		graphics.outline(layout.panelX(), layout.panelY(), PANEL_WIDTH, PANEL_HEIGHT, 0xCC75C9FF);
		graphics.fill(layout.panelX(), layout.panelY(), layout.panelX() + PANEL_WIDTH, layout.panelY() + HEADER_HEIGHT, 0xEE1A2438);
		graphics.fill(layout.panelX(), layout.panelY() + HEADER_HEIGHT - 2, layout.panelX() + PANEL_WIDTH, layout.panelY() + HEADER_HEIGHT, 0xFF65C7FF);
		// Dark column behind the tabs, reaching 8 units left of them and 10 below the tab
		// viewport.
		graphics.fill(layout.tabX() - 8, layout.panelY(), layout.tabX() + TAB_WIDTH + 5, layout.tabY() + TAB_VIEWPORT_HEIGHT + 10, 0xE9080D17);
		graphics.outline(layout.tabX() - 8, layout.panelY(), TAB_WIDTH + 13, TAB_VIEWPORT_HEIGHT + 20, 0x884B5875);

		graphics.fill(layout.panelX() + 12, layout.panelY() + 11, layout.panelX() + 17, layout.panelY() + 34, 0xFFFFD166);
		drawText(graphics, category.title(), layout.panelX() + 24, layout.panelY() + 9, 0xFFFFFFFF);
		drawText(graphics, category.subtitle(), layout.panelX() + 24, layout.panelY() + 24, 0xFFB8C7E6);
		drawSearch(graphics, layout.searchX(), layout.searchY(), mouseX, mouseY);
		// The add-friend button exists only in the Friends tab; mouseClicked tests the same
		// rectangle under the same condition.
		if (category == Category.FRIENDS) {
			drawAddFriendButton(graphics, layout.addFriendX(), layout.searchY(), mouseX, mouseY);
		}
		if (hasParticleScaleSlider()) {
			drawParticleScaleSlider(graphics, layout, mouseX, mouseY);
		}

		List<Category> tabs = tabs();
		// Clamped each frame because the tab list can shrink: the Friends set has only two tabs,
		// whose maximum scroll is 0.
		tabScroll = Math.min(tabScroll, maxTabScroll(tabs));
		// Tabs partly outside the viewport are clipped; each tab's y is its row position minus
		// tabScroll.
		graphics.enableScissor(layout.tabX(), layout.tabY(), layout.tabX() + TAB_WIDTH, layout.tabY() + TAB_VIEWPORT_HEIGHT);
		for (int i = 0; i < tabs.size(); i++) {
			drawTab(graphics, layout.tabX(), layout.tabY() + (TAB_HEIGHT + TAB_GAP) * i - tabScroll, tabs.get(i), mouseX, mouseY);
		}
		graphics.disableScissor();
		drawTabScrollbar(graphics, layout, tabs);

		List<Entry> entries = entries();
		// Clamped here because the entry list can shrink after a search or a list change, which
		// would otherwise leave the view scrolled past the end.
		contentScroll = Math.max(0, Math.min(maxContentScroll(layout, entries), contentScroll));
		drawVisibleEntries(graphics, layout, entries, mouseX, mouseY);
		drawContentScrollbar(graphics, layout, entries);
		// The empty message is drawn in the middle of the card area, 146 units below the panel
		// top.
		if (entries.isEmpty()) {
			graphics.centeredText(font, ClientTranslations.get("common.nothing_found"), layout.panelX() + PANEL_WIDTH / 2, layout.panelY() + 146, 0xFF9AA7BD);
		}

		graphics.fill(layout.panelX() + 12, layout.panelY() + PANEL_HEIGHT - 22, layout.panelX() + PANEL_WIDTH - 12, layout.panelY() + PANEL_HEIGHT - 21, 0x333C4761);
		graphics.centeredText(font, footer(), layout.panelX() + PANEL_WIDTH / 2, layout.panelY() + PANEL_HEIGHT - 14, 0xFF8EA0C4);
		// The nametag preview and studio button are drawn after everything else so they lie on top
		// of the panel.
		if (category == Category.NAMETAG) {
			drawNametagOverview(graphics);
		}
		graphics.pose().popMatrix();
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		// Only button index 1 is handled by this screen; any other button goes straight to the
		// base Screen.
		if (event.button() != 1) {
			return super.mouseClicked(event, repeated);
		}

		Layout layout = layout();
		// Click coordinates are converted into the same virtual units as the layout.
		double mouseX = event.x() / uiScale();
		double mouseY = event.y() / uiScale();

		// Each click that gets this far re-evaluates search focus, so a click anywhere outside the
		// field drops focus before the other targets are tested; a click inside it is consumed.
		searchFocused = inside(mouseX, mouseY, layout.searchX(), layout.searchY(), layout.searchWidth(), 18);
		if (searchFocused) {
			return true;
		}
		// The add-friend button enters adding mode with an empty, focused field and resets the
		// scroll, which makes entries() list online players who are not yet friends.
		if (category == Category.FRIENDS && inside(mouseX, mouseY, layout.addFriendX(), layout.searchY(), 18, 18)) {
			addingFriend = true;
			searchFocused = true;
			search = "";
			resetPage();
			return true;
		}
		// The studio button at searchY+23 exists only for NAMETAG and the slider at searchY+24
		// only for PARTICLES or ARROWTRAIL, so these two rectangles never compete.
		if (category == Category.NAMETAG && inside(mouseX, mouseY, layout.searchX(), layout.searchY() + 23, layout.searchWidth(), 18)) {
			Minecraft.getInstance().gui.setScreen(new NametagStudioScreen(this));
			return true;
		}
		// A press on the slider sets the value at once and starts a drag that mouseDragged
		// continues.
		if (hasParticleScaleSlider() && inside(mouseX, mouseY, layout.searchX(), layout.searchY() + 24, layout.searchWidth(), 12)) {
			draggingParticleScale = true;
			updateParticleScale(mouseX, layout);
			return true;
		}

		List<Category> tabs = tabs();
		for (int i = 0; i < tabs.size(); i++) {
			Category tab = tabs.get(i);
			int tabY = layout.tabY() + (TAB_HEIGHT + TAB_GAP) * i - tabScroll;
			// A tab counts only when the click is both inside the visible tab viewport and on the
			// tab itself, so tabs scrolled out of view cannot be hit through the clip.
			if (inside(mouseX, mouseY, layout.tabX(), layout.tabY(), TAB_WIDTH, TAB_VIEWPORT_HEIGHT) && inside(mouseX, mouseY, layout.tabX(), tabY, TAB_WIDTH, TAB_HEIGHT)) {
				// Chat replaces this screen instead of switching the category.
				if (tab == Category.CHAT) {
					Minecraft.getInstance().gui.setScreen(new FriendChatScreen());
					return true;
				}
				if (tab == Category.GAMES) {
					Minecraft.getInstance().gui.setScreen(new GameSelectScreen());
					return true;
				}
				switchCategory(tab);
				return true;
			}
		}

		List<Entry> entries = entries();
		// Clicks outside the card area go to the base class, so a card partly hidden at the top or
		// bottom edge can be hit only in the part that lies inside the area.
		if (!inside(mouseX, mouseY, layout.panelX() + 8, contentTop(layout) - 3, PANEL_WIDTH - 16, contentViewportHeight() + 6)) {
			return super.mouseClicked(event, repeated);
		}

		// visibleEntries uses the same positions as drawing, so hit tests follow the scrolled
		// grid.
		for (VisibleEntry visible : visibleEntries(layout, entries)) {
			Entry entry = visible.entry();
			if (entry.section()) {
				continue;
			}
			Card card = visible.card();
			// Bundle cards are 230 by 112, every other card 76 by 52.
			int entryWidth = entry.bundle() == null ? CARD_WIDTH : bundleCardWidth(layout);
			int entryHeight = entry.bundle() == null ? CARD_HEIGHT : BUNDLE_CARD_HEIGHT;
			if (!inside(mouseX, mouseY, card.x(), card.y(), entryWidth, entryHeight)) {
				continue;
			}
			// A bundle click clears when isActiveBundle reports the whole bundle as on, and
			// otherwise hands its cosmetics and arrow trail to applyCosmeticBundle.
			if (entry.bundle() != null) {
				if (isActiveBundle(entry.bundle())) {
					EmoteSelectClient.clearCosmeticBundle();
				} else {
					EmoteSelectClient.applyCosmeticBundle(entry.bundle().cosmetics(), entry.bundle().arrowTrail());
				}
				return true;
			}
			if (entry.pet() != null) {
				Minecraft.getInstance().gui.setScreen(new TreePetSelectionScreen(this, entry.pet()));
				return true;
			}
			// The star sits in the card's top-left 16 by 16 corner; this test comes before the
			// category actions, so a star click only toggles the favorite.
			if (entry.emote() != null && inside(mouseX, mouseY, card.x() + 4, card.y() + 4, 16, 16)) {
				EmoteSelectPreferences.toggleFavorite(entry.emote());
				return true;
			}
			// In the AFK tab a card selects that emote, or clears the choice when it is already
			// the AFK emote.
			if (entry.emote() != null && category == Category.AFK) {
				EmoteSelectPreferences.setAfkEmote(EmoteSelectPreferences.isAfkEmote(entry.emote()) ? null : entry.emote());
				return true;
			}
			// Arrow trails toggle the same way and mark the local appearance as changed.
			if (entry.emote() != null && category == Category.ARROWTRAIL) {
				EmoteSelectPreferences.setArrowTrailParticle(EmoteSelectPreferences.isArrowTrailParticle(entry.emote()) ? null : entry.emote());
				TreeAppearanceManager.markLocalDirty();
				return true;
			}
			if (entry.emote() != null) {
				// The turtle pet opens its setup screen only while it is off; when it is on, the
				// click falls through to sendFromMenu below.
				if (category == Category.COSMETICS && entry.emote() == EmoteType.SCHILDKROETEN_PET && !isActiveEntry(entry.emote())) {
					Minecraft.getInstance().gui.setScreen(new TurtleShoulderScreen(this));
					return true;
				}
				// The duck has two variants: if either is on, that variant is sent again,
				// otherwise the texture picker opens.
				if (category == Category.COSMETICS && entry.emote() == EmoteType.DUCK_PET) {
					EmoteType activeDuck = activeDuckPetVariant();
					if (activeDuck != null) {
						EmoteSelectClient.sendFromMenu(activeDuck);
					} else {
						Minecraft.getInstance().gui.setScreen(new DuckPetTextureScreen(this));
					}
					return true;
				}
				EmoteSelectClient.sendFromMenu(entry.emote());
				// Cosmetics leave the menu open so several can be tried in a row; anything else
				// closes it after sending.
				if (!ClientEmoteState.isCosmetic(entry.emote())) {
					onClose();
				}
				return true;
			}
			if (entry.request()) {
				// On request cards a 12 by 12 area near the top-right corner, x+58 to x+70 and y+7
				// to y+19, declines; the rest of the card accepts.
				if (inside(mouseX, mouseY, card.x() + CARD_WIDTH - 18, card.y() + 7, 12, 12)) {
					EmoteSelectClient.declineFriendRequest(entry.label());
				} else {
					EmoteSelectClient.acceptFriendRequest(entry.label());
				}
				return true;
			}
			if (entry.locationRequest()) {
				if (inside(mouseX, mouseY, card.x() + CARD_WIDTH - 18, card.y() + 7, 12, 12)) {
					EmoteSelectClient.declineLocationRequest(entry.label());
				} else {
					EmoteSelectClient.acceptLocationRequest(entry.label());
				}
				return true;
			}
			// In adding mode the list holds non-friends, so clicking one sends a request and
			// leaves adding mode with an empty field.
			if (category == Category.FRIENDS && !EmoteSelectPreferences.isFriend(entry.label())) {
				EmoteSelectClient.sendFriendRequest(entry.label());
				addingFriend = false;
				searchFocused = false;
				search = "";
				resetPage();
				return true;
			}
			// Any other name card opens the per-friend action screen.
			Minecraft.getInstance().gui.setScreen(new FriendActionScreen(entry.label()));
			return true;
		}

		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		mouseX /= uiScale();
		mouseY /= uiScale();
		Layout layout = layout();
		// Wheel over the tab column scrolls it 25 units per notch; a positive scrollY moves the
		// view toward the top. The hit box includes the 8-unit strip left of the tabs.
		if (inside(mouseX, mouseY, layout.tabX() - 8, layout.tabY(), TAB_WIDTH + 13, TAB_VIEWPORT_HEIGHT)) {
			tabScroll = Math.max(0, Math.min(maxTabScroll(tabs()), tabScroll - (int) Math.round(scrollY * 25.0)));
			return true;
		}
		// The content hit box is a fixed 214 units tall starting 4 above the card area, a little
		// more than its 172-unit viewport. Example: contentScroll 100 and one notch up gives 75.
		if (inside(mouseX, mouseY, layout.panelX(), contentTop(layout) - 4, PANEL_WIDTH, 214)) {
			contentScroll = Math.max(0, Math.min(maxContentScroll(layout, entries()), contentScroll - scrollY * 25.0));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		// Drags move the slider only after a press started on it; only the x position is used.
		if (draggingParticleScale) {
			updateParticleScale(event.x() / uiScale(), layout());
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Any release ends slider dragging, including one outside the slider.
		draggingParticleScale = false;
		return super.mouseReleased(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Keys are handled here only while the search field has focus; other keys, and all keys
		// while unfocused, go to the base screen.
		if (searchFocused) {
			// backspace
			if (event.key() == 42 && !search.isEmpty()) {
				search = search.substring(0, search.length() - 1);
				resetPage();
				return true;
			}
			// escape
			if (event.key() == 41) {
				searchFocused = false;
				return true;
			}
			// enter
			if (event.key() == 40) {
				// Enter sends a friend request only in adding mode with non-blank text; the text
				// is sent as typed, without trimming.
				if (addingFriend && category == Category.FRIENDS && !search.trim().isEmpty()) {
					EmoteSelectClient.sendFriendRequest(search);
					search = "";
					addingFriend = false;
					searchFocused = false;
					return true;
				}
				// Otherwise Enter just drops focus and keeps the typed filter.
				searchFocused = false;
				return true;
			}
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Characters beyond 28 are still consumed, so they never reach the base screen, but they
		// are dropped.
		if (searchFocused && isAllowedInput(event)) {
			if (search.length() < 28) {
				search = search + event.codepointAsString();
				// Every change of the filter resets the scroll, since the old offset may lie past
				// the end of the new list.
				resetPage();
			}
			return true;
		}
		return super.charTyped(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Switching tabs clears search focus, adding mode and widget focus, and returns the new list
	 * to its top; the search text itself is kept.
	 */
	private void switchCategory(Category next) {
		category = next;
		resetPage();
		searchFocused = false;
		addingFriend = false;
		setFocused(null);
	}

	/**
	 * Returns the card area to the top and clears the page state fields along with it.
	 */
	private void resetPage() {
		scrollOffset = 0;
		contentScroll = 0;
		previousScrollOffset = -1;
		pageAnimationDirection = 0;
		pageAnimationStartMillis = 0;
	}

	private void drawSearch(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		int width = layout().searchWidth();
		boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
		// The outline shows focus first, then hover, then the idle colour.
		int outline = searchFocused ? 0xFF65C7FF : hovered ? 0xFF8BA4D6 : 0x774B5875;
		graphics.fill(x + 2, y + 3, x + width + 2, y + 21, 0x66000000);
		graphics.fill(x, y, x + width, y + 18, searchFocused ? 0xDD101929 : 0xBB0B101A);
		graphics.outline(x, y, width, 18, outline);
		graphics.outline(x + 7, y + 5, 6, 6, searchFocused ? 0xFF65C7FF : 0xFF6F7B93);
		graphics.fill(x + 13, y + 11, x + 16, y + 13, searchFocused ? 0xFF65C7FF : 0xFF6F7B93);
		// An empty field shows a grey placeholder: the player-name prompt in adding mode, the
		// search prompt otherwise.
		String text = search.isEmpty() ? (addingFriend ? ClientTranslations.get("common.player_name") : ClientTranslations.get("common.search")) : search;
		drawText(graphics, trimToWidth(text, width - 30), x + 21, y + 5, search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
		// The caret blinks, shown for 350 ms and hidden for 350 ms, and sits right after the
		// visible part of the text.
		if (searchFocused && System.currentTimeMillis() / 350L % 2L == 0L) {
			int cursorX = x + 21 + font.width(trimToWidth(search, width - 32));
			graphics.fill(cursorX, y + 4, cursorX + 1, y + 14, 0xFFFFFFFF);
		}
	}

	private void drawAddFriendButton(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, x, y, 18, 18);
		// Filled blue while adding mode is on, so the button shows that the list is in request
		// mode.
		int fill = addingFriend ? 0xEE2B6BFF : hovered ? 0xCC252D43 : 0xAA0B101A;
		graphics.fill(x, y, x + 18, y + 18, fill);
		graphics.outline(x, y, 18, 18, addingFriend ? 0xFFFFFFFF : 0xFF65C7FF);
		graphics.centeredText(font, "+", x + 9, y + 5, 0xFFFFFFFF);
	}

	private void drawParticleScaleSlider(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
		int x = layout.searchX();
		int y = layout.searchY() + 24;
		int w = layout.searchWidth();
		float scale = currentParticleScale();
		// Maps scales 0.5 to 3.0 linearly onto the slider width; scale 1.0 on the 112-unit slider
		// gives (0.5/2.5)·112 = 22.4, so the knob sits 22 units from the left.
		int knob = x + Math.round(((scale - 0.5f) / 2.5f) * w);
		boolean hovered = inside(mouseX, mouseY, x, y - 2, w, 16);
		graphics.fill(x, y + 4, x + w, y + 8, 0xAA0A0D14);
		graphics.outline(x, y + 2, w, 8, hovered || draggingParticleScale ? 0xFFFFFFFF : 0xFF65C7FF);
		graphics.fill(x, y + 4, knob, y + 8, 0xFF65C7FF);
		graphics.fill(knob - 3, y, knob + 3, y + 12, 0xFFFFD166);
		String label = category == Category.ARROWTRAIL ? "Arrowtrail %.1fx" : "Partikel %.1fx";
		// Locale.ROOT keeps a dot as decimal separator, as in 1.8x.
		graphics.centeredText(font, String.format(Locale.ROOT, label, scale), x + w / 2, y + 14, 0xFFB8C7E6);
	}

	private void drawTab(GuiGraphicsExtractor graphics, int x, int y, Category tab, int mouseX, int mouseY) {
		boolean active = category == tab;
		// Hover uses the same viewport-and-row test as mouseClicked, so a highlight never shows on
		// a tab that cannot be clicked.
		boolean hovered = inside(mouseX, mouseY, x, layout().tabY(), TAB_WIDTH, TAB_VIEWPORT_HEIGHT) && inside(mouseX, mouseY, x, y, TAB_WIDTH, TAB_HEIGHT);
		int fill = active ? 0xDD1D365A : hovered ? 0xAA252D43 : 0x00111520;
		graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, fill);
		if (active) {
			graphics.fill(x, y + 3, x + 3, y + TAB_HEIGHT - 3, 0xFFFFD166);
		}
		drawText(graphics, trimToWidth(tab.title(), TAB_WIDTH - 16), x + 10, y + 10, active ? 0xFFFFFFFF : 0xFFD8E2F5);
	}

	private void drawTabScrollbar(GuiGraphicsExtractor graphics, Layout layout, List<Category> tabs) {
		int maxScroll = maxTabScroll(tabs);
		// Returns without drawing when all tabs fit, as with the two-tab friends set.
		if (maxScroll == 0) {
			return;
		}
		// Thumb height is viewport squared over content height, at least 18; eight tabs give
		// 210·210/238 = 185. The thumb then travels the remaining 25 units in proportion to
		// tabScroll and reaches the bottom at tabScroll 28.
		int thumbHeight = Math.max(18, TAB_VIEWPORT_HEIGHT * TAB_VIEWPORT_HEIGHT / tabContentHeight(tabs));
		int thumbY = layout.tabY() + (TAB_VIEWPORT_HEIGHT - thumbHeight) * tabScroll / maxScroll;
		int x = layout.tabX() + TAB_WIDTH + 1;
		graphics.fill(x, layout.tabY(), x + 2, layout.tabY() + TAB_VIEWPORT_HEIGHT, 0x553C4761);
		graphics.fill(x, thumbY, x + 2, thumbY + thumbHeight, 0xFF65C7FF);
	}

	private static int tabContentHeight(List<Category> tabs) {
		// n tabs take n rows of 30 minus the trailing gap; max(0, …) covers an empty list.
		return Math.max(0, tabs.size() * (TAB_HEIGHT + TAB_GAP) - TAB_GAP);
	}

	private static int maxTabScroll(List<Category> tabs) {
		// Scroll range in units: 238 − 210 = 28 for eight tabs, 0 for two.
		return Math.max(0, tabContentHeight(tabs) - TAB_VIEWPORT_HEIGHT);
	}

	private void drawContentScrollbar(GuiGraphicsExtractor graphics, Layout layout, List<Entry> entries) {
		int viewport = contentViewportHeight();
		int content = contentHeight(entries);
		// No scrollbar while the content fits in the 172-unit viewport.
		if (content <= viewport) {
			return;
		}
		int x = layout.panelX() + PANEL_WIDTH - 7;
		int y = contentTop(layout);
		// Example: 400 units of content give a thumb of round(172·172/400) = 74, which then
		// travels 98 units; at contentScroll 114, half of 228, it sits 49 below the top.
		int thumbH = Math.max(18, Math.round(viewport * ((float) viewport / content)));
		int thumbY = y + Math.round((viewport - thumbH) * (float) (contentScroll / Math.max(1, content - viewport)));
		graphics.fill(x, y, x + 2, y + viewport, 0x553C4761);
		graphics.fill(x - 1, thumbY, x + 3, thumbY + thumbH, 0xFF65C7FF);
	}

	private void drawScrollArrows(GuiGraphicsExtractor graphics, Layout layout, List<Entry> entries, int mouseX, int mouseY) {
		if (totalCards(entries) <= VISIBLE_CARDS) {
			return;
		}
		drawArrow(graphics, layout.previousPageX(), layout.pageNavY(), "<", scrollOffset > 0, mouseX, mouseY);
		drawArrow(graphics, layout.nextPageX(), layout.pageNavY(), ">", scrollOffset < maxOffset(entries), mouseX, mouseY);
		int totalPages = Math.max(1, (totalCards(entries) + VISIBLE_CARDS - 1) / VISIBLE_CARDS);
		int page = Math.min(totalPages, cardIndexForOffset(entries, scrollOffset) / VISIBLE_CARDS + 1);
		graphics.centeredText(font, page + "/" + totalPages, layout.pageLabelX(), layout.pageNavY() + 6, 0xFF8EA0C4);
	}

	private void drawArrow(GuiGraphicsExtractor graphics, int x, int y, String text, boolean active, int mouseX, int mouseY) {
		boolean hovered = active && inside(mouseX, mouseY, x, y, ARROW_SIZE, ARROW_SIZE);
		int fill = active ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29;
		int outline = active ? 0xFF65C7FF : 0x554B5875;
		graphics.fill(x, y, x + ARROW_SIZE, y + ARROW_SIZE, fill);
		graphics.outline(x, y, ARROW_SIZE, ARROW_SIZE, outline);
		graphics.centeredText(font, text, x + ARROW_SIZE / 2, y + 6, active ? 0xFFFFFFFF : 0xFF5C667A);
	}

	private void drawVisibleEntries(GuiGraphicsExtractor graphics, Layout layout, List<Entry> entries, int mouseX, int mouseY) {
		int clipX = layout.panelX() + 10;
		int clipY = contentTop(layout) - 3;
		int clipW = PANEL_WIDTH - 36;
		int clipH = contentViewportHeight() + 6;
		// The clip reaches 3 units above and below the viewport, as far as a hovered card's 1-unit
		// growth plus 2-unit glow extend past its box. Horizontally it spans panelX+10 to
		// panelX+260, enough for three 76-wide columns with 8-unit gaps starting at panelX+12.
		graphics.enableScissor(clipX, clipY, clipX + clipW, clipY + clipH);
		drawEntriesAtOffset(graphics, layout, entries, 0, 0, mouseX, mouseY);
		graphics.disableScissor();
	}

	private float pageAnimationProgress() {
		if (previousScrollOffset < 0 || pageAnimationStartMillis <= 0) {
			return 1f;
		}
		float raw = (System.currentTimeMillis() - pageAnimationStartMillis) / (float) PAGE_SLIDE_MS;
		float clamped = Math.max(0f, Math.min(1f, raw));
		return clamped * clamped * (3f - 2f * clamped);
	}

	/**
	 * Sends each positioned entry to a card painter. The order of the checks matters: an entry
	 * with an emote is drawn as an emote card whatever else is set, and one with no emote, bundle,
	 * pet or request flag is drawn as a friend card.
	 */
	private void drawEntriesAtOffset(GuiGraphicsExtractor graphics, Layout layout, List<Entry> entries, int offset, int xOffset, int mouseX, int mouseY) {
		for (VisibleEntry visible : visibleEntries(layout, entries, offset)) {
			Entry entry = visible.entry();
			Card card = new Card(visible.card().x() + xOffset, visible.card().y());
			if (entry.section()) {
				drawSectionHeader(graphics, layout, entry.label(), card.y());
				continue;
			}
			if (entry.emote() != null) {
				drawEmoteCard(graphics, card, entry.emote(), mouseX, mouseY);
			} else if (entry.bundle() != null) {
				drawBundleCard(graphics, layout, card, entry.bundle(), mouseX, mouseY);
			} else if (entry.pet() != null) {
				drawPetCard(graphics, card, entry.pet(), mouseX, mouseY);
			} else if (entry.request() || entry.locationRequest()) {
				drawRequestCard(graphics, card, entry.label(), entry.locationRequest(), mouseX, mouseY);
			} else {
				drawFriendCard(graphics, card, entry.label(), mouseX, mouseY);
			}
		}
	}

	private void drawPetCard(GuiGraphicsExtractor graphics, Card card, TreePetDefinition pet, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
		// A pet card is active only while pets are enabled and the stored pet id equals this pet's
		// id.
		boolean active = EmoteSelectPreferences.petEnabled() && pet.id().equals(EmoteSelectPreferences.petId());
		int accent = active ? 0xFF75F0A6 : 0xFFFFD166;
		drawCardBase(graphics, card, hovered, accent, active);
		graphics.centeredText(font, trimToWidth(pet.label(), CARD_WIDTH - 10), card.x() + CARD_WIDTH / 2, card.y() + 12, 0xFFFFFFFF);
		graphics.centeredText(font, trimToWidth(active ? EmoteSelectPreferences.petName() : ClientTranslations.get("pet.card.choose"), CARD_WIDTH - 10), card.x() + CARD_WIDTH / 2, card.y() + 30, active ? 0xFF75F0A6 : 0xFF8EA0C4);
	}

	private void drawEmoteCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
		boolean cosmetic = ClientEmoteState.isCosmetic(emote);
		boolean activeEntry = isActiveEntry(emote);
		// Accent priority: active green, then cosmetic violet, then looping (infinite) orange,
		// then plain blue.
		int accent = activeEntry ? 0xFF75F0A6 : cosmetic ? 0xFF8A9BFF : emote.infinite() ? 0xFFFF8A5C : 0xFF65C7FF;
		// Hover tag: ON when active, TRAIL in the arrow-trail tab, OFF for an inactive cosmetic,
		// else HOLD for looping emotes and PLAY for one-shot ones.
		String tag = activeEntry ? ClientTranslations.get("common.on") : category == Category.ARROWTRAIL ? "TRAIL" : cosmetic ? ClientTranslations.get("common.off") : (emote.infinite() ? "HOLD" : "PLAY");
		String hint = category == Category.AFK ? ClientTranslations.get("emote.hint.afk") : category == Category.ARROWTRAIL ? ClientTranslations.get("emote.hint.arrowtrail") : cosmetic ? cosmeticGroupLabel(emote) : (emote.infinite() ? ClientTranslations.get("emote.hint.loop") : ClientTranslations.get("emote.hint.start"));
		drawCardBase(graphics, card, hovered, accent, activeEntry);

		// Nametag cosmetics get a live text preview, the particle and arrow-trail tabs a texture,
		// every other card a player or figure preview; each variant shows the name bar while
		// hovered or active.
		if (ClientEmoteState.isNametagCosmetic(emote)) {
			drawNametagCard(graphics, card, emote, tag, accent, hovered, activeEntry);
		} else if (category == Category.PARTICLES || category == Category.ARROWTRAIL) {
			drawParticleCardPreview(graphics, card, emote, accent);
			if (hovered || activeEntry) {
				drawHoverName(graphics, card, emoteLabel(emote), accent);
			}
			if (activeEntry) {
				drawActiveBadge(graphics, card, accent);
			} else if (hovered) {
				drawMiniMode(graphics, card, tag, accent);
			}
		} else {
			drawShowcasePreview(graphics, card, emote, accent, cosmetic, mouseX, mouseY);
			if (hovered || activeEntry) {
				drawHoverName(graphics, card, emoteLabel(emote), accent);
			}
			if (activeEntry) {
				drawActiveBadge(graphics, card, accent);
			} else if (hovered) {
				drawMiniMode(graphics, card, tag, accent);
			}
		}
		// The star is drawn last so it stays above the preview; a grey plus marks a non-favorite.
		drawStar(graphics, card.x() + 5, card.y() + 6, EmoteSelectPreferences.isFavorite(emote));
	}

	private void drawBundleCard(GuiGraphicsExtractor graphics, Layout layout, Card card, CosmeticBundle bundle, int mouseX, int mouseY) {
		int width = bundleCardWidth(layout);
		// Bundle cards keep a fixed size and do not grow on hover; only their fill and outline
		// change.
		boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), width, BUNDLE_CARD_HEIGHT);
		boolean active = isActiveBundle(bundle);
		int accent = active ? 0xFF75F0A6 : 0xFF8A9BFF;

		graphics.fill(card.x() + 2, card.y() + 3, card.x() + width + 2, card.y() + BUNDLE_CARD_HEIGHT + 3, 0x66000000);
		graphics.fill(card.x(), card.y(), card.x() + width, card.y() + BUNDLE_CARD_HEIGHT, hovered ? 0xEE263346 : 0xDD171C29);
		graphics.outline(card.x(), card.y(), width, BUNDLE_CARD_HEIGHT, hovered ? 0xFFE7F0FF : 0x884B5875);
		graphics.fill(card.x(), card.y(), card.x() + 7, card.y() + BUNDLE_CARD_HEIGHT, accent);
		graphics.fill(card.x() + 19, card.y() + 15, card.x() + 31, card.y() + 27, accent);
		graphics.fill(card.x() + 21, card.y() + 17, card.x() + 29, card.y() + 25, 0xFF0B0F18);
		drawCompactCardTitle(graphics, bundle.name(), card.x() + 43, card.y() + 13, width - 76, 0xFFFFFFFF);
		// Contents get width − 88 units, 142 at the fixed bundle width of 230.
		drawBundleContents(graphics, bundle, card.x() + 43, card.y() + 39, width - 88);
		// The ON/OFF tag uses isActiveBundle, the same rule a click uses to choose between
		// clearing and applying.
		drawTag(graphics, active ? ClientTranslations.get("common.on") : ClientTranslations.get("common.off"), card.x() + width - 50, card.y() + BUNDLE_CARD_HEIGHT - 21, accent);
		graphics.centeredText(font, "+", card.x() + width - 20, card.y() + 17, 0xFF8B95AC);
	}

	private void drawBundleContents(GuiGraphicsExtractor graphics, CosmeticBundle bundle, int x, int y, int maxWidth) {
		float scale = 0.72f;
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale, scale);
		int line = 0;
		for (String text : bundle.contentLines()) {
			// Lines are drawn at 72 % size with 10 units of spacing before scaling, so 7.2 on
			// screen; trimming uses maxWidth/scale so the scaled text fits. With maxWidth 142 the
			// limit is round(142/0.72) = 197 unscaled units.
			graphics.text(font, trimToWidth("- " + text, Math.round(maxWidth / scale)), 0, line * 10, 0xFF96A5C2);
			line++;
		}
		graphics.pose().popMatrix();
	}

	private void drawNametagCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, String tag, int accent, boolean hovered, boolean active) {
		// Time counted in 50 ms steps, the game's tick length, drives the colour and wave
		// animation.
		float time = System.currentTimeMillis() / 50.0f;
		int glow = NametagEffectRenderer.color(emote, time, 0, 8);
		graphics.fill(card.x() + 5, card.y() + 4, card.x() + CARD_WIDTH - 5, card.y() + 5, glow);
		// Drops the prefix so the short style name shows, trimmed to 62 units.
		String title = emoteLabel(emote).replace("Nametag ", "");
		drawNametagPreview(graphics, trimToWidth(title, 62), emote, card.x() + 8, card.y() + 12, 62, true);
		// The second line shows the effect on the player's own name, or on a fixed word when there
		// is no player.
		drawNametagPreview(graphics, trimToWidth(previewName(), 56), emote, card.x() + 10, card.y() + 27, 56, false);
		if (hovered || active) {
			drawHoverName(graphics, card, title, accent);
		}
		if (active) {
			drawActiveBadge(graphics, card, accent);
		} else if (hovered) {
			drawMiniMode(graphics, card, tag, accent);
		}
	}

	private void drawNametagOverview(GuiGraphicsExtractor graphics) {
		String name = previewName();
		// Shows the first active nametag style in EmoteType order, or the rainbow style when none
		// is on.
		EmoteType style = activeNametagStyle();
		if (style == null) {
			style = EmoteType.NAMETAG_RAINBOW;
		}
		int y = 7;
		int center = virtualWidth() / 2;
		// The bar is the name width plus 70, at least 150 and at most the virtual screen width
		// minus 44; a 60-wide name gives max(150, 130) = 150.
		int previewWidth = Math.min(virtualWidth() - 44, Math.max(150, font.width(name) + 70));
		graphics.fill(center - previewWidth / 2, y - 3, center + previewWidth / 2, y + 20, 0x99070A12);
		// Thin lines fill the bar on both sides, stopping 12 units from the centred name.
		graphics.fill(center - previewWidth / 2 + 8, y + 7, center - font.width(name) / 2 - 12, y + 8, 0xAA3C4761);
		graphics.fill(center + font.width(name) / 2 + 12, y + 7, center + previewWidth / 2 - 8, y + 8, 0xAA3C4761);
		drawNametagCombinedPreview(graphics, name, style, center - font.width(name) / 2, y + 2, previewWidth - 24);

		Layout layout = layout();
		// Placed at searchY+23, the rectangle mouseClicked tests to open the nametag studio.
		drawMiniButton(graphics, layout.searchX(), layout.searchY() + 23, layout.searchWidth(), ClientTranslations.get("nametag.studio.short"), 0xFF65C7FF);
	}

	private void drawMiniButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int accent) {
		graphics.fill(x, y, x + width, y + 18, 0xAA0B101A);
		graphics.outline(x, y, width, 18, accent);
		graphics.centeredText(font, trimToWidth(text, width - 8), x + width / 2, y + 5, 0xFFFFFFFF);
	}

	private void drawSectionHeader(GuiGraphicsExtractor graphics, Layout layout, String title, int y) {
		int textWidth = font.width(title);
		int left = layout.panelX() + 14;
		// The header spans panelX+14 to panelX+238 with the title centred between two lines; its
		// accent strip colour comes from sectionAccent.
		int right = layout.panelX() + PANEL_WIDTH - 48;
		int center = left + (right - left) / 2;
		int accent = sectionAccent(title);
		graphics.fill(left, y + 1, right, y + SECTION_HEIGHT - 1, 0x55131B2A);
		graphics.fill(left, y + 1, left + 3, y + SECTION_HEIGHT - 1, accent);
		graphics.fill(left + 8, y + 5, center - textWidth / 2 - 7, y + 6, 0x884B5875);
		graphics.fill(center + textWidth / 2 + 7, y + 5, right - 8, y + 6, 0x884B5875);
		graphics.centeredText(font, title, center, y + 1, 0xFFE6EEFF);
	}

	private void drawFriendCard(GuiGraphicsExtractor graphics, Card card, String name, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
		boolean friend = EmoteSelectPreferences.isFriend(name);
		// Online means a player in the current level has this name, compared case-insensitively.
		boolean online = onlinePlayers().stream().anyMatch(player -> player.equalsIgnoreCase(name));
		int accent = friend ? 0xFF75F0A6 : 0xFF65C7FF;
		drawCardBase(graphics, card, hovered, accent, false);
		drawText(graphics, trimToWidth(name, CARD_WIDTH - 30), card.x() + 14, card.y() + 7, 0xFFFFFFFF);
		String location = EmoteSelectPreferences.sharedLocation(name);
		// Detail line: a shared location wins; otherwise friends show Online or their last-seen
		// text, and non-friends show Online.
		String detail = !location.isEmpty() ? location : friend ? (online ? "Online" : lastSeenText(name)) : "Online";
		drawCompactCardTitle(graphics, detail, card.x() + 14, card.y() + 22, CARD_WIDTH - 18, online ? 0xFF75F0A6 : 0xFF96A5C2);
		drawTag(graphics, "POS", card.x() + CARD_WIDTH - 42, card.y() + CARD_HEIGHT - 16, accent);
		graphics.centeredText(font, "x", card.x() + CARD_WIDTH - 9, card.y() + 7, 0xFFFF8A5C);
	}

	private void drawRequestCard(GuiGraphicsExtractor graphics, Card card, String name, boolean location, int mouseX, int mouseY) {
		boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
		drawCardBase(graphics, card, hovered, 0xFFFFD166, false);
		drawText(graphics, trimToWidth(name, CARD_WIDTH - 36), card.x() + 14, card.y() + 7, 0xFFFFFFFF);
		// Location requests read as a coordinate question, friend requests as a plain request.
		drawText(graphics, location ? "Koords?" : "Anfrage", card.x() + 14, card.y() + 22, 0xFFFFD166);
		drawTag(graphics, "OK", card.x() + CARD_WIDTH - 42, card.y() + CARD_HEIGHT - 16, 0xFF75F0A6);
		graphics.centeredText(font, "x", card.x() + CARD_WIDTH - 12, card.y() + 8, 0xFFFF8A5C);
	}

	private void drawCardBase(GuiGraphicsExtractor graphics, Card card, boolean hovered, int accent, boolean active) {
		// Hover grows the card by 1 unit on every side, and a soft glow 2 units further out marks
		// hover or active state.
		int grow = hovered ? 1 : 0;
		int x = card.x() - grow;
		int y = card.y() - grow;
		int w = CARD_WIDTH + grow * 2;
		int h = CARD_HEIGHT + grow * 2;
		int base = active ? 0xEE1C2D43 : hovered ? 0xEE263346 : 0xDD171C29;
		int border = active ? accent : hovered ? 0xFFE7F0FF : 0x884B5875;
		// Shadow offset 3 right and 4 down.
		graphics.fill(x + 3, y + 4, x + w + 3, y + h + 4, 0x77000000);
		if (hovered || active) {
			graphics.fill(x - 2, y - 2, x + w + 2, y + h + 2, active ? 0x3322FF99 : 0x334BE4FF);
		}
		graphics.fillGradient(x, y, x + w, y + h, base, 0xEE08101D);
		graphics.fill(x + 9, y + 9, x + w - 9, y + h - 20, !hovered && !active ? 0x123C4761 : 0x224BE4FF);
		graphics.fill(x + 18, y + h - 13, x + w - 18, y + h - 11, 0x553C4761);
		graphics.outline(x, y, w, h, border);
		graphics.fill(x + 1, y + 1, x + 3, y + h - 1, accent);
	}

	private void drawShowcasePreview(GuiGraphicsExtractor graphics, Card card, EmoteType emote, int accent, boolean cosmetic, int mouseX, int mouseY) {
		Minecraft client = Minecraft.getInstance();
		// A live player model with the cosmetic previewed is drawn only for cosmetics in the
		// Cosmetics and Aura tabs and only while a player and level exist; otherwise a simple
		// block figure is drawn.
		if ((category == Category.COSMETICS || category == Category.AURA) && cosmetic && client.player != null && client.level != null) {
			float scale = uiScale();
			// The box corners, the size 18 and the mouse position are multiplied back by uiScale,
			// so this call receives real screen coordinates while the rest of the card is drawn in
			// virtual ones.
			ClientEmoteState.withPreviewCosmetic(client.player.getId(), emote, client.level.getGameTime(), () -> InventoryScreen.extractEntityInInventoryFollowsMouse(
				graphics,
				Math.round((card.x() + 7) * scale),
				Math.round((card.y() + 4) * scale),
				Math.round((card.x() + CARD_WIDTH - 7) * scale),
				Math.round((card.y() + CARD_HEIGHT - 7) * scale),
				Math.round(18 * scale),
				0f,
				Math.round(mouseX * scale),
				Math.round(mouseY * scale),
				client.player
			));
			return;
		}

		int centerX = card.x() + CARD_WIDTH / 2;
		int centerY = card.y() + CARD_HEIGHT / 2 - 3;
		long time = System.currentTimeMillis();
		// Cosmetic figures sway by up to 2 units along a sine whose period is 2π·780 ms, about 4.9
		// s.
		int sway = cosmetic ? Math.round((float) Math.sin(time / 780.0) * 2f) : 0;
		graphics.fill(centerX - 8 + sway, centerY - 14, centerX + 8 + sway, centerY + 2, 0xFF0B101A);
		graphics.fill(centerX - 6 + sway, centerY - 12, centerX + 6 + sway, centerY - 4, accent);
		graphics.fill(centerX - 10 + sway, centerY - 2, centerX + 10 + sway, centerY + 13, 0xFF101827);
		// Masking with 0xAAFFFFFF caps the body's alpha at 0xAA, so it is more transparent than
		// the head.
		graphics.fill(centerX - 7 + sway, centerY, centerX + 7 + sway, centerY + 11, accent & 0xAAFFFFFF);
		// Looping emotes get orange marks at both sides of the figure.
		if (emote.infinite()) {
			graphics.fill(centerX - 14 + sway, centerY - 4, centerX - 10 + sway, centerY + 9, 0xFFFF8A5C);
			graphics.fill(centerX + 10 + sway, centerY - 4, centerX + 14 + sway, centerY + 9, 0xFFFF8A5C);
		}
		if (cosmetic) {
			graphics.fill(centerX - 16 + sway, centerY - 1, centerX - 11 + sway, centerY + 11, 0x668A9BFF);
			graphics.fill(centerX + 11 + sway, centerY - 1, centerX + 16 + sway, centerY + 11, 0x668A9BFF);
		}
	}

	private void drawParticleCardPreview(GuiGraphicsExtractor graphics, Card card, EmoteType emote, int accent) {
		// An emote without a mapped texture is logged once and shown with the framed logo instead.
		ParticlePreview preview = particlePreview(emote);
		if (preview == null) {
			logMissingParticlePreview(emote);
			drawFallbackParticlePreview(graphics, card, accent);
			return;
		}
		// The texture is drawn 32 units square at x+22, centred on the 76-wide card.
		drawParticleTexture(graphics, preview.texture(), card.x() + 22, card.y() + 7, 32);
	}

	private void drawParticleTexture(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int size) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0f, 0.0f, size, size, 16, 16);
	}

	private void drawFallbackParticlePreview(GuiGraphicsExtractor graphics, Card card, int accent) {
		int x = card.x() + 22;
		int y = card.y() + 7;
		graphics.fill(x, y, x + 32, y + 32, 0xAA0A0D14);
		graphics.outline(x, y, 32, 32, accent);
		// Takes the 18 by 18 region at the origin of the 256 by 96 logo texture, centred in the
		// 32-unit frame.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TREE_PARTICLE_FALLBACK, x + 7, y + 7, 0, 0, 18, 18, 256, 96);
	}

	private void logMissingParticlePreview(EmoteType emote) {
		// Set.add returns false for an id already present, so each id is printed once.
		if (MISSING_PARTICLE_PREVIEW_LOGS.add(emote.id())) {
			System.out.println("[TREE_COSMETICS] Missing preview texture for " + emote.id());
		}
	}

	private ParticlePreview particlePreview(EmoteType emote) {
		// Maps particle cosmetics onto the game's own particle textures, several sharing one
		// texture. Any type not listed, including a newly added one, returns null and takes the
		// fallback path.
		return switch (emote) {
			case PARTICLE_CLOUD, PARTICLE_MYCE, PARTICLE_POOF, PARTICLE_SMOKE, PARTICLE_WHITE_SMOKE, PARTICLE_ASH, PARTICLE_SPORE,
				PARTICLE_SNOWFLAKE -> particle("generic_0");
			case PARTICLE_HEART -> particle("heart");
			case PARTICLE_ANGRY -> particle("angry");
			case PARTICLE_NOTE -> particle("note");
			case PARTICLE_BUBBLE -> particle("bubble");
			case PARTICLE_CRIT -> particle("critical_hit");
			case PARTICLE_ENCHANT -> particle("enchanted_hit");
			case PARTICLE_DAMAGE -> particle("damage");
			case PARTICLE_SMALL_FLAME, PARTICLE_FIRE -> particle("flame");
			case PARTICLE_COPPER_FLAME -> particle("copper_fire_flame");
			case PARTICLE_LAVA -> particle("lava");
			case PARTICLE_SOUL_FIRE -> particle("soul_fire_flame");
			case PARTICLE_GLOW, PARTICLE_GLOW_SQUID_INK -> particle("glow");
			case PARTICLE_RAIN -> particle("drip_fall");
			case PARTICLE_DRIPPING_WATER, PARTICLE_DRIPPING_LAVA -> particle("drip_hang");
			case PARTICLE_FALLING_WATER, PARTICLE_FALLING_LAVA -> particle("drip_fall");
			// animatedParticle gives a frame count and how many 50 ms ticks each frame lasts;
			// bubble_pop cycles 5 frames at 150 ms each.
			case PARTICLE_BUBBLE_POP -> animatedParticle("bubble_pop", 5, 3);
			case PARTICLE_DOLPHIN -> particle("bubble");
			case PARTICLE_UNDERWATER -> particle("bubble_white");
			case PARTICLE_NAUTILUS -> particle("nautilus");
			case PARTICLE_FIREWORK, PARTICLE_END_ROD -> animatedParticle("spark", 8, 4);
			case PARTICLE_EXPLOSION -> animatedParticle("explosion", 16, 2);
			case PARTICLE_SONIC_BOOM -> animatedParticle("sonic_boom", 16, 2);
			case PARTICLE_FIREFLY -> particle("firefly");
			case PARTICLE_RAINBOW_DUST -> animatedParticle("generic", 8, 4);
			case PARTICLE_LEAVES -> animatedParticle("pale_oak", 12, 5);
			case PARTICLE_CHERRY_LEAVES -> animatedParticle("cherry", 12, 5);
			case PARTICLE_PORTAL, PARTICLE_REVERSE_PORTAL -> animatedParticle("spell", 8, 4);
			case PARTICLE_DRAGON, PARTICLE_WITCH -> animatedParticle("effect", 8, 4);
			case PARTICLE_TOTEM -> animatedParticle("glitter", 8, 3);
			case PARTICLE_CHARGED_CREEPER -> animatedParticle("spark", 8, 3);
			case PARTICLE_ELDER_GUARDIAN -> animatedParticle("effect", 8, 3);
			case PARTICLE_SOUL -> animatedParticle("soul", 11, 5);
			case PARTICLE_LARGE_SMOKE -> animatedParticle("big_smoke", 12, 3);
			case PARTICLE_CAMPFIRE, PARTICLE_SIGNAL_SMOKE -> animatedParticle("big_smoke", 12, 4);
			case PARTICLE_GUST -> animatedParticle("gust", 12, 3);
			case PARTICLE_SPLASH -> animatedParticle("splash", 4, 3);
			case PARTICLE_BUBBLE_COLUMN -> particle("bubble");
			case PARTICLE_CURRENT_DOWN -> particle("bubble_white");
			case PARTICLE_SQUID_INK -> particle("generic_0");
			case PARTICLE_SNEEZE -> particle("generic_0");
			case PARTICLE_SPIT -> particle("generic_0");
			case PARTICLE_SWEEP -> animatedParticle("sweep", 8, 3);
			case PARTICLE_WAX_ON -> animatedParticle("spark", 8, 3);
			case PARTICLE_WAX_OFF -> particle("generic_0");
			case PARTICLE_SCRAPE -> particle("critical_hit");
			case PARTICLE_EGG_CRACK -> particle("generic_0");
			case PARTICLE_DUST_PLUME -> particle("generic_0");
			case PARTICLE_INFESTED -> particle("infested");
			case PARTICLE_COMPOSTER -> particle("generic_0");
			default -> null;
		};
	}

	private ParticlePreview particle(String textureName) {
		// Single-frame path in the default namespace, so heart becomes
		// textures/particle/heart.png.
		return new ParticlePreview("textures/particle/" + textureName + ".png", 1, 1);
	}

	private ParticlePreview animatedParticle(String texturePrefix, int frames, int ticksPerFrame) {
		// %d is replaced by the frame number, counted from 0, in ParticlePreview.texture.
		return new ParticlePreview("textures/particle/" + texturePrefix + "_%d.png", frames, ticksPerFrame);
	}

	private void drawHoverName(GuiGraphicsExtractor graphics, Card card, String name, int accent) {
		// The name bar covers the bottom 13 units of the card with an accent line along its top.
		int y = card.y() + CARD_HEIGHT - 13;
		graphics.fill(card.x() + 4, y - 2, card.x() + CARD_WIDTH - 4, card.y() + CARD_HEIGHT - 3, 0xCC070A12);
		graphics.fill(card.x() + 5, y - 1, card.x() + CARD_WIDTH - 5, y, accent);
		graphics.centeredText(font, trimToWidth(name, CARD_WIDTH - 10), card.x() + CARD_WIDTH / 2, y + 1, 0xFFFFFFFF);
	}

	private void drawActiveBadge(GuiGraphicsExtractor graphics, Card card, int accent) {
		// The badge is the text width plus 8, right-aligned 4 units from the card edge.
		int width = font.width("ON") + 8;
		int x = card.x() + CARD_WIDTH - width - 4;
		int y = card.y() + 4;
		graphics.fill(x, y, x + width, y + 12, 0xEEFFD166);
		graphics.outline(x, y, width, 12, accent);
		graphics.centeredText(font, "ON", x + width / 2, y + 2, 0xFF101827);
	}

	private void drawMiniMode(GuiGraphicsExtractor graphics, Card card, String tag, int accent) {
		// The tag is the text width plus 8 but never wider than 66, trimmed to fit.
		int width = Math.min(CARD_WIDTH - 10, font.width(tag) + 8);
		int x = card.x() + CARD_WIDTH - width - 5;
		int y = card.y() + 5;
		graphics.fill(x, y, x + width, y + 11, 0xAA0A0D14);
		graphics.outline(x, y, width, 11, accent);
		graphics.centeredText(font, trimToWidth(tag, width - 4), x + width / 2, y + 2, 0xFFEAF2FF);
	}

	private void drawStar(GuiGraphicsExtractor graphics, int x, int y, boolean favorite) {
		graphics.centeredText(font, favorite ? "*" : "+", x + 5, y + 1, favorite ? 0xFFFFD166 : 0xFF6F7B93);
	}

	private void drawTag(GuiGraphicsExtractor graphics, String tag, int x, int y, int color) {
		// Tags size themselves to the text plus 10 units of padding.
		int width = font.width(tag) + 10;
		graphics.fill(x, y, x + width, y + 13, 0xAA0A0D14);
		graphics.outline(x, y, width, 13, color);
		graphics.centeredText(font, tag, x + width / 2, y + 3, 0xFFFFFFFF);
	}

	private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
		graphics.text(font, text, x, y, color);
	}

	private void drawCompactCardTitle(GuiGraphicsExtractor graphics, String title, int x, int y, int maxWidth, int color) {
		// Fits text into maxWidth: drawn plainly when it fits, otherwise shrunk by
		// maxWidth/textWidth but not below half size, and trimmed only at that floor. Example:
		// 200-wide text into 142 gives scale 0.71 with no trimming; 400-wide text hits 0.5 and is
		// trimmed to round(142/0.5) = 284 unscaled units.
		int textWidth = font.width(title);
		if (textWidth <= maxWidth) {
			drawText(graphics, title, x, y, color);
			return;
		}
		float scale = Math.max(0.5f, maxWidth / (float) textWidth);
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale, scale);
		graphics.text(font, scale <= 0.5f ? trimToWidth(title, Math.round(maxWidth / scale)) : title, 0, 0, color);
		graphics.pose().popMatrix();
	}

	/**
	 * Draws letter by letter so each code point gets its own colour and vertical wave, stopping at
	 * the first letter that would pass maxWidth. The strong variant adds a drop shadow and a
	 * larger wave factor, 0.65 against 0.35.
	 */
	private void drawNametagPreview(GuiGraphicsExtractor graphics, String text, EmoteType emote, int x, int y, int maxWidth, boolean strong) {
		float time = System.currentTimeMillis() / 50.0f;
		// Code points, not chars, so letters outside the basic plane stay whole.
		int[] cps = text.codePoints().toArray();
		int drawX = x;
		for (int i = 0; i < cps.length; i++) {
			String letter = new String(Character.toChars(cps[i]));
			int width = font.width(letter);
			if (drawX + width > x + maxWidth) {
				break;
			}
			int color = NametagEffectRenderer.color(emote, time, i, cps.length);
			int wave = Math.round(NametagEffectRenderer.wave(emote, time, i) * (strong ? .65f : .35f));
			if (strong) {
				graphics.text(font, letter, drawX + 1, y + wave + 1, 0xAA000000);
			}
			graphics.text(font, letter, drawX, y + wave, color);
			drawX += width;
		}
	}

	/**
	 * Unlike drawNametagPreview, this takes its time from NametagEffectRenderer.renderTime and
	 * applies the player's active modifiers, or NONE when there is no player or level.
	 */
	private void drawNametagCombinedPreview(GuiGraphicsExtractor graphics, String text, EmoteType style, int x, int y, int maxWidth) {
		Minecraft client = Minecraft.getInstance();
		float time = NametagEffectRenderer.renderTime(client);
		NametagEffectRenderer.Modifiers modifiers = client.player != null && client.level != null
			? NametagEffectRenderer.activeModifiers(client.player.getId(), client.level.getGameTime())
			: NametagEffectRenderer.NONE;
		NametagEffectRenderer.drawName(NametagEffectRenderer.gui(graphics, font), font, text, style, modifiers, time, x, y, maxWidth);
	}

	/**
	 * Returns the first active style in EmoteType declaration order, or null when none is active.
	 */
	private EmoteType activeNametagStyle() {
		for (EmoteType emote : EmoteType.values()) {
			if (ClientEmoteState.isNametagStyleCosmetic(emote) && isLocalCosmeticActive(emote)) {
				return emote;
			}
		}
		return null;
	}

	private String previewName() {
		Minecraft client = Minecraft.getInstance();
		if (client.player != null) {
			return client.player.getName().getString();
		}
		// Fixed name used when there is no local player.
		return "Preview";
	}

	private String trimToWidth(String text, int maxWidth) {
		// Returns the text unchanged when it fits; otherwise cuts it so the text plus three dots
		// stays within maxWidth.
		if (font.width(text) <= maxWidth) {
			return text;
		}
		return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
	}

	private List<VisibleEntry> visibleEntries(Layout layout, List<Entry> entries) {
		// Keeps entries whose box reaches into the viewport widened by 3 units above and below,
		// the same margin as the clip, so drawing and clicks see the same set.
		return positionedEntries(layout, entries, contentScroll).stream()
			.filter(visible -> visible.card().y() + entryHeight(visible.entry()) >= contentTop(layout) - 3)
			.filter(visible -> visible.card().y() <= contentTop(layout) + contentViewportHeight() + 3)
			.toList();
	}

	private List<VisibleEntry> visibleEntries(Layout layout, List<Entry> entries, int offset) {
		return visibleEntries(layout, entries);
	}

	/**
	 * Lays entries out in order: ordinary cards fill three columns left to right, while a header
	 * or a bundle first closes any open row and then takes a full line of its own. Example: four
	 * emotes then a header place three cards at y 0, the fourth at 60, the header at 120, and the
	 * next cards from 134.
	 */
	private List<VisibleEntry> positionedEntries(Layout layout, List<Entry> entries, double pixelOffset) {
		List<VisibleEntry> visible = new ArrayList<>();
		int column = 0;
		int startX = layout.panelX() + 12;
		int logicalY = 0;

		for (Entry entry : entries) {
			if (entry.section()) {
				if (column != 0) {
					logicalY += CARD_HEIGHT + CARD_GAP_Y;
					column = 0;
				}
				// The scroll is subtracted after layout and rounded, so the whole grid moves
				// together by whole units.
				visible.add(new VisibleEntry(entry, new Card(startX, contentTop(layout) + logicalY - (int) Math.round(pixelOffset))));
				logicalY += SECTION_HEIGHT;
				continue;
			}

			if (entry.bundle() != null) {
				if (column != 0) {
					logicalY += CARD_HEIGHT + CARD_GAP_Y;
					column = 0;
				}
				visible.add(new VisibleEntry(entry, new Card(startX, contentTop(layout) + logicalY - (int) Math.round(pixelOffset))));
				logicalY += BUNDLE_CARD_HEIGHT + CARD_GAP_Y;
				continue;
			}

			// Columns start 84 units apart, card width plus gap: at +0, +84 and +168.
			visible.add(new VisibleEntry(entry, new Card(startX + column * (CARD_WIDTH + CARD_GAP_X), contentTop(layout) + logicalY - (int) Math.round(pixelOffset))));
			column++;
			if (column >= CARD_COLUMNS) {
				column = 0;
				logicalY += CARD_HEIGHT + CARD_GAP_Y;
			}
		}
		return visible;
	}

	/**
	 * Repeats positionedEntries' advance rules and has to stay in step with it, or the scroll
	 * limits would disagree with the drawn grid. It then closes a last partial row and removes the
	 * trailing 8-unit gap; four emotes give 60 + 60 − 8 = 112.
	 */
	private int contentHeight(List<Entry> entries) {
		int height = 0;
		int column = 0;
		for (Entry entry : entries) {
			if (entry.section()) {
				if (column != 0) {
					height += CARD_HEIGHT + CARD_GAP_Y;
					column = 0;
				}
				height += SECTION_HEIGHT;
				continue;
			}
			if (entry.bundle() != null) {
				if (column != 0) {
					height += CARD_HEIGHT + CARD_GAP_Y;
					column = 0;
				}
				height += BUNDLE_CARD_HEIGHT + CARD_GAP_Y;
				continue;
			}
			column++;
			if (column >= CARD_COLUMNS) {
				column = 0;
				height += CARD_HEIGHT + CARD_GAP_Y;
			}
		}
		if (column != 0) {
			height += CARD_HEIGHT + CARD_GAP_Y;
		}
		return Math.max(0, height - CARD_GAP_Y);
	}

	private int entryHeight(Entry entry) {
		// Height used by the visibility filter: 14 for headers, 112 for bundles, 52 otherwise.
		return entry.section() ? SECTION_HEIGHT : entry.bundle() == null ? CARD_HEIGHT : BUNDLE_CARD_HEIGHT;
	}

	private int contentViewportHeight() {
		// Three card rows and two gaps: 3·52 + 2·8 = 172.
		return CARD_ROWS * CARD_HEIGHT + (CARD_ROWS - 1) * CARD_GAP_Y;
	}

	private double maxContentScroll(Layout layout, List<Entry> entries) {
		// Zero when the content fits; 400 units of content allow 228.
		return Math.max(0, contentHeight(entries) - contentViewportHeight());
	}

	private int contentTop(Layout layout) {
		// Cards start 18 units below the 58-unit header, 76 below the panel top.
		return layout.panelY() + HEADER_HEIGHT + 18;
	}

	private int sectionAccent(String title) {
		// Header accents are chosen by the exact title string; any title not listed falls back to
		// blue.
		return switch (title) {
			case "Körper" -> 0xFFFFD166;
			case "Pets" -> 0xFF75F0A6;
			case "Wings" -> 0xFF8A9BFF;
			case "Hut" -> 0xFFFFD166;
			case "T-Shirts" -> 0xFFFF8A5C;
			case "Heiligenschein" -> 0xFFFFF1A8;
			case "Farbe" -> 0xFF65C7FF;
			case "Animation" -> 0xFFFF8A5C;
			default -> 0xFF65C7FF;
		};
	}

	private boolean hasParticleScaleSlider() {
		// The scale slider appears in exactly the two tabs whose cards show particle textures.
		return category == Category.PARTICLES || category == Category.ARROWTRAIL;
	}

	private int bundleCardWidth(Layout layout) {
		// Always 230 units, a little narrower than the three card columns' 244.
		return 230;
	}

	private void updateParticleScale(double mouseX, Layout layout) {
		// Inverse of the knob mapping: the position across the slider is clamped to 0..1 and
		// turned into 0.5 + p·2.5. A press 56 units in gives 1.75; dragging past either end pins
		// 0.5 or 3.0.
		float progress = (float) ((mouseX - layout.searchX()) / layout.searchWidth());
		float scale = 0.5f + Math.max(0f, Math.min(1f, progress)) * 2.5f;
		// Arrow trails and particles keep separate scales; the same slider edits the one the
		// current tab shows.
		if (category == Category.ARROWTRAIL) {
			EmoteSelectPreferences.setArrowTrailScale(scale);
		} else {
			EmoteSelectPreferences.setParticleScale(scale);
		}
	}

	private float currentParticleScale() {
		return category == Category.ARROWTRAIL ? EmoteSelectPreferences.arrowTrailScale() : EmoteSelectPreferences.particleScale();
	}

	private Layout layout() {
		// Centres tab column plus panel, 94 + 12 + 286 = 392 units, in the virtual screen, never
		// closer than 4 units to the left edge or 8 to the top. The search field spans panelX+140
		// to panelX+252.
		int totalWidth = TAB_WIDTH + PANEL_WIDTH + 12;
		int tabX = Math.max(4, (virtualWidth() - totalWidth) / 2);
		int panelY = Math.max(8, (virtualHeight() - PANEL_HEIGHT) / 2);
		int tabY = panelY + 10;
		int panelX = tabX + TAB_WIDTH + 12;
		int searchX = panelX + PANEL_WIDTH - 146;
		int searchY = panelY + 14;
		int searchWidth = 112;
		int previousPageX = panelX + 24;
		int pageNavY = panelY + 38;
		return new Layout(panelX, panelY, tabX, tabY, previousPageX, previousPageX + 74, previousPageX + 46, pageNavY, searchX, searchY, searchWidth);
	}

	private float uiScale() {
		// Never enlarges. For a 300 by 250 window, (300 − 12)/392 ≈ 0.735 and (250 − 12)/292 ≈
		// 0.815, so the scale is 0.735 and the tighter side keeps about 6 pixels of margin.
		return Math.min(1.0f, Math.min((width - 12f) / (TAB_WIDTH + PANEL_WIDTH + 12f), (height - 12f) / PANEL_HEIGHT));
	}

	private int virtualWidth() {
		// Screen width in virtual units; at scale 0.735 a 300-pixel window is 408 units wide.
		return Math.round(width / uiScale());
	}

	private int virtualHeight() {
		return Math.round(height / uiScale());
	}

	private void scrollPage(List<Entry> entries, int amount) {
		int before = scrollOffset;
		scroll(entries, amount);
		if (scrollOffset != before) {
			previousScrollOffset = before;
			pageAnimationDirection = amount > 0 ? 1 : -1;
			pageAnimationStartMillis = System.currentTimeMillis();
		}
	}

	private static void scroll(List<Entry> entries, int amount) {
		int maxCardStart = Math.max(0, (totalCards(entries) - 1) / VISIBLE_CARDS * VISIBLE_CARDS);
		int cardIndex = cardIndexForOffset(entries, scrollOffset);
		int nextCard = Math.max(0, Math.min(maxCardStart, cardIndex + amount));
		scrollOffset = offsetForCardIndex(entries, nextCard);
	}

	private static int clampedOffset(List<Entry> entries) {
		return Math.max(0, Math.min(maxOffset(entries), scrollOffset));
	}

	private static int maxOffset(List<Entry> entries) {
		int totalCards = totalCards(entries);
		if (totalCards <= VISIBLE_CARDS) {
			return 0;
		}
		int maxCardStart = ((totalCards - 1) / VISIBLE_CARDS) * VISIBLE_CARDS;
		return offsetForCardIndex(entries, maxCardStart);
	}

	private static int totalCards(List<Entry> entries) {
		int cards = 0;
		for (Entry entry : entries) {
			if (!entry.section()) {
				cards++;
			}
		}
		return cards;
	}

	private static int cardIndexForOffset(List<Entry> entries, int offset) {
		int cards = 0;
		for (int i = 0; i < Math.min(offset, entries.size()); i++) {
			if (!entries.get(i).section()) {
				cards++;
			}
		}
		return cards;
	}

	private static int offsetForCardIndex(List<Entry> entries, int cardIndex) {
		int cards = 0;
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).section()) {
				continue;
			}
			if (cards == cardIndex) {
				return i > 0 && entries.get(i - 1).section() ? i - 1 : i;
			}
			cards++;
		}
		return 0;
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Half-open box: the left and top edges count as inside, the right and bottom edges do
		// not.
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	private List<Entry> entries() {
		// Builds the list for the current tab and search, or returns the cached one when the key
		// is unchanged. The key joins category, normalized search text and entriesSignature, so
		// anything that changes the list has to show up in one of them.
		String needle = searchable(search);
		String cacheKey = category + "|" + needle + "|" + entriesSignature();
		if (cacheKey.equals(cachedEntriesKey)) {
			return cachedEntries;
		}
		if (category == Category.FRIENDS) {
			Set<String> names = new LinkedHashSet<>();
			if (addingFriend) {
				// Adding mode lists online players other than the local one who are not already
				// friends.
				names.addAll(onlinePlayers().stream().filter(name -> !isLocalPlayer(name)).filter(name -> !EmoteSelectPreferences.isFriend(name)).toList());
			} else {
				names.addAll(EmoteSelectPreferences.friends());
			}
			List<Entry> result = new ArrayList<>();
			// Friend requests come first, then location requests, both filtered by the search text
			// and kept in their source order.
			for (String request : EmoteSelectClient.incomingFriendRequests()) {
				if (!needle.isEmpty() && !searchable(request).contains(needle)) {
					continue;
				}
				result.add(new Entry(null, request, true, false, false));
			}
			for (String request : EmoteSelectClient.incomingLocationRequests()) {
				if (!needle.isEmpty() && !searchable(request).contains(needle)) {
					continue;
				}
				result.add(new Entry(null, request, false, true, false));
			}
			// Names with a pending friend request are skipped so they appear only as request
			// cards; the rest are sorted by their normalized form, so umlaut spellings sort like
			// their ae/oe/ue forms.
			result.addAll(names.stream()
				.filter(name -> !EmoteSelectClient.incomingFriendRequests().contains(name))
				.filter(name -> needle.isEmpty() || searchable(name).contains(needle))
				.sorted(Comparator.comparing(this::searchable))
				.map(name -> new Entry(null, name, false, false, false))
				.toList());
			return cacheEntries(cacheKey, result);
		}
		if (category == Category.CHAT) {
			return cacheEntries(cacheKey, List.of());
		}
		if (category == Category.GAMES) {
			return cacheEntries(cacheKey, List.of());
		}
		if (category == Category.PETS) {
			// Pets in declaration order, matched on label or id.
			return cacheEntries(cacheKey, Arrays.stream(TreePetDefinition.values())
				.filter(pet -> needle.isEmpty() || searchable(pet.label()).contains(needle) || searchable(pet.id()).contains(needle))
				.map(Entry::new)
				.toList());
		}
		List<Entry> result = Arrays.stream(EmoteType.values())
			.filter(emote -> switch (category) {
				case EMOTES -> !ClientEmoteState.isCosmetic(emote);
				case COSMETICS -> ClientEmoteState.isCosmetic(emote)
					&& emote != EmoteType.DUCK_PET_YELLOW
					&& !isLegacyPet(emote)
					&& !ClientEmoteState.isParticleCosmetic(emote)
					&& !ClientEmoteState.isAuraCosmetic(emote)
					&& !ClientEmoteState.isNametagCosmetic(emote);
				case PARTICLES -> ClientEmoteState.isParticleCosmetic(emote);
				case NAMETAG -> ClientEmoteState.isNametagCosmetic(emote);
				case AFK -> emote.infinite() && !ClientEmoteState.isCosmetic(emote);
				case AURA -> ClientEmoteState.isAuraCosmetic(emote);
				case ARROWTRAIL -> ClientEmoteState.isParticleCosmetic(emote);
				default -> !ClientEmoteState.isCosmetic(emote);
			})
			.filter(emote -> needle.isEmpty() || searchable(emoteLabel(emote)).contains(needle) || searchable(emote.id()).contains(needle))
			.sorted(category == Category.NAMETAG
				? Comparator.<EmoteType>comparingInt(this::nametagSectionOrder).thenComparing(emote -> !EmoteSelectPreferences.isFavorite(emote)).thenComparing(EmoteSelectScreen::emoteLabel)
				: Comparator.<EmoteType, Boolean>comparing(emote -> !EmoteSelectPreferences.isFavorite(emote)).thenComparing(EmoteSelectScreen::emoteLabel))
			.map(emote -> new Entry(emote, emoteLabel(emote), false, false, false))
			.toList();
		if (category == Category.COSMETICS) {
			// Cosmetics are regrouped in a fixed group order: body, pets, wings, headwear, jacket.
			// Within each group the favorite-then-label order from above is kept, because
			// addCosmeticEntries walks the sorted source. A cosmetic that passes the filter but
			// belongs to none of these groups does not appear.
			List<Entry> sortedCosmetics = new ArrayList<>();
			addCosmeticEntries(sortedCosmetics, result,
				EmoteType.HUHN_COSMETIC,
				EmoteType.TWO_D
			);
			addCosmeticEntries(sortedCosmetics, result,
				EmoteType.BEE_PET,
				EmoteType.SCHILDKROETEN_PET,
				EmoteType.SLIME_PET,
				EmoteType.KANINCHEN_PET,
				EmoteType.DUCK_PET
			);
			addCosmeticEntries(sortedCosmetics, result,
				EmoteType.LAVA_WINGS,
				EmoteType.ENGEL_FLUEGEL,
				EmoteType.VOID_WING
			);
			addCosmeticEntries(sortedCosmetics, result,
				EmoteType.STROHHUT,
				EmoteType.ASTRONAUTEN_HUT,
				EmoteType.ENGELS_RING,
				EmoteType.VOID_HALO
			);
			addCosmeticEntries(sortedCosmetics, result, EmoteType.ROTE_JACKE);
			// The bundles follow the single cosmetics, found by name or id like them.
			cosmeticBundles().stream()
				.filter(bundle -> needle.isEmpty() || searchable(bundle.name()).contains(needle) || searchable(bundle.id()).contains(needle))
				.map(Entry::new)
				.forEach(sortedCosmetics::add);
			return cacheEntries(cacheKey, sortedCosmetics);
		}
		// Nametag styles are split under two headers, colours first and animations second.
		if (category == Category.NAMETAG && !result.isEmpty()) {
			List<Entry> grouped = new ArrayList<>();
			if (category == Category.NAMETAG) {
				addNametagSection(grouped, result, false, ClientTranslations.get("emote.section.color"));
				addNametagSection(grouped, result, true, ClientTranslations.get("emote.section.animation"));
			}
			return cacheEntries(cacheKey, grouped);
		}
		return cacheEntries(cacheKey, result);
	}

	/**
	 * Stores an unmodifiable copy under the key and returns it; later calls with the same key get
	 * this same list.
	 */
	private List<Entry> cacheEntries(String key, List<Entry> entries) {
		cachedEntriesKey = key;
		cachedEntries = List.copyOf(entries);
		return cachedEntries;
	}

	/**
	 * Captures the inputs besides category and search that change the list: friend and request
	 * counts, adding mode, online names, and each emote's id, label and favorite state. Friend and
	 * request lists enter by their sizes only.
	 */
	private String entriesSignature() {
		StringBuilder builder = new StringBuilder();
		builder.append(EmoteSelectPreferences.friends().size()).append('|')
			.append(addingFriend).append('|')
			.append(String.join(",", onlinePlayers())).append('|')
			.append(EmoteSelectClient.incomingFriendRequests().size()).append('|')
			.append(EmoteSelectClient.incomingLocationRequests().size()).append('|');
		for (EmoteType emote : EmoteType.values()) {
			builder.append(emote.id()).append(':').append(emoteLabel(emote)).append(':').append(EmoteSelectPreferences.isFavorite(emote)).append(';');
		}
		return builder.toString();
	}

	/**
	 * Adds a header followed by the entries whose modifier flag matches, keeping source order; an
	 * empty group adds nothing, not even the header.
	 */
	private void addNametagSection(List<Entry> target, List<Entry> source, boolean modifier, String title) {
		List<Entry> section = source.stream()
			.filter(entry -> entry.emote() != null && ClientEmoteState.isNametagModifierCosmetic(entry.emote()) == modifier)
			.toList();
		if (!section.isEmpty()) {
			target.add(new Entry(null, title, false, false, true));
			target.addAll(section);
		}
	}

	private static void addCosmeticSection(List<Entry> target, List<Entry> source, String title, EmoteType... cosmetics) {
		Set<EmoteType> allowed = Set.of(cosmetics);
		List<Entry> section = source.stream()
			.filter(entry -> entry.emote() != null && allowed.contains(entry.emote()))
			.toList();
		if (!section.isEmpty()) {
			target.add(new Entry(null, title, false, false, true));
			target.addAll(section);
		}
	}

	private static void addCosmeticEntries(List<Entry> target, List<Entry> source, EmoteType... cosmetics) {
		// Copies matching entries in source order; the order of the varargs has no effect.
		Set<EmoteType> allowed = Set.of(cosmetics);
		source.stream()
			.filter(entry -> entry.emote() != null && allowed.contains(entry.emote()))
			.forEach(target::add);
	}

	private static String cosmeticGroupLabel(EmoteType emote) {
		return switch (emote) {
			case HUHN_COSMETIC, TWO_D -> ClientTranslations.get("emote.group.body");
			case BEE_PET, SCHILDKROETEN_PET, SLIME_PET, KANINCHEN_PET, DUCK_PET, DUCK_PET_YELLOW -> ClientTranslations.get("emote.group.pets");
			case LAVA_WINGS, ENGEL_FLUEGEL, VOID_WING -> ClientTranslations.get("emote.group.wings");
			case AURA_CHARGED_CREEPER, AURA_WITHER, AURA_BLAZE, AURA_RAINBOW, AURA_ENCHANTMENT_GLINT -> ClientTranslations.get("emote.group.aura");
			case STROHHUT, ASTRONAUTEN_HUT, ENGELS_RING, VOID_HALO -> ClientTranslations.get("emote.group.hat");
			case ROTE_JACKE -> ClientTranslations.get("emote.group.tshirts");
			default -> ClientTranslations.get("emote.group.toggle");
		};
	}

	private static boolean isLegacyPet(EmoteType emote) {
		return ClientEmoteState.isLegacyPetCosmetic(emote);
	}

	private List<CosmeticBundle> cosmeticBundles() {
		// Three fixed bundles, rebuilt on every call. angel and farmer also set an arrow trail;
		// animal sets none, so it counts as active only while no arrow trail is chosen.
		return List.of(
			new CosmeticBundle("angel", List.of(
				EmoteType.ENGEL_FLUEGEL,
				EmoteType.ENGELS_RING,
				EmoteType.PARTICLE_CLOUD,
				EmoteType.PARTICLE_GLOW
			), EmoteType.PARTICLE_GLOW),
			new CosmeticBundle("farmer", List.of(
				EmoteType.STROHHUT,
				EmoteType.DUCK_PET,
				EmoteType.BEE_PET,
				EmoteType.PARTICLE_LEAVES
			), EmoteType.PARTICLE_LEAVES),
			new CosmeticBundle("animal", List.of(
				EmoteType.DUCK_PET,
				EmoteType.SCHILDKROETEN_PET,
				EmoteType.BEE_PET,
				EmoteType.KANINCHEN_PET
			), null)
		);
	}

	private static String emoteLabel(EmoteType emote) {
		// Translation under emote.<id>, falling back to the type's own label.
		return ClientTranslations.getOrDefault("emote." + emote.id(), emote.label());
	}

	/**
	 * A bundle is on only when the arrow-trail choice matches exactly, its trail or none, and
	 * every cosmetic in it is active. So angel shows as off once its glow trail is changed, even
	 * with all four cosmetics still worn.
	 */
	private boolean isActiveBundle(CosmeticBundle bundle) {
		if (bundle.arrowTrail() != null && !EmoteSelectPreferences.isArrowTrailParticle(bundle.arrowTrail())) {
			return false;
		}
		if (bundle.arrowTrail() == null && EmoteSelectPreferences.arrowTrailParticle() != null) {
			return false;
		}
		for (EmoteType cosmetic : bundle.cosmetics()) {
			if (!isLocalCosmeticActive(cosmetic)) {
				return false;
			}
		}
		return true;
	}

	private int nametagSectionOrder(EmoteType emote) {
		// Sort key that puts colour styles (0) before modifiers (1).
		return ClientEmoteState.isNametagModifierCosmetic(emote) ? 1 : 0;
	}

	private static boolean isAllowedInput(CharacterEvent event) {
		// Besides ordinary chat characters, the German umlauts and ß are accepted.
		if (event.isAllowedChatCharacter()) {
			return true;
		}
		return "äöüÄÖÜß".contains(event.codepointAsString());
	}

	private String searchable(String text) {
		// Normalizes for matching: trimmed, lower-cased with the root locale, then ä, ö, ü and ß
		// spelled out. Schildkröte and SCHILDKROETE both become schildkroete.
		return text.trim().toLowerCase(Locale.ROOT)
			.replace("ä", "ae")
			.replace("ö", "oe")
			.replace("ü", "ue")
			.replace("ß", "ss");
	}

	private List<String> onlinePlayers() {
		// Names of players in the current level with duplicates removed, in first-seen order;
		// empty without a level.
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) {
			return List.of();
		}
		return client.level.players().stream()
			.map(player -> player.getName().getString())
			.distinct()
			.toList();
	}

	private boolean isLocalPlayer(String name) {
		Minecraft client = Minecraft.getInstance();
		// Case-insensitive comparison with the local player's name; false when there is no player.
		return client.player != null && client.player.getName().getString().equalsIgnoreCase(name);
	}

	private boolean isLocalCosmeticActive(EmoteType emote) {
		// The duck counts as active when either variant is; other cosmetics are asked of
		// ClientEmoteState for the local player at the current game time, and count as off without
		// a player or level.
		if (emote == EmoteType.DUCK_PET) {
			return activeDuckPetVariant() != null;
		}
		Minecraft client = Minecraft.getInstance();
		return client.level != null && client.player != null && ClientEmoteState.isRealCosmeticActive(client.player.getId(), emote, client.level.getGameTime());
	}

	private EmoteType activeDuckPetVariant() {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) {
			return null;
		}
		long gameTime = client.level.getGameTime();
		// The plain duck is tested before the yellow one, so when both report active the plain
		// duck is returned.
		if (ClientEmoteState.isRealCosmeticActive(client.player.getId(), EmoteType.DUCK_PET, gameTime)) {
			return EmoteType.DUCK_PET;
		}
		if (ClientEmoteState.isRealCosmeticActive(client.player.getId(), EmoteType.DUCK_PET_YELLOW, gameTime)) {
			return EmoteType.DUCK_PET_YELLOW;
		}
		return null;
	}

	private boolean isActiveEntry(EmoteType emote) {
		// AFK and arrow-trail cards show the stored choice; every other tab shows whether the
		// cosmetic is worn.
		return switch (category) {
			case AFK -> EmoteSelectPreferences.isAfkEmote(emote);
			case ARROWTRAIL -> EmoteSelectPreferences.isArrowTrailParticle(emote);
			default -> isLocalCosmeticActive(emote);
		};
	}

	private String lastSeenText(String name) {
		// Shows the coarsest whole unit since the stored last-seen time, rounded down; 0 or less
		// means never online. Example: 5,400 s is 90 min, shown as 1h.
		long lastSeen = EmoteSelectPreferences.lastSeen(name);
		if (lastSeen <= 0) {
			return "nie online";
		}
		// Clamped so a last-seen time in the future reads as just now.
		long elapsedSeconds = Math.max(0, (System.currentTimeMillis() - lastSeen) / 1000);
		if (elapsedSeconds < 60) {
			return "zuletzt jetzt";
		}
		long minutes = elapsedSeconds / 60;
		if (minutes < 60) {
			return "zuletzt " + minutes + "m";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return "zuletzt " + hours + "h";
		}
		return "zuletzt " + (hours / 24) + "d";
	}

	private String footer() {
		// The switch names every Category and has no default, so a new constant does not compile
		// until it gets a footer here.
		return switch (category) {
			case EMOTES -> "Stern = Favorit";
			case COSMETICS -> ClientTranslations.get("footer.cosmetics");
			case PETS -> ClientTranslations.get("footer.pets");
			case PARTICLES -> ClientTranslations.get("footer.particles");
			case NAMETAG -> ClientTranslations.get("footer.nametag");
			case AFK -> "HOLD Emote nach 2 min";
			case AURA -> ClientTranslations.get("footer.aura");
			case ARROWTRAIL -> "ein Trail gleichzeitig";
			case FRIENDS -> addingFriend ? "Enter sendet Anfrage" : "+ = Freund";
			case CHAT -> "Freund wählen und schreiben";
			case GAMES -> "Spiel wählen";
		};
	}

	private List<Category> tabs() {
		// Friends and chat form their own tab set, also used while Games is the category; all
		// other categories share the eight-tab list, in display order.
		if (category == Category.FRIENDS || category == Category.CHAT || category == Category.GAMES) {
			return List.of(Category.FRIENDS, Category.CHAT);
		}
		return List.of(Category.COSMETICS, Category.PETS, Category.AURA, Category.NAMETAG, Category.EMOTES, Category.AFK, Category.PARTICLES, Category.ARROWTRAIL);
	}

	/**
	 * A named set of cosmetics plus an optional arrow trail, null for none; the displayed name is
	 * looked up through the id.
	 */
	private record CosmeticBundle(String id, List<EmoteType> cosmetics, EmoteType arrowTrail) {
		private String name() {
			return ClientTranslations.get("bundle." + id + ".name");
		}

		private String contentLabel() {
			return String.join(" ", contentLines());
		}

		/**
		 * One line per cosmetic label, plus a translated line naming the arrow trail when one is
		 * set.
		 */
		private List<String> contentLines() {
			List<String> lines = new ArrayList<>();
			cosmetics.stream().map(EmoteSelectScreen::emoteLabel).forEach(lines::add);
			if (arrowTrail != null) {
				lines.add(ClientTranslations.get("bundle.arrowtrail", emoteLabel(arrowTrail)));
			}
			return lines;
		}
	}

	/**
	 * A plain texture path or a %d pattern, with its frame count and ticks per frame.
	 */
	private record ParticlePreview(String texturePattern, int frames, int ticksPerFrame) {
		private Identifier texture() {
			// Single-frame previews use the pattern as a plain path.
			if (frames <= 1) {
				return Identifier.withDefaultNamespace(texturePattern);
			}
			// Picks the frame from wall-clock time: one frame per ticksPerFrame·50 ms, wrapping at
			// frames. For spark, 8 frames of 4 ticks, a frame lasts 200 ms and a cycle 1,600 ms;
			// 1,000 ms into a cycle selects frame 5, textures/particle/spark_5.png.
			long tick = System.currentTimeMillis() / Math.max(1, ticksPerFrame * 50L);
			int frame = (int) (tick % frames);
			return Identifier.withDefaultNamespace(String.format(Locale.ROOT, texturePattern, frame));
		}
	}

	/**
	 * One row of the card list, whose kind follows from which fields are set: an emote card, a
	 * bundle, a pet, a friend or location request, a section header with its title in label, or
	 * otherwise a plain name card. The short constructors fill the unused references with null.
	 */
	private record Entry(EmoteType emote, CosmeticBundle bundle, TreePetDefinition pet, String label, boolean request, boolean locationRequest, boolean section) {
		private Entry(EmoteType emote, String label, boolean request, boolean locationRequest, boolean section) {
			this(emote, null, null, label, request, locationRequest, section);
		}

		private Entry(CosmeticBundle bundle) {
			// Bundle entries take their label from the translated bundle name when the list is
			// built.
			this(null, bundle, null, bundle.name(), false, false, false);
		}

		private Entry(TreePetDefinition pet) {
			this(null, null, pet, pet.label(), false, false, false);
		}
	}

	/**
	 * Tabs of the hub; each key selects the translations of its title and subtitle.
	 */
	public enum Category {
		EMOTES("emotes"),
		COSMETICS("cosmetics"),
		PETS("pets"),
		PARTICLES("particles"),
		NAMETAG("nametag"),
		AFK("afk"),
		AURA("aura"),
		ARROWTRAIL("arrowtrail"),
		FRIENDS("friends"),
		CHAT("chat"),
		GAMES("games");

		private final String key;

		Category(String key) {
			this.key = key;
		}

		private String title() {
			return ClientTranslations.get("category." + key + ".title");
		}

		private String subtitle() {
			return ClientTranslations.get("category." + key + ".subtitle");
		}
	}

	private record Layout(int panelX, int panelY, int tabX, int tabY, int previousPageX, int nextPageX, int pageLabelX, int pageNavY, int searchX, int searchY, int searchWidth) {
		private int addFriendX() {
			// Places the 18-unit add-friend button 22 units left of the search field, 94/5 = 18 in
			// integer division plus 4, leaving a 4-unit gap.
			return searchX - TAB_WIDTH / 5 - 4;
		}
	}

	/**
	 * Top-left corner of an entry in virtual units, after scrolling.
	 */
	private record Card(int x, int y) {
	}

	/**
	 * Pairs an entry with its positioned corner, so drawing and click handling share one layout
	 * pass.
	 */
	private record VisibleEntry(Entry entry, Card card) {
	}
}
