/*
 * Edits one advanced chat tab in place: its name, its colour, whether all or any rules must match,
 * and a list of filter rules, of which one is shown at a time. Two text boxes hold the name and
 * the selected rule's value. syncInputs copies them back into the tab before anything that
 * switches rules, leaves the screen or lets the boxes be rebuilt. Clicks are hit-tested against
 * the same rectangles the render pass draws. Each path back to the parent screen syncs and saves
 * the tab through AdvancedChatManager first.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class AdvancedChatEditorScreen extends Screen {
    private static final int WIDTH = 360;
    private static final int HEIGHT = 238;
    private final Screen parent;
    private final AdvancedChatTab tab;
    private EditBox nameInput;
    private EditBox filterInput;
    /**
     * Index into tab.rules of the rule shown in the filter box. rule() clamps it into range before
     * each use, so a stale value after a removal cannot index past the end.
     */
    private int selectedRule;

    public AdvancedChatEditorScreen(Screen parent, AdvancedChatTab tab) {
        super(Component.literal(ClientTranslations.get("advanced_chats.edit")));
        this.parent = parent;
        this.tab = tab;
        // Guarantees at least one rule, so rule() always has something to return. The remove
        // button keeps this true by refusing to delete the last rule.
        if (tab.rules.isEmpty()) tab.rules.add(new AdvancedChatRule());
    }

    @Override
    protected void init() {
        // When the screen is shown again after the colour picker, init rebuilds both boxes from
        // the tab's fields. For that reason, typed text is synced into the tab before the picker
        // opens.
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        this.nameInput = new EditBox(this.font, x + 18, y + 58, 150, 18, Component.literal(ClientTranslations.get("advanced_chats.name")));
        this.nameInput.setMaxLength(32);
        this.nameInput.setValue(this.tab.name);
        this.addRenderableWidget(this.nameInput);
        this.filterInput = new EditBox(this.font, x + 18, y + 120, 186, 18, Component.literal(ClientTranslations.get("advanced_chats.filter_value")));
        this.filterInput.setMaxLength(80);
        // Rule values may be null; those show as an empty box.
        this.filterInput.setValue(this.rule().value == null ? "" : this.rule().value);
        this.addRenderableWidget(this.filterInput);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        this.extractTransparentBackground(g);
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        g.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        g.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        g.outline(x, y, WIDTH, HEIGHT, theme.accent());
        g.fill(x, y, x + WIDTH, y + 44, 0xEE1A2438);
        g.fill(x, y + 42, x + WIDTH, y + 44, theme.accent());
        g.text(this.font, ClientTranslations.get("advanced_chats.edit"), x + 18, y + 12, 0xFFFFFFFF);

        g.text(this.font, ClientTranslations.get("advanced_chats.name"), x + 18, y + 46, 0xFFFFD166);
        g.text(this.font, ClientTranslations.get("advanced_chats.color"), x + 186, y + 46, 0xFFFFD166);
        // Swatch filled with the tab's ARGB colour. The button beside it, at x + 246, is the area
        // mouseClicked opens the picker for.
        g.fill(x + 186, y + 58, x + 186 + 52, y + 76, this.tab.color);
        g.outline(x + 186, y + 58, 52, 18, 0xFFFFFFFF);
        this.button(g, x + 186 + 60, y + 58, 84, ClientTranslations.get("common.color"), mx, my, 0xFF65C7FF);

        g.text(this.font, ClientTranslations.get("advanced_chats.filters"), x + 18, y + 92, 0xFFFFD166);
        this.button(g, x + 186, y + 88, 42, ClientTranslations.get("advanced_chats.add_rule"), mx, my, 0xFF75F0A6);
        this.button(g, x + 234, y + 88, 42, ClientTranslations.get("advanced_chats.remove_rule"), mx, my, 0xFFFF6868);
        this.button(g, x + 282, y + 88, 48, tab.matchAllRules ? ClientTranslations.get("advanced_chats.all_mode") : ClientTranslations.get("advanced_chats.any_mode"), mx, my, 0xFFFFD166);
        this.button(g, x + 210, y + 120, 120, this.rule().type.label(), mx, my, 0xFF65C7FF);
        this.button(g, x + 18, y + 146, 112, ClientTranslations.get("advanced_chats.case_sensitive", this.onOff(this.rule().caseSensitive)), mx, my, 0xFF65C7FF);
        // Passes selectedRule + 1 and the rule count, so the second of three rules passes 2 and 3.
        // This text lies inside the 90x18 area at x + 144 that mouseClicked treats as a next-rule
        // button.
        g.text(this.font, ClientTranslations.get("advanced_chats.rule_index", this.selectedRule + 1, this.tab.rules.size()), x + 144, y + 151, 0xFF9AA8C7);

        this.button(g, x + 18, y + HEIGHT - 28, 86, ClientTranslations.get("common.back"), mx, my, 0xFF65C7FF);
        this.button(g, x + WIDTH - 104, y + HEIGHT - 28, 86, ClientTranslations.get("common.save"), mx, my, 0xFF75F0A6);
        // Widgets are drawn last, on top of the panel.
        super.extractRenderState(g, mx, my, pt);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        // Only events with button index 1 are hit-tested. Other buttons, and clicks that miss
        // every area, fall through to super.mouseClicked, where the text boxes are handled.
        if (e.button() == 1) {
            int x = (this.width - WIDTH) / 2;
            int y = (this.height - HEIGHT) / 2;
            if (inside(e.x(), e.y(), x + 246, y + 58, 84, 18)) {
                this.syncInputs();
                Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, ClientTranslations.get("advanced_chats.color"), tab.color, color -> {
                    tab.color = color;
                    // The picker's callback stores and saves the colour at once, whether or not
                    // this editor is saved later.
                    AdvancedChatManager.saveTab(tab);
                }));
                return true;
            }
            if (inside(e.x(), e.y(), x + 186, y + 88, 42, 18)) {
                // The current filter text must be stored in the current rule before selectedRule
                // moves to the new, empty rule.
                this.syncInputs();
                tab.rules.add(new AdvancedChatRule());
                this.selectedRule = tab.rules.size() - 1;
                this.filterInput.setValue("");
                return true;
            }
            // Requires more than one rule, so the list never empties. The selected rule is dropped
            // without syncing because its text is discarded anyway. The index is then clamped:
            // removing index 2 of three rules leaves two, and 2 is clamped to 1.
            if (inside(e.x(), e.y(), x + 234, y + 88, 42, 18) && tab.rules.size() > 1) {
                tab.rules.remove(this.selectedRule);
                this.selectedRule = Math.max(0, Math.min(this.selectedRule, tab.rules.size() - 1));
                this.filterInput.setValue(this.rule().value == null ? "" : this.rule().value);
                return true;
            }
            if (inside(e.x(), e.y(), x + 282, y + 88, 48, 18)) {
                tab.matchAllRules = !tab.matchAllRules;
                return true;
            }
            if (inside(e.x(), e.y(), x + 210, y + 120, 120, 18)) {
                // Cycles the match type via next(); rule() has already replaced a null type with
                // CONTAINS.
                this.rule().type = this.rule().type.next();
                return true;
            }
            if (inside(e.x(), e.y(), x + 18, y + 146, 112, 18)) {
                this.rule().caseSensitive = !this.rule().caseSensitive;
                return true;
            }
            if (inside(e.x(), e.y(), x + 144, y + 146, 90, 18)) {
                this.syncInputs();
                // Wraps from the last rule to the first: with three rules, index 2 becomes (2 + 1)
                // % 3 = 0.
                this.selectedRule = (this.selectedRule + 1) % tab.rules.size();
                this.filterInput.setValue(this.rule().value == null ? "" : this.rule().value);
                return true;
            }
            // Back does the same as Save below: sync, save, then return to the parent.
            if (inside(e.x(), e.y(), x + 18, y + HEIGHT - 28, 86, 18)) {
                this.syncInputs();
                AdvancedChatManager.saveTab(tab);
                Minecraft.getInstance().gui.setScreen(this.parent);
                return true;
            }
            if (inside(e.x(), e.y(), x + WIDTH - 104, y + HEIGHT - 28, 86, 18)) {
                this.syncInputs();
                AdvancedChatManager.saveTab(tab);
                Minecraft.getInstance().gui.setScreen(this.parent);
                return true;
            }
        }
        return super.mouseClicked(e, repeated);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 41 syncs, saves and leaves, like the Back button.
        if (event.key() == 41) {
            this.syncInputs();
            AdvancedChatManager.saveTab(tab);
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        // Key code 43 cycles rules like the index text, but only when there is another rule to
        // move to.
        if (event.key() == 43 && tab.rules.size() > 1) {
            this.syncInputs();
            this.selectedRule = (this.selectedRule + 1) % tab.rules.size();
            this.filterInput.setValue(this.rule().value == null ? "" : this.rule().value);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the editor is open.
        return false;
    }

    @Override
    public void onClose() {
        // Same sync, save and return sequence as Back, for closes requested through the Screen
        // API.
        this.syncInputs();
        AdvancedChatManager.saveTab(tab);
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    private void syncInputs() {
        // The null checks cover calls made before init has created the boxes; in that case the tab
        // keeps its values. The name is trimmed, but the filter value is stored exactly as typed,
        // spaces included.
        tab.name = this.nameInput == null ? tab.name : this.nameInput.getValue().trim();
        this.rule().value = this.filterInput == null ? this.rule().value : this.filterInput.getValue();
    }

    private AdvancedChatRule rule() {
        // Clamps selectedRule into 0..size-1 and writes it back, so every later use of the field
        // sees a valid index. It relies on the list being non-empty, which the constructor and the
        // remove guard ensure.
        this.selectedRule = Math.max(0, Math.min(this.selectedRule, tab.rules.size() - 1));
        AdvancedChatRule rule = tab.rules.get(this.selectedRule);
        // Repairs a missing type in place, so the label and next() calls never see null.
        if (rule.type == null) rule.type = AdvancedChatRule.Type.CONTAINS;
        return rule;
    }

    private String onOff(boolean value) {
        return ClientTranslations.get(value ? "common.on" : "common.off");
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, String label, int mx, int my, int accent) {
        // Buttons are a fixed 18 px tall. Hovering swaps the fill and turns the outline white in
        // place of the accent colour.
        boolean hovered = inside(mx, my, x, y, w, 18);
        g.fill(x, y, x + w, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, w, 18, hovered ? 0xFFFFFFFF : accent);
        g.centeredText(this.font, trim(label, w - 6), x + w / 2, y + 5, 0xFFFFFFFF);
    }

    private String trim(String text, int maxWidth) {
        // Text that fits in maxWidth pixels is returned as is. Otherwise it is cut to maxWidth
        // minus the width of "..." and the ellipsis is appended, so the result stays within
        // maxWidth. Button labels get w - 6 to leave 3 px on each side.
        return this.font.width(text) <= maxWidth ? text : this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open rectangle test: the left and top edges count as inside, the right and bottom
        // edges do not, so adjacent areas never both match.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
