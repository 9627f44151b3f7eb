/*
 * Draws a centred panel listing saved tree profiles three cards at a time, with a search box,
 * scroll arrows and per-card buttons, and forwards clicks on them to TreeProfileManager. Each
 * frame extractRenderState recomputes the panel origin, filters profiles by name, clamps the
 * scroll offset and draws the visible cards. mouseClicked recomputes the same origin and offsets
 * to hit-test a click. The search text, its focus flag and the scroll offset are the only state
 * kept here, and rendering, clicks and key input all share them; typing or deleting resets scroll
 * to the first match. Drawing and hit-test coordinates are written in two places, so moving a
 * control means changing both.
 */
package com.example.emoteselect.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TreeProfilesScreen extends Screen {
    /**
     * Panel size in GUI pixels; the 292-wide cards and the centre at x+170 are laid out against
     * the 340 width.
     */
    private static final int WIDTH = 340;
    private static final int HEIGHT = 244;
    /**
     * Height of one profile card; cards are stacked 48 apart, which leaves a 6-pixel gap between
     * them.
     */
    private static final int CARD_HEIGHT = 42;

    /**
     * Current filter text, capped at 24 characters by charTyped.
     */
    private String search = "";
    private boolean searchFocused;
    /**
     * Index of the first visible filtered profile; it is clamped to 0..size-3 on each render.
     */
    private int scroll;

    public TreeProfilesScreen() {
        super(Component.literal(ClientTranslations.get("profiles.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractTransparentBackground(graphics);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        // The panel is centred horizontally and vertically, but its top is never above 8; for
        // example, a 400x200 screen gives x=30 and y=max(8,-22)=8.
        int x = (this.width - WIDTH) / 2;
        int y = Math.max(8, (this.height - HEIGHT) / 2);
        // The drop shadow is offset 5 right and 6 down and drawn before the panel so that the
        // panel covers most of it.
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
        graphics.fill(x, y, x + WIDTH, y + 48, theme.header());
        graphics.fill(x, y + 46, x + WIDTH, y + 48, theme.accent());
        graphics.text(this.font, ClientTranslations.get("profiles.title"), x + 18, y + 11, theme.text());
        this.button(graphics, x + WIDTH - 104, y + 11, 86, ClientTranslations.get("profiles.new"), mouseX, mouseY, theme.warmAccent());
        graphics.text(this.font,
            ClientTranslations.get("profiles.current", TreeProfileManager.currentProfileName()),
                x + 18, y + 31, 0xFF9AA8C7);

        this.drawSearch(graphics, x + 18, y + 58, mouseX, mouseY);
        List<TreeProfileManager.TreeProfile> profiles = this.filtered();
        // Last valid first index: with 5 matches max is 2, so scroll is clamped to 0..2 and the
        // loop draws indices 2, 3 and 4; with 3 or fewer matches max is 0.
        int max = Math.max(0, profiles.size() - 3);
        this.scroll = Math.max(0, Math.min(this.scroll, max));
        // Shows up to three cards, fewer near the end of the list; cards start at y+84 and step
        // down by 48.
        for (int i = 0; i < Math.min(3, profiles.size() - this.scroll); i++) {
            this.drawProfile(graphics, profiles.get(this.scroll + i), x + 18, y + 84 + i * 48, mouseX, mouseY);
        }
        if (profiles.isEmpty()) {
            // x+170 is the panel's horizontal centre.
            graphics.centeredText(this.font, ClientTranslations.get("profiles.empty"), x + 170, y + 132, 0xFF96A5C2);
        }
        // Scroll arrows; their rectangles must stay in step with the arrow checks in mouseClicked.
        this.button(graphics, x + WIDTH - 42, y + 80, 24, "^", mouseX, mouseY, theme.accent());
        this.button(graphics, x + WIDTH - 42, y + 188, 24, "v", mouseX, mouseY, theme.accent());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // Only events whose button value is 1 are handled here; any other button goes straight to
        // the default screen handling.
        if (event.button() != 1) {
            return super.mouseClicked(event, repeated);
        }
        // Same origin formula as rendering, so the hit boxes line up with what was drawn.
        int x = (this.width - WIDTH) / 2;
        int y = Math.max(8, (this.height - HEIGHT) / 2);
        if (inside(event.x(), event.y(), x + WIDTH - 104, y + 11, 86, 18)) {
            // The default name is given the profile count plus one; with 2 profiles the argument
            // is 3.
            TreeProfileManager.createFromCurrent(ClientTranslations.get("profiles.default_name", TreeProfileManager.profiles().size() + 1));
            return true;
        }
        if (inside(event.x(), event.y(), x + 18, y + 58, 216, 18)) {
            this.searchFocused = true;
            return true;
        }
        // Any click outside the search box drops its focus, including one that then lands on an
        // arrow or a card.
        this.searchFocused = false;
        List<TreeProfileManager.TreeProfile> profiles = this.filtered();
        if (inside(event.x(), event.y(), x + WIDTH - 42, y + 80, 24, 18)) {
            this.scroll = Math.max(0, this.scroll - 1);
            return true;
        }
        if (inside(event.x(), event.y(), x + WIDTH - 42, y + 188, 24, 18)) {
            // The down arrow stops at size-3, so the last page still shows three cards; the list
            // is filtered again here because the search may have changed since the last frame.
            this.scroll = Math.min(Math.max(0, profiles.size() - 3), this.scroll + 1);
            return true;
        }
        // scroll is not re-clamped before this loop; if the filtered list shrank, the bound can be
        // zero or negative and no card is tested.
        for (int i = 0; i < Math.min(3, profiles.size() - this.scroll); i++) {
            TreeProfileManager.TreeProfile profile = profiles.get(this.scroll + i);
            int cardX = x + 18;
            int cardY = y + 84 + i * 48;
            // Buttons are tested first; they start at card x+212, outside the 204-wide colour area
            // tested last.
            if (inside(event.x(), event.y(), cardX + 212, cardY + 6, 46, 14)) {
                TreeProfileManager.apply(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 262, cardY + 6, 28, 14)) {
                TreeProfileManager.toggleFavorite(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 212, cardY + 23, 46, 14)) {
                TreeProfileManager.duplicate(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 262, cardY + 23, 28, 14)) {
                TreeProfileManager.delete(profile.id());
                return true;
            }
            // The icon square and the name strip lie inside the 204-wide card area, so they must
            // be tested before the catch-all colour cycle.
            if (inside(event.x(), event.y(), cardX + 8, cardY + 8, 26, 26)) {
                TreeProfileManager.cycleIcon(profile.id());
                return true;
            }
            if (inside(event.x(), event.y(), cardX + 38, cardY + 4, 152, 16)) {
                // Renaming toggles a trailing asterisk on the name; see nextName.
                TreeProfileManager.rename(profile.id(), nextName(profile.name()));
                return true;
            }
            if (inside(event.x(), event.y(), cardX, cardY, 204, CARD_HEIGHT)) {
                TreeProfileManager.cycleColor(profile.id());
                return true;
            }
        }
        return super.mouseClicked(event, repeated);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.searchFocused) {
            // Key 42 deletes the last character and returns to the top of the results; with an
            // empty search it falls through to the default handling.
            if (event.key() == 42 && !this.search.isEmpty()) {
                this.search = this.search.substring(0, this.search.length() - 1);
                this.scroll = 0;
                return true;
            }
            // Keys 41 and 40 only unfocus the search box and keep its text.
            if (event.key() == 41 || event.key() == 40) {
                this.searchFocused = false;
                return true;
            }
        }
        // When the box is unfocused, or for any other key, the default screen handling applies.
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.searchFocused && event.isAllowedChatCharacter()) {
            // While the box is focused, allowed characters are consumed even when the 24-character
            // cap rejects them, so they never reach the default handler.
            if (this.search.length() < 24) {
                this.search += event.codepointAsString();
                this.scroll = 0;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Closing returns to the UI settings screen instead of leaving the menus.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }

    /**
     * Draws one 292x42 card at (x,y) with an accent stripe, icon box, name with favourite prefix,
     * summary, creation text and four buttons; mouseClicked repeats the button offsets.
     */
    private void drawProfile(GuiGraphicsExtractor graphics, TreeProfileManager.TreeProfile profile, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 292, CARD_HEIGHT);
        graphics.fill(x + 3, y + 4, x + 295, y + CARD_HEIGHT + 4, 0x66000000);
        graphics.fill(x, y, x + 292, y + CARD_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, 292, CARD_HEIGHT, hovered ? 0xFFFFFFFF : 0x884B5875);
        graphics.fill(x, y, x + 5, y + CARD_HEIGHT, profile.accent());
        graphics.fill(x + 8, y + 8, x + 34, y + 34, 0xAA0A0D14);
        graphics.outline(x + 8, y + 8, 26, 26, profile.accent());
        graphics.centeredText(this.font, profile.icon(), x + 21, y + 17, 0xFFFFFFFF);
        // The star prefix counts toward the 146-pixel name width before trimming.
        graphics.text(this.font, trim((profile.favorite() ? "\u2605 " : "") + profile.name(), 146), x + 42, y + 6, 0xFFFFFFFF);
        graphics.text(this.font, trim(profile.summary(), 158), x + 42, y + 20, 0xFF9AA8C7);
        graphics.text(this.font, trim(profile.created(), 86), x + 112, y + 32, 0xFF6F7B93);
        this.button(graphics, x + 212, y + 6, 46, ClientTranslations.get("profiles.apply"), mouseX, mouseY, 0xFF75F0A6);
        this.button(graphics, x + 262, y + 6, 28, profile.favorite() ? "\u2605" : "\u2606", mouseX, mouseY, 0xFFFFD166);
        this.button(graphics, x + 212, y + 23, 46, ClientTranslations.get("profiles.copy"), mouseX, mouseY, 0xFF65C7FF);
        this.button(graphics, x + 262, y + 23, 28, ClientTranslations.get("profiles.delete_short"), mouseX, mouseY, 0xFFFF6868);
    }

    private void drawSearch(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 216, 18);
        graphics.fill(x, y, x + 216, y + 18, 0xAA0A0D14);
        // Outline priority is focus first, then hover, then the idle colour.
        graphics.outline(x, y, 216, 18, this.searchFocused ? 0xFFFFFFFF : hovered ? 0xFF65C7FF : 0x774B5875);
        // When the search is empty, a translated placeholder is shown in the dim colour instead.
        String text = this.search.isEmpty() ? ClientTranslations.get("common.search") : this.search;
        graphics.text(this.font, trim(text, 204), x + 6, y + 5, this.search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
    }

    /**
     * Buttons are always 18 high; the label is trimmed to width-6 for a small margin and then
     * centred.
     */
    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, hovered ? 0xFFFFFFFF : accent);
        graphics.centeredText(this.font, trim(text, width - 6), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private List<TreeProfileManager.TreeProfile> filtered() {
        // Case-insensitive substring match on the trimmed search; Locale.ROOT keeps lowercasing
        // independent of the user's locale, and an empty or all-space search keeps every profile
        // in manager order.
        String needle = this.search.trim().toLowerCase(Locale.ROOT);
        return TreeProfileManager.profiles().stream()
                .filter(profile -> needle.isEmpty() || profile.name().toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }

    /**
     * Toggles one trailing asterisk: Main becomes Main*, and Main* becomes Main; a null or blank
     * name is replaced by the default name with number 1.
     */
    private String nextName(String name) {
        if (name == null || name.isBlank()) {
            return ClientTranslations.get("profiles.default_name", 1);
        }
        return name.endsWith("*") ? name.substring(0, name.length() - 1) : name + "*";
    }

    /**
     * Text that fits maxWidth is returned unchanged. Otherwise it is cut to maxWidth minus the
     * width of "..." and the ellipsis is appended. Null counts as empty, and negative room is
     * clamped to 0.
     */
    private String trim(String text, int maxWidth) {
        String safe = text == null ? "" : text;
        if (this.font.width(safe) <= maxWidth) {
            return safe;
        }
        return this.font.plainSubstrByWidth(safe, Math.max(0, maxWidth - this.font.width("..."))) + "...";
    }

    /**
     * Half-open rectangle test: the left and top edges count but the right and bottom edges do
     * not, so boxes that touch never both match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
