/*
 * Lists the advanced chat tabs from AdvancedChatManager six rows at a time, with a button that
 * creates a tab and per-row buttons that reorder or delete one. The render pass and mouseClicked
 * compute the same panel origin and row rectangles, so each button is hit where it is drawn.
 * scroll is the index of the first visible tab; the render pass clamps it and mouseClicked reads
 * the clamped value. Clicking a row selects it in the manager and, for tabs where isAll() is
 * false, opens AdvancedChatEditorScreen with this screen as its parent.
 */
package com.example.emoteselect.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class AdvancedChatScreen extends Screen {
    private static final int WIDTH = 330;
    private static final int HEIGHT = 256;
    private static final int ROW_H = 24;
    private final Screen parent;
    /**
     * Scrolling clamps this only from below; the upper clamp is applied at the next render.
     */
    private int scroll;

    public AdvancedChatScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("advanced_chats.title")));
        this.parent = parent;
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
        g.text(this.font, ClientTranslations.get("advanced_chats.title"), x + 18, y + 12, 0xFFFFFFFF);
        this.button(g, x + WIDTH - 104, y + 12, 86, ClientTranslations.get("advanced_chats.new"), mx, my, 0xFF75F0A6);

        List<AdvancedChatTab> tabs = AdvancedChatManager.tabs();
        // The upper bound is size - 6, so the last page stays full: 10 tabs allow scroll 0 to 4,
        // and fewer than seven tabs force 0.
        this.scroll = Math.max(0, Math.min(this.scroll, Math.max(0, tabs.size() - 6)));
        for (int i = 0; i < 6 && i + this.scroll < tabs.size(); i++) {
            AdvancedChatTab tab = tabs.get(i + this.scroll);
            // Rows are 24 px tall on a 28 px pitch, leaving a 4 px gap; mouseClicked uses the same
            // formula.
            int rowY = y + 58 + i * 28;
            boolean selected = AdvancedChatManager.selectedIndex() == i + this.scroll;
            boolean hovered = inside(mx, my, x + 18, rowY, WIDTH - 36, ROW_H);
            g.fill(x + 18, rowY, x + WIDTH - 18, rowY + ROW_H, selected ? 0xEE2B6BFF : hovered ? 0xEE263246 : 0xCC171C29);
            g.outline(x + 18, rowY, WIDTH - 36, ROW_H, selected ? 0xFFFFFFFF : 0x884B5875);
            // Thin strip in the tab's colour along the row's left edge.
            g.fill(x + 18, rowY, x + 23, rowY + ROW_H, tab.color);
            g.text(this.font, this.trim(tab.name, 150), x + 32, rowY + 8, 0xFFFFFFFF);
            // A null rules list counts as zero rules.
            String detail = tab.isAll() ? ClientTranslations.get("advanced_chats.all_detail") : ClientTranslations.get("advanced_chats.rule_count", tab.rules == null ? 0 : tab.rules.size());
            g.text(this.font, this.trim(detail, 86), x + 170, rowY + 8, 0xFF9AA8C7);
            // Tabs for which isAll() is true get no move or delete buttons and are never opened in
            // the editor.
            if (!tab.isAll()) {
                this.button(g, x + WIDTH - 78, rowY + 3, 24, "^", mx, my, 0xFF65C7FF);
                this.button(g, x + WIDTH - 50, rowY + 3, 24, "v", mx, my, 0xFF65C7FF);
                this.button(g, x + WIDTH - 22, rowY + 3, 18, "X", mx, my, 0xFFFF6868);
            }
        }
        this.button(g, x + 18, y + HEIGHT - 28, 88, ClientTranslations.get("common.back"), mx, my, 0xFF65C7FF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        // Only button index 1 is handled here; every other click goes straight to the base class.
        if (e.button() != 1) return super.mouseClicked(e, repeated);
        int x = (this.width - WIDTH) / 2;
        int y = (this.height - HEIGHT) / 2;
        if (inside(e.x(), e.y(), x + WIDTH - 104, y + 12, 86, 18)) {
            // The new tab from createTab goes straight to the editor, whose exit paths save it.
            Minecraft.getInstance().gui.setScreen(new AdvancedChatEditorScreen(this, AdvancedChatManager.createTab()));
            return true;
        }
        if (inside(e.x(), e.y(), x + 18, y + HEIGHT - 28, 88, 18)) {
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        List<AdvancedChatTab> tabs = AdvancedChatManager.tabs();
        for (int i = 0; i < 6 && i + this.scroll < tabs.size(); i++) {
            AdvancedChatTab tab = tabs.get(i + this.scroll);
            int rowY = y + 58 + i * 28;
            // The small buttons lie inside the row rectangle, so they are tested first; otherwise
            // clicking them would also select and open the tab.
            if (!tab.isAll()) {
                if (inside(e.x(), e.y(), x + WIDTH - 78, rowY + 3, 24, 18)) {
                    // -1 moves the tab toward the top (a lower index) and 1 toward the bottom; the
                    // list edges are left to AdvancedChatManager.move.
                    AdvancedChatManager.move(tab, -1);
                    return true;
                }
                if (inside(e.x(), e.y(), x + WIDTH - 50, rowY + 3, 24, 18)) {
                    AdvancedChatManager.move(tab, 1);
                    return true;
                }
                if (inside(e.x(), e.y(), x + WIDTH - 22, rowY + 3, 18, 18)) {
                    AdvancedChatManager.deleteTab(tab);
                    return true;
                }
            }
            if (inside(e.x(), e.y(), x + 18, rowY, WIDTH - 36, ROW_H)) {
                // Selects by absolute list index, i + scroll, not by row position.
                AdvancedChatManager.select(i + this.scroll);
                if (!tab.isAll()) Minecraft.getInstance().gui.setScreen(new AdvancedChatEditorScreen(this, tab));
                return true;
            }
        }
        return super.mouseClicked(e, repeated);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        // Any wheel movement scrolls exactly one row because of signum. A positive amountY lowers
        // scroll to reveal earlier tabs. Only the lower bound is enforced here, and the event is
        // always consumed.
        this.scroll = Math.max(0, this.scroll - (int) Math.signum(amountY));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 41) {
            // Key code 41 returns to the parent. Nothing needs saving, since this screen holds no
            // typed input.
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, String label, int mx, int my, int accent) {
        boolean hovered = inside(mx, my, x, y, w, 18);
        g.fill(x, y, x + w, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, w, 18, hovered ? 0xFFFFFFFF : accent);
        g.centeredText(this.font, this.trim(label, w - 6), x + w / 2, y + 5, 0xFFFFFFFF);
    }

    private String trim(String text, int maxWidth) {
        // Same width fitting as the editor: text wider than maxWidth is cut and ends in "...".
        return this.font.width(text) <= maxWidth ? text : this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
