/*
 * Draws and drives a suggestion forum that lists posts from the tree network backend, filters and
 * sorts them, opens a detail view with comments, and lets the player vote, comment, compose and
 * delete their own posts. `render` paints the list or detail view, then the composer and the
 * delete dialog on top. `click` and `scroll` rebuild the same layout arithmetic to hit-test, so
 * the coordinates in the render methods and the input methods must change together. Backend
 * futures finish through `Minecraft.execute`, and the `generation` counter lets their callbacks
 * drop results that a newer reload, post, delete or vote has made stale.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.TreeNetworkStatus;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * State lives in plain mutable fields with no locking. They are changed by the render and input
 * methods and by callbacks that `Minecraft.execute` posts.
 */
final class SuggestionForumPanel {

    /**
     * Each constant carries a translation suffix, the order string passed to `fetchSuggestions`,
     * and a status filter. `ACTIVE` and `DONE` reuse the "new" order and differ only by status,
     * while the other four send an empty status. The declaration order matters, because the
     * ordinal places each button in the sort menu's two-column grid: `NEW` and `OLD` on row 0,
     * `VOTES` and `COMMENTS` on row 1, `ACTIVE` and `DONE` on row 2.
     */
    private enum Sort {
        NEW("new", "new", ""), OLD("old", "oldest", ""), VOTES("votes", "votes", ""), COMMENTS("comments", "comments", ""), ACTIVE("active", "new", "PENDING"), DONE("done", "new", "DONE");
        private final String label, order, status;
        Sort(String label, String order, String status) { this.label = label; this.order = order; this.status = status; }
        String label() { return tr("suggestions.sort." + label); }
        String order() { return order; } String status() { return status; }
    }

    /**
     * Index 0 is the empty string, which `categoryLabel` shows with the "all" label and which is
     * sent as the list filter. `category` indexes this array for the list. The composer offers
     * only indexes 1 to 3 and stores the string itself in `composerCategory`.
     */
    private static final String[] CATEGORIES = {"", "HUD", "EMOTE_COSMETIC", "BUG"};
    /**
     * A page shorter than this ends paging (`hasMore` becomes false). It also sets how many pages
     * `refreshLoadedPages` fetches again.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * `render` compares this against `lastRefreshAt`. Setting `lastRefreshAt` to 0 makes the next
     * idle render refresh at once.
     */
    private static final long REFRESH_INTERVAL_MS = 15_000L;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    /**
     * `voted` holds the post ids the client believes the player has voted for. `pendingVotes`
     * holds ids with a vote request in flight. `touchedVotes` holds ids changed locally since the
     * last reload, so an older server answer in `loadVotes` cannot re-mark them.
     */
    private final Set<String> voted = new HashSet<>();
    private final Set<String> pendingVotes = new HashSet<>();
    private final Set<String> touchedVotes = new HashSet<>();
    /**
     * Wrapped comment lines cached by comment id and width. The cache is cleared whenever
     * `comments` is replaced.
     */
    private final Map<String, List<String>> wrappedComments = new HashMap<>();
    private List<TreeSuggestion> posts = List.of();
    private List<TreeSuggestionComment> comments = List.of();
    /**
     * `generation` is compared by callbacks and bumped to invalidate them. `scroll` and
     * `detailScroll` are pixel offsets. `composerBodyScroll` counts lines back from the end of the
     * body, so 0 shows the newest lines.
     */
    private TreeSuggestion selected, pendingDelete; private Sort sort = Sort.NEW; private int category, scroll, detailScroll, composerBodyScroll, generation;
    /**
     * `loading` means a `loadMore` fetch is in flight and `refreshing` means a
     * `refreshLoadedPages` batch is. `loadMore` refuses to start while either is set.
     */
    private boolean initialized, loading, refreshing, loadFailed, hasMore, composing, posting, commenting, commentsLoading, sortMenuOpen, deleteMenuOpen, deleting;
    /**
     * `composerOpenedAt` drives the composer's slide-in, and `lastRefreshAt` paces the periodic
     * refresh.
     */
    private long composerOpenedAt, lastRefreshAt;
    /**
     * Readiness seen at the previous render, so a change from not ready to ready triggers a full
     * reload.
     */
    private boolean wasReady;
    /**
     * Length caps are enforced in `character`: 80 for search and title, 1000 for body, 500 for
     * comment. `message` is a single status line shared by the list, detail view, composer and
     * dialog.
     */
    private String search = "", title = "", body = "", comment = "", composerCategory = "", message = ""; private Focus focus = Focus.NONE;
    private enum Focus { NONE, SEARCH, TITLE, BODY, COMMENT }

    /**
     * While this is true, `click`, `scroll` and `key` route input only to the delete dialog.
     */
    boolean hasModal() { return pendingDelete != null; }

    /**
     * Loading is driven from here. The first ready render, or any return to ready, reloads from
     * scratch. The 15-second refresh runs only when no load, refresh, post, delete, vote or
     * comment is in flight, so a snapshot cannot overwrite changes still being applied.
     */
    void render(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mx, int my, MenuTheme theme) {
        boolean connected = ready();
        if (connected && (!initialized || !wasReady)) reload();
        wasReady = connected;
        if (connected && initialized && !loading && !refreshing && !posting && !deleting && pendingVotes.isEmpty() && !commenting && System.currentTimeMillis() - lastRefreshAt >= REFRESH_INTERVAL_MS) refreshLoadedPages();
        if (selected != null) renderDetail(g, font, x, y, w, h, mx, my, theme); else renderList(g, font, x, y, w, h, mx, my, theme);
        if (composing) renderComposer(g, font, x, y, w, h, mx, my, theme);
        if (pendingDelete != null) renderDeleteDialog(g, font, x, y, w, h, mx, my, theme);
    }

    /**
     * The layout here is repeated in `click` and `scroll`. Example: with w=300, w/4=75 lies within
     * [70, 92], so the new-post button is 75 wide and the search field 300-75-30=195.
     */
    private void renderList(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mx, int my, MenuTheme theme) {
        int newW = Math.min(92, Math.max(70, w / 4)), searchW = w - newW - 30;
        field(g, font, x + 10, y + 9, searchW, 23, search, tr("suggestions.search_hint"), focus == Focus.SEARCH, theme);
        button(g, font, x + w - newW - 10, y + 9, newW, 23, tr("suggestions.new_post"), true, mx, my, theme);
        // Category buttons are at least 38 wide (label width plus 12). A button that would pass
        // the right edge minus 8 starts a new row 24 lower, which pushes the sort button and list
        // down with it.
        int fy = y + 40, cx = x + 10; for (int i = 0; i < CATEGORIES.length; i++) { String label = categoryLabel(i); int bw = Math.max(38, font.width(label) + 12); if (cx + bw > x + w - 8) { cx = x + 10; fy += 24; } button(g, font, cx, fy, bw, 19, label, i == category, mx, my, theme); cx += bw + 5; }
        int sy = fy + 25; button(g, font, x + 10, sy, Math.min(w - 20, 138), 20, tr("suggestions.sort") + ": " + sort.label(), false, mx, my, theme);
        // A non-blank `message` takes priority over the network status label.
        int top = sy + 27, bottom = y + h - 8; String statusText = message.isBlank() ? networkStatusLabel() : message;
        if (w > 190) text(g, font, clip(font, statusText, w - 170), x + 158, sy + 6, message.isBlank() && ready() ? 0xFF75F0A6 : 0xFFFFD166);
        // The scissor keeps cards inside the list area, and `visiblePosts` applies the search
        // text.
        g.enableScissor(x + 8, top, x + w - 8, bottom); var filtered = visiblePosts();
        // The headline is picked in order: loading, then not ready, then failed load, then no
        // posts. The button is labelled retry unless ready and not failed. `click` repeats the
        // same choice to decide between loading more, opening the composer and reloading.
        if (filtered.isEmpty()) { String headline = loading ? tr("suggestions.loading") : !ready() ? networkStatusLabel() : loadFailed ? tr("suggestions.load_error") : tr("suggestions.no_posts"); text(g, font, headline, x + 18, top + 18, 0xFFFFFFFF); text(g, font, loading ? tr("suggestions.please_wait") : tr("suggestions.empty_action"), x + 18, top + 36, 0xFF9AA8C7); if (!loading) button(g, font, x + 18, Math.min(top + 56, bottom - 23), Math.min(110, w - 36), 20, ready() && !loadFailed ? (hasMore ? tr("suggestions.load_more") : tr("suggestions.new_post")) : tr("suggestions.retry"), true, mx, my, theme); }
        else { int cardH = 76, step = 82; for (int i = 0; i < filtered.size(); i++) { int cy = top + i * step - scroll; if (cy + cardH < top || cy > bottom) continue; card(g, font, filtered.get(i), x + 10, cy, w - 20, cardH, mx, my, theme); }
            // The loading text or load-more button sits right after the last card, at the same
            // scrolled offset, and `click` tests that same position.
            if (loading) text(g, font, tr("suggestions.loading"), x + 18, top + filtered.size() * step - scroll + 8, 0xFF9AA8C7); else if (hasMore) button(g, font, x + 10, top + filtered.size() * step - scroll, Math.min(110, w - 20), 20, tr("suggestions.load_more"), false, mx, my, theme); }
        // The menu is drawn after the scissor is released so it can overlap the list. Six sorts
        // fill a 2×3 grid of 21-px rows inside a 68-px box placed by `menuY`.
        g.disableScissor(); if (sortMenuOpen) { int mw = Math.min(w - 20, 270), mx2 = x + 10, my2 = menuY(y, h, sy); g.fill(mx2, my2, mx2 + mw, my2 + 68, 0xF0172639); g.outline(mx2, my2, mw, 68, theme.accent()); for (Sort s : Sort.values()) { int col = s.ordinal() % 2, row = s.ordinal() / 2; button(g, font, mx2 + 3 + col * (mw / 2), my2 + 3 + row * 21, mw / 2 - 6, 19, s.label(), s == sort, mx, my, theme); } }
    }

    /**
     * The score text at y+58 lies inside the 53×24 vote hotspot that `click` tests at y+52. "[+]"
     * and the highlight colour mark ids in `voted`. The description starts at min(110, w/3) so it
     * follows the author name on narrow cards.
     */
    private void card(GuiGraphicsExtractor g, Font font, TreeSuggestion s, int x, int y, int w, int h, int mx, int my, MenuTheme theme) { boolean hover = inside(mx, my, x, y, w, h); g.fill(x, y, x + w, y + h, hover ? 0xEB263246 : 0xDB141E2D); g.outline(x, y, w, h, hover ? theme.accent() : 0xFF3A4860); g.fill(x, y, x + 3, y + h, s.type().accent()); String status = statusLabel(s.status()); int sw = Math.min(w / 3, font.width(status) + 10); text(g, font, clip(font, categoryLabel(s.category()), w - sw - 25), x + 10, y + 7, s.type().accent()); pill(g, font, x + w - sw - 8, y + 4, sw, status, 0xFF75F0A6); text(g, font, clip(font, s.title(), w - 24), x + 10, y + 20, 0xFFFFFFFF); text(g, font, clip(font, s.authorName(), 95), x + 10, y + 34, theme.accent()); text(g, font, clip(font, s.description().replace('\n', ' '), Math.max(16, w - 112)), x + Math.min(110, w / 3), y + 34, 0xFFB7C5DB); int base = y + 58; text(g, font, (voted.contains(s.id()) ? "[+] " : "+ ") + s.score(), x + 10, base, voted.contains(s.id()) ? 0xFFFFD166 : 0xFF9AA8C7); text(g, font, tr("suggestions.comments", s.commentCount()), x + 64, base, 0xFF9AA8C7); text(g, font, clip(font, ago(s.createdAt()), Math.max(30, w - 150)), x + Math.max(146, w - 103), base, 0xFF7E8FA8); }

    /**
     * The title leaves 28 more pixels free on the player's own posts for the "..." button that
     * toggles `deleteMenuOpen`.
     */
    private void renderDetail(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mx, int my, MenuTheme theme) { button(g, font, x + 10, y + 8, 62, 20, tr("suggestions.back"), false, mx, my, theme); String status = statusLabel(selected.status()); int sw = Math.min(w / 3, font.width(status) + 10); if (w >= 220) text(g, font, clip(font, categoryLabel(selected.category()), w - sw - 100), x + 82, y + 14, theme.accent()); pill(g, font, x + w - sw - 10, y + 8, sw, status, 0xFF75F0A6); text(g, font, clip(font, selected.title(), w - (own(selected) ? 52 : 24)), x + 12, y + 36, 0xFFFFFFFF); if (own(selected)) button(g, font, x + w - 34, y + 32, 24, 19, "...", deleteMenuOpen, mx, my, theme); text(g, font, clip(font, selected.authorName() + "  -  " + ago(selected.createdAt()), w - 24), x + 12, y + 50, 0xFF9AA8C7); if (!message.isBlank()) text(g, font, clip(font, message, w - 24), x + 12, y + 62, 0xFFFFD166);
        // Content starts at top+7-detailScroll. Comments outside the clip are skipped but `cy`
        // still advances, so later ones keep their place. Each comment takes 22 plus 12 per line
        // plus a 5-px gap, which is the 27 plus 12 per line that `scroll` sums.
        int top = y + 68, bottom = y + h - 36; g.enableScissor(x + 8, top, x + w - 8, bottom); int cy = top + 7 - detailScroll; for (String line : wrap(font, selected.description(), w - 32)) { text(g, font, line, x + 14, cy, 0xFFE2E9F4); cy += 12; } cy += 14; text(g, font, tr("suggestions.comments_heading", selected.commentCount()), x + 14, cy, theme.accent()); cy += 19; if (commentsLoading) { text(g, font, tr("suggestions.loading"), x + 14, cy, 0xFF9AA8C7); cy += 18; } for (TreeSuggestionComment c : comments) { var lines = commentLines(font, c, w - 42); int ch = 22 + lines.size() * 12; if (cy + ch >= top && cy <= bottom) { g.fill(x + 12, cy - 3, x + w - 12, cy + ch - 3, 0x99202C3C); text(g, font, clip(font, c.authorName(), w - 110), x + 18, cy, theme.accent()); text(g, font, clip(font, ago(c.createdAt()), 75), x + w - 92, cy, 0xFF8D9AB0); for (int i = 0; i < lines.size(); i++) text(g, font, lines.get(i), x + 18, cy + 13 + i * 12, 0xFFE2E9F4); } cy += ch + 5; } g.disableScissor(); int by = y + h - 28;
        // The send button looks active only when no comment is in flight and the text is not
        // blank. The delete item is drawn last so it covers the header beneath it.
        button(g, font, x + 10, by, 58, 21, (voted.contains(selected.id()) ? "[+] " : "+ ") + selected.score(), voted.contains(selected.id()), mx, my, theme); field(g, font, x + 75, by, Math.max(40, w - 170), 21, comment, tr("suggestions.comment_hint"), focus == Focus.COMMENT, theme); button(g, font, x + w - 88, by, 78, 21, tr("suggestions.send"), !commenting && !comment.isBlank(), mx, my, theme); if (deleteMenuOpen && own(selected)) button(g, font, x + w - 126, y + 53, 116, 21, tr("suggestions.delete_post"), false, mx, my, theme); }

    private void renderComposer(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mx, int my, MenuTheme theme) { long age = Math.min(220L, System.currentTimeMillis() - composerOpenedAt); int ch = Math.min(h - 16, 212), cy = y + 8 - (int)((220L - age) * 12 / 220L); g.fill(x + 4, cy + 4, x + w, cy + ch + 4, 0x99000000); g.fill(x + 4, cy, x + w - 4, cy + ch, 0xFF18263A); g.outline(x + 4, cy, w - 8, ch, theme.accent()); text(g, font, tr("suggestions.new_post"), x + 15, cy + 10, 0xFFFFFFFF); if (!message.isBlank()) text(g, font, clip(font, message, w - 152), x + 115, cy + 10, 0xFFFFD166); button(g, font, x + w - 30, cy + 6, 20, 18, "X", false, mx, my, theme); field(g, font, x + 14, cy + 31, w - 28, 22, title, tr("suggestions.title_hint"), focus == Focus.TITLE, theme); int bh = Math.max(35, ch - 121); g.fill(x + 14, cy + 58, x + w - 14, cy + 58 + bh, 0xFF101B2A); g.outline(x + 14, cy + 58, w - 28, bh, focus == Focus.BODY ? theme.accent() : 0xFF4A5E77); var lines = wrap(font, body.isEmpty() ? tr("suggestions.body_hint") : body, w - 42); int visible = Math.max(1, (bh - 8) / 12); int firstLine = Math.max(0, lines.size() - visible - composerBodyScroll); for (int i = firstLine, row = 0; i < Math.min(lines.size(), firstLine + visible); i++, row++) text(g, font, lines.get(i), x + 20, cy + 64 + row * 12, body.isEmpty() ? 0xFF8B9AB3 : 0xFFE2E9F4); int cty = cy + ch - 55, cx = x + 14; for (int i = 1; i < CATEGORIES.length; i++) { String label = categoryLabel(i); int bw = Math.max(32, font.width(label) + 10); button(g, font, cx, cty, bw, 18, label, CATEGORIES[i].equals(composerCategory), mx, my, theme); cx += bw + 4; } g.fill(x + 14, cy + ch - 30, x + 61, cy + ch - 9, 0xFF253044); g.outline(x + 14, cy + ch - 30, 47, 21, 0xFF536077); g.centeredText(font, tr("suggestions.image_button"), x + 37, cy + ch - 23, 0xFF8D9AB0); text(g, font, clip(font, tr("suggestions.image_unavailable"), w - 162), x + 66, cy + ch - 26, 0xFF8796AE); if (validPost() && ready() && !posting) button(g, font, x + w - 82, cy + ch - 30, 68, 22, tr("suggestions.post"), true, mx, my, theme); else { g.fill(x + w - 82, cy + ch - 30, x + w - 14, cy + ch - 8, 0xFF253044); g.outline(x + w - 82, cy + ch - 30, 68, 22, 0xFF536077); g.centeredText(font, posting ? tr("suggestions.posting") : tr("suggestions.post"), x + w - 48, cy + ch - 23, 0xFF8D9AB0); } }

    /**
     * The whole panel is dimmed, and the 112-px box is centred. At most two warning lines are
     * shown.
     */
    private void renderDeleteDialog(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mx, int my, MenuTheme theme) {
        g.fill(x, y, x + w, y + h, 0xB8000000);
        int dw = Math.min(w - 24, 270), dx = x + (w - dw) / 2, dy = y + (h - 112) / 2;
        g.fill(dx, dy, dx + dw, dy + 112, 0xFF18263A);
        g.outline(dx, dy, dw, 112, theme.accent());
        text(g, font, tr("suggestions.delete_title"), dx + 12, dy + 11, 0xFFFFFFFF);
        var lines = wrap(font, tr("suggestions.delete_warning"), dw - 24);
        for (int i = 0; i < Math.min(2, lines.size()); i++) text(g, font, lines.get(i), dx + 12, dy + 32 + i * 12, 0xFFB7C5DB);
        if (!message.isBlank()) text(g, font, clip(font, message, dw - 24), dx + 12, dy + 57, 0xFFFFD166);
        button(g, font, dx + 12, dy + 80, (dw - 36) / 2, 22, tr("suggestions.cancel"), false, mx, my, theme);
        // While deleting, the confirm button is replaced by text and `deleteDialogClick` ignores
        // clicks.
        if (deleting) text(g, font, tr("suggestions.deleting"), dx + dw / 2 + 8, dy + 87, 0xFF8D9AB0);
        else button(g, font, dx + dw / 2 + 6, dy + 80, (dw - 36) / 2, 22, tr("suggestions.delete"), true, mx, my, theme);
    }

    /**
     * Priority runs delete dialog, composer, detail view, list. Every path returns true, so the
     * panel consumes each click it receives, including clicks in blank areas. A click on the
     * lower-left 53×24 of a card votes, and anywhere else on the card opens it. Any detail-view
     * click other than the "..." button closes the delete menu.
     */
    boolean click(double mx, double my, Font font, int x, int y, int w, int h) { if (pendingDelete != null) return deleteDialogClick(mx, my, x, y, w, h); if (composing) return composerClick(mx, my, font, x, y, w, h); if (selected != null) { if (deleteMenuOpen && inside(mx, my, x + w - 126, y + 53, 116, 21)) { deleteMenuOpen = false; if (own(selected)) { pendingDelete = selected; message = ""; } return true; } if (own(selected) && inside(mx, my, x + w - 34, y + 32, 24, 19)) { deleteMenuOpen = !deleteMenuOpen; return true; } deleteMenuOpen = false; if (inside(mx, my, x + 10, y + 8, 62, 20)) { selected = null; focus = Focus.NONE; return true; } int by = y + h - 28; if (inside(mx, my, x + 10, by, 58, 21)) { vote(selected); return true; } if (inside(mx, my, x + 75, by, Math.max(40, w - 170), 21)) { focus = Focus.COMMENT; return true; } if (inside(mx, my, x + w - 88, by, 78, 21)) { sendComment(); return true; } return true; } int newW = Math.min(92, Math.max(70, w / 4)); if (inside(mx, my, x + 10, y + 9, w - newW - 30, 23)) { focus = Focus.SEARCH; return true; } focus = Focus.NONE; if (inside(mx, my, x + w - newW - 10, y + 9, newW, 23)) { composing = true; composerBodyScroll = 0; composerOpenedAt = System.currentTimeMillis(); focus = Focus.TITLE; message = ""; return true; } int fy = y + 40, cx = x + 10; for (int i = 0; i < CATEGORIES.length; i++) { int bw = Math.max(38, font.width(categoryLabel(i)) + 12); if (cx + bw > x + w - 8) { cx = x + 10; fy += 24; } if (inside(mx, my, cx, fy, bw, 19)) { category = i; reload(); return true; } cx += bw + 5; } int sy = fy + 25; if (sortMenuOpen) { int mw = Math.min(w - 20, 270), mx2 = x + 10, my2 = menuY(y, h, sy); for (Sort s : Sort.values()) { int col = s.ordinal() % 2, row = s.ordinal() / 2; if (inside(mx, my, mx2 + 3 + col * (mw / 2), my2 + 3 + row * 21, mw / 2 - 6, 19)) { sortMenuOpen = false; if (sort != s) { sort = s; reload(); } return true; } } sortMenuOpen = false; return true; } if (inside(mx, my, x + 10, sy, Math.min(w - 20, 138), 20)) { sortMenuOpen = true; return true; } int top = sy + 27, bottom = y + h - 8; if (!inside(mx, my, x + 8, top, w - 16, Math.max(0, bottom - top))) return true; var displayed = visiblePosts(); for (int i = 0; i < displayed.size(); i++) { int cy = top + i * 82 - scroll; if (cy + 76 < top || cy > bottom) continue; if (inside(mx, my, x + 10, cy, w - 20, 76)) { TreeSuggestion s = displayed.get(i); if (inside(mx, my, x + 10, cy + 52, 53, 24)) vote(s); else open(s); return true; } } if (hasMore && inside(mx, my, x + 10, top + displayed.size() * 82 - scroll, Math.min(110, w - 20), 20)) { loadMore(); return true; } if (displayed.isEmpty() && !loading && inside(mx, my, x + 18, Math.min(top + 56, bottom - 23), Math.min(110, w - 36), 20)) { if (ready() && !loadFailed) { if (hasMore) loadMore(); else { composing = true; composerBodyScroll = 0; composerOpenedAt = System.currentTimeMillis(); focus = Focus.TITLE; message = ""; } } else reload(); return true; } return true; }

    /**
     * Geometry must match `renderDeleteDialog`.
     */
    private boolean deleteDialogClick(double mx, double my, int x, int y, int w, int h) {
        int dw = Math.min(w - 24, 270), dx = x + (w - dw) / 2, dy = y + (h - 112) / 2;
        // Neither button acts while the request is in flight, so the dialog cannot close before
        // the callback resolves it.
        if (deleting) return true;
        if (inside(mx, my, dx + 12, dy + 80, (dw - 36) / 2, 22)) { pendingDelete = null; message = ""; return true; }
        // `deletePost` rechecks ownership and readiness before sending.
        if (inside(mx, my, dx + dw / 2 + 6, dy + 80, (dw - 36) / 2, 22)) deletePost();
        return true;
    }

    /**
     * `cy` is computed as in `renderComposer`, so hit boxes follow the slide-in. Clicks on no
     * control, even outside the sheet, are consumed without closing it.
     */
    private boolean composerClick(double mx, double my, Font font, int x, int y, int w, int h) { long age = Math.min(220L, System.currentTimeMillis() - composerOpenedAt); int ch = Math.min(h - 16, 212), cy = y + 8 - (int)((220L - age) * 12 / 220L); if (inside(mx, my, x + w - 30, cy + 6, 20, 18)) { composing = false; focus = Focus.NONE; return true; } if (inside(mx, my, x + 14, cy + 31, w - 28, 22)) { focus = Focus.TITLE; return true; } if (inside(mx, my, x + 14, cy + 58, w - 28, Math.max(35, ch - 121))) { focus = Focus.BODY; return true; } int cx = x + 14; for (int i = 1; i < CATEGORIES.length; i++) { int bw = Math.max(32, font.width(categoryLabel(i)) + 10); if (inside(mx, my, cx, cy + ch - 55, bw, 18)) { composerCategory = CATEGORIES[i]; return true; } cx += bw + 4; } if (inside(mx, my, x + w - 82, cy + ch - 30, 68, 22)) { if (!posting) submitPost(); return true; } return true; }

    /**
     * In the composer, one wheel step moves about 2 lines. A positive delta raises
     * `composerBodyScroll`, which shows earlier lines, capped at total lines minus visible. In
     * detail, 25 px per step against a height estimated as 40 plus 12 per description line plus
     * each comment's height, with h-104 visible. For the list, `top` is fy+52, the same as
     * `render`'s sy+27. Scrolling to within 70 px of the end fetches the next page.
     */
    boolean scroll(double mx, double my, double delta, Font font, int x, int y, int w, int h) { if (pendingDelete != null) return true; if (composing) { int bh = Math.max(35, Math.min(h - 16, 212) - 121); int visible = Math.max(1, (bh - 8) / 12); int max = Math.max(0, wrap(font, body.isEmpty() ? tr("suggestions.body_hint") : body, w - 42).size() - visible); composerBodyScroll = Math.max(0, Math.min(max, composerBodyScroll + (int) Math.round(delta * 2))); return true; } if (selected != null) { int contentH = 0; contentH += wrap(font, selected.description(), w - 32).size() * 12 + 40; for (TreeSuggestionComment c : comments) contentH += 27 + commentLines(font, c, w - 42).size() * 12; int visible = Math.max(1, h - 104); detailScroll = Math.max(0, Math.min(Math.max(0, contentH - visible), detailScroll - (int) Math.round(delta * 25))); return true; } if (delta == 0) return true; int fy = y + 40, cx = x + 10; for (int i = 0; i < CATEGORIES.length; i++) { int bw = Math.max(38, font.width(categoryLabel(i)) + 12); if (cx + bw > x + w - 8) { cx = x + 10; fy += 24; } cx += bw + 5; } int top = fy + 52, visible = Math.max(1, y + h - 8 - top), max = visiblePosts().size() * 82 + (hasMore ? 25 : 0); scroll = Math.max(0, Math.min(Math.max(0, max - visible), scroll - (int) Math.round(delta * 25))); if (hasMore && !loading && scroll >= Math.max(0, max - visible - 70)) loadMore(); return true; }

    /**
     * Returning false lets the caller handle keys the panel does not use. Escape closes the
     * innermost layer first.
     */
    boolean key(KeyEvent input) {
        int key = input.key();
        // 41 = escape, 42 = backspace, 40 = enter
        if (key == 41) {
            // During a delete request Escape is swallowed and the dialog stays open.
            if (pendingDelete != null) { if (!deleting) { pendingDelete = null; message = ""; } return true; }
            if (composing) { composing = false; focus = Focus.NONE; return true; }
            if (selected != null) { selected = null; focus = Focus.NONE; return true; }
            if (focus != Focus.NONE) { focus = Focus.NONE; return true; }
            return false;
        }
        // Without a focused field, only Escape is handled here.
        if (focus == Focus.NONE) return false;
        // Backspace drops the last char of the focused text. It resets list scroll for every
        // field. For the body it also resets `composerBodyScroll` so the edited end stays in view.
        if (key == 42) { switch (focus) { case SEARCH -> { if (!search.isEmpty()) search = search.substring(0, search.length() - 1); } case TITLE -> { if (!title.isEmpty()) title = title.substring(0, title.length() - 1); } case BODY -> { if (!body.isEmpty()) body = body.substring(0, body.length() - 1); composerBodyScroll = 0; } case COMMENT -> { if (!comment.isEmpty()) comment = comment.substring(0, comment.length() - 1); } default -> { } } scroll = 0; return true; }
        // Enter moves from title to body, adds a newline to the body under the 1000 cap, sends a
        // comment, and in search only drops focus.
        if (key == 40) { switch (focus) { case TITLE -> focus = Focus.BODY; case BODY -> { if (body.length() < 1000) body += "\n"; composerBodyScroll = 0; } case COMMENT -> sendComment(); default -> focus = Focus.NONE; } return true; }
        return false;
    }

    /**
     * The cap is checked before appending. Search typing resets list scroll so filtered results
     * start at the top, and body typing shows the newest line.
     */
    boolean character(CharacterEvent input) { if (focus == Focus.NONE || !input.isAllowedChatCharacter()) return false; String value = input.codepointAsString(); switch (focus) { case SEARCH -> { if (search.length() < 80) search += value; scroll = 0; } case TITLE -> { if (title.length() < 80) title += value; } case BODY -> { if (body.length() < 1000) body += value; composerBodyScroll = 0; } case COMMENT -> { if (comment.length() < 500) comment += value; } default -> { } } return true; }

    /**
     * Clears the list and local vote state, bumps `generation` so every older callback is dropped,
     * and clears `loading` and `refreshing` so `loadMore` can start at offset 0. Setting
     * `lastRefreshAt` delays the periodic refresh by 15 s.
     */
    private void reload() { initialized = true; posts = List.of(); voted.clear(); touchedVotes.clear(); hasMore = false; loadFailed = false; loading = false; refreshing = false; scroll = 0; generation++; lastRefreshAt = System.currentTimeMillis(); loadMore(); }

    /**
     * The offset is the loaded count, so the second page asks from offset 20. Posts already known
     * by id are skipped. `hasMore` is true only when exactly 20 arrived. An error keeps the loaded
     * posts and sets `loadFailed`. Votes are fetched only for the new page.
     */
    private void loadMore() { if (loading || refreshing || !ready()) { if (!ready()) message = tr("suggestions.offline"); return; } var identity = TreeNetworkManager.instance().identity(); int requestGeneration = generation, offset = posts.size(); loading = true; loadFailed = false; message = ""; System.out.println("[TREE_SUGGESTIONS] Loading posts"); TreeNetworkManager.instance().backend().fetchSuggestions(identity, sort.order(), CATEGORIES[category], sort.status(), offset, PAGE_SIZE).whenComplete((page, error) -> Minecraft.getInstance().execute(() -> { if (requestGeneration != generation) return; loading = false; if (error != null) { loadFailed = true; message = tr("suggestions.load_error"); return; } var next = new ArrayList<>(posts); var known = new HashSet<String>(); for (var existing : next) known.add(existing.id()); for (var loadedPost : page) if (known.add(loadedPost.id())) next.add(loadedPost); posts = List.copyOf(next); hasMore = page.size() == PAGE_SIZE; lastRefreshAt = System.currentTimeMillis(); System.out.println("[TREE_SUGGESTIONS] Loaded: " + page.size()); loadVotes(identity, page); })); }

    /**
     * Fetches again every loaded page, at least one: 45 posts give (45+19)/20=3 pages. If any
     * fetch fails, the list is left as it was, and since `lastRefreshAt` was set first the next
     * try waits 15 s. On success the first copy of each id wins, `selected` is swapped for its
     * fresh copy or cleared if it vanished, and votes and comments are reloaded.
     */
    private void refreshLoadedPages() { lastRefreshAt = System.currentTimeMillis(); refreshing = true; var identity = TreeNetworkManager.instance().identity(); int requestGeneration = generation, pages = Math.max(1, (posts.size() + PAGE_SIZE - 1) / PAGE_SIZE); List<CompletableFuture<List<TreeSuggestion>>> futures = new ArrayList<>(); for (int page = 0; page < pages; page++) futures.add(TreeNetworkManager.instance().backend().fetchSuggestions(identity, sort.order(), CATEGORIES[category], sort.status(), page * PAGE_SIZE, PAGE_SIZE)); CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).whenComplete((ignored, error) -> Minecraft.getInstance().execute(() -> { if (requestGeneration != generation) return; refreshing = false; if (error != null) return; var merged = new LinkedHashMap<String, TreeSuggestion>(); for (var future : futures) for (var post : future.join()) merged.putIfAbsent(post.id(), post); posts = List.copyOf(merged.values()); hasMore = futures.get(futures.size() - 1).join().size() == PAGE_SIZE; if (selected != null) { selected = merged.get(selected.id()); if (selected == null) deleteMenuOpen = false; } loadVotes(identity, posts); if (selected != null) refreshComments(identity, selected.id()); })); }

    /**
     * Applies only while the same post is open and no comment is in flight, so the pending
     * placeholder is not replaced.
     */
    private void refreshComments(TreeIdentity identity, String id) { TreeNetworkManager.instance().backend().fetchSuggestionComments(identity, id).whenComplete((page, error) -> Minecraft.getInstance().execute(() -> { if (error == null && selected != null && selected.id().equals(id) && !commenting) { comments = List.copyOf(page); wrappedComments.clear(); } })); }

    /**
     * Only adds ids and never removes them, skipping any in `touchedVotes`. A changed `generation`
     * discards the answer.
     */
    private void loadVotes(TreeIdentity identity, List<TreeSuggestion> page) { var ids = page.stream().map(TreeSuggestion::id).toList(); int requestGeneration = generation; TreeNetworkManager.instance().backend().fetchOwnSuggestionVotes(identity, ids).whenComplete((result, error) -> Minecraft.getInstance().execute(() -> { if (requestGeneration == generation && error == null) for (var id : result) if (!touchedVotes.contains(id)) voted.add(id); })); }

    /**
     * Resets the detail state before fetching. Offline, the post stays open with no comments and a
     * message. The answer is ignored if the view was closed or another post opened.
     */
    private void open(TreeSuggestion post) { selected = post; deleteMenuOpen = false; comments = List.of(); wrappedComments.clear(); detailScroll = 0; focus = Focus.NONE; commentsLoading = true; if (!ready()) { commentsLoading = false; message = tr("suggestions.offline"); return; } TreeNetworkManager.instance().backend().fetchSuggestionComments(TreeNetworkManager.instance().identity(), post.id()).whenComplete((page, error) -> Minecraft.getInstance().execute(() -> { if (selected == null || !selected.id().equals(post.id())) return; commentsLoading = false; if (error == null) comments = List.copyOf(page); else message = tr("suggestions.load_error"); })); }

    /**
     * On success the post leaves the list and all vote sets, and the detail view and dialog close.
     * `generation++` drops older callbacks, and `lastRefreshAt = 0` makes the next idle render
     * refetch. On failure the dialog stays open showing the error.
     */
    private void deletePost() { if (pendingDelete == null || deleting || !own(pendingDelete)) return; if (!ready()) { message = tr("suggestions.offline"); return; } deleting = true; var id = pendingDelete.id(); TreeNetworkManager.instance().backend().deleteSuggestion(TreeNetworkManager.instance().identity(), id).whenComplete((ignored, error) -> Minecraft.getInstance().execute(() -> { deleting = false; if (error != null) { message = tr("suggestions.delete_error"); return; } posts = posts.stream().filter(post -> !post.id().equals(id)).toList(); voted.remove(id); touchedVotes.remove(id); pendingVotes.remove(id); if (selected != null && selected.id().equals(id)) selected = null; pendingDelete = null; deleteMenuOpen = false; comments = List.of(); focus = Focus.NONE; message = tr("suggestions.delete_success"); generation++; loading = false; refreshing = false; lastRefreshAt = 0L; })); }

    /**
     * pendingVotes.add returns false while a vote for the same post is still in flight, so
     * repeated clicks are ignored. The vote mark and score change at once and are rolled back if
     * the request fails. A refresh still in flight is dropped: its snapshot predates the change.
     */
    private void vote(TreeSuggestion post) { if (!ready()) { message = tr("suggestions.offline"); return; } if (!pendingVotes.add(post.id())) return; if (refreshing) { generation++; refreshing = false; } boolean add = !voted.contains(post.id()); touchedVotes.add(post.id()); if (add) voted.add(post.id()); else voted.remove(post.id()); adjustPost(post.id(), add ? 1 : -1, 0); TreeNetworkManager.instance().backend().setSuggestionVote(TreeNetworkManager.instance().identity(), post.id(), add).whenComplete((ignored, error) -> Minecraft.getInstance().execute(() -> { pendingVotes.remove(post.id()); if (error != null) { if (add) voted.remove(post.id()); else voted.add(post.id()); adjustPost(post.id(), add ? -1 : 1, 0); message = tr("suggestions.vote_error"); } })); }

    /**
     * Rebuilds `posts` as an immutable list with the changed copy. `selected` gets the same change
     * separately since it may be another object than the list entry. Example: a vote on a post
     * with score 4 sets both to 5.
     */
    private void adjustPost(String id, int scoreDelta, int commentDelta) { var next = new ArrayList<TreeSuggestion>(posts.size()); for (var post : posts) next.add(post.id().equals(id) ? post.withScore(post.score() + scoreDelta).withCommentCount(post.commentCount() + commentDelta) : post); posts = List.copyOf(next); if (selected != null && selected.id().equals(id)) selected = selected.withScore(selected.score() + scoreDelta).withCommentCount(selected.commentCount() + commentDelta); }

    /**
     * On success the new post is put first (any same-id entry dropped) and the composer is
     * cleared. Sort and category reset to NEW and "all". `generation++` drops in-flight results,
     * and `lastRefreshAt = 0` refetches with the new settings on the next idle render. On error
     * the composer keeps its text.
     */
    private void submitPost() { if (posting) return; if (!validPost()) { message = tr("suggestions.invalid_post"); return; } if (!ready()) { message = tr("suggestions.offline"); return; } posting = true; TreeNetworkManager.instance().backend().createSuggestion(TreeNetworkManager.instance().identity(), title.trim(), body.trim(), composerCategory).whenComplete((post, error) -> Minecraft.getInstance().execute(() -> { posting = false; if (error != null) { message = tr("suggestions.post_error"); return; } var next = new ArrayList<TreeSuggestion>(); next.add(post); for (var existing : posts) if (!existing.id().equals(post.id())) next.add(existing); posts = List.copyOf(next); composing = false; composerCategory = ""; body = ""; title = ""; composerBodyScroll = 0; focus = Focus.NONE; scroll = 0; sort = Sort.NEW; category = 0; generation++; loading = false; refreshing = false; lastRefreshAt = 0L; selected = null; message = tr("suggestions.post_success"); })); }

    /**
     * A placeholder comment with a "pending-" id is appended and the comment count raised before
     * the request. On completion the placeholder is swapped for the created comment, or dropped on
     * error with the count lowered again. The list is left alone if the user has since opened
     * another post, but the count still follows the result. As in vote, a refresh in flight is dropped.
     */
    private void sendComment() { if (selected == null || commenting || comment.isBlank() || comment.length() > 500) { message = tr("suggestions.invalid_comment"); return; } if (!ready()) { message = tr("suggestions.offline"); return; } commenting = true; if (refreshing) { generation++; refreshing = false; } var identity = TreeNetworkManager.instance().identity(); String text = comment.trim(), id = selected.id(); var temporary = new TreeSuggestionComment("pending-" + System.nanoTime(), identity.minecraftName(), text, Instant.now()); var next = new ArrayList<>(comments); next.add(temporary); comments = List.copyOf(next); adjustPost(id, 0, 1); comment = ""; focus = Focus.NONE; TreeNetworkManager.instance().backend().addSuggestionComment(TreeNetworkManager.instance().identity(), id, text).whenComplete((created, error) -> Minecraft.getInstance().execute(() -> { commenting = false; if (error != null) { adjustPost(id, 0, -1); message = tr("suggestions.comment_error"); } else message = ""; if (selected == null || !selected.id().equals(id)) return; var reconciled = new ArrayList<>(comments); reconciled.removeIf(entry -> entry.id().equals(temporary.id())); if (error == null) reconciled.add(created); comments = List.copyOf(reconciled); wrappedComments.clear(); })); }

    /**
     * Title must be 3 to 80 chars and body 1 to 1000, both after trimming, and the category must
     * be a non-blank entry of `CATEGORIES`. A two-letter title like "Hi" is rejected.
     */
    private boolean validPost() { return title.trim().length() >= 3 && title.trim().length() <= 80 && !body.trim().isEmpty() && body.trim().length() <= 1000 && !composerCategory.isBlank() && List.of(CATEGORIES).contains(composerCategory); }
    /**
     * Ownership is decided by comparing the identity's `userId` string with the post's. It is
     * false when the post, identity or id is null.
     */
    private static boolean own(TreeSuggestion post) { var identity = TreeNetworkManager.instance().identity(); return post != null && identity != null && identity.userId() != null && identity.userId().toString().equals(post.userId()); }
    /**
     * Requires status `READY` and an identity. `CONNECTED` alone fails here, though
     * `networkStatusLabel` shows it as connected.
     */
    private static boolean ready() { var manager = TreeNetworkManager.instance(); return manager.status() == TreeNetworkStatus.READY && manager.identity() != null; }
    /**
     * Reduces the network states to three labels, with every unlisted state shown as disconnected.
     */
    private static String networkStatusLabel() { return switch (TreeNetworkManager.instance().status()) { case READY, CONNECTED -> tr("suggestions.network_connected"); case CONFIGURING, INITIALIZING, AUTHENTICATING, SYNCING, CONNECTING, RECONNECTING -> tr("suggestions.network_connecting"); default -> tr("suggestions.network_disconnected"); }; }
    /**
     * The search runs only over loaded posts, case-insensitively, across title, description,
     * author and localized category label. An empty query returns `posts` itself.
     */
    private List<TreeSuggestion> visiblePosts() { String query = search.trim().toLowerCase(Locale.ROOT); if (query.isEmpty()) return posts; return posts.stream().filter(post -> (post.title() + " " + post.description() + " " + post.authorName() + " " + categoryLabel(post.category())).toLowerCase(Locale.ROOT).contains(query)).toList(); }
    private static String categoryLabel(int index) { return categoryLabel(CATEGORIES[index]); }
    /**
     * Unknown categories are shown as their raw string.
     */
    private static String categoryLabel(String category) { return switch (category) { case "" -> tr("suggestions.category.all"); case "HUD" -> tr("suggestions.category.hud"); case "EMOTE_COSMETIC" -> tr("suggestions.category.emote"); case "BUG" -> tr("suggestions.category.bug"); default -> category; }; }
    /**
     * The key is "suggestions.status." plus the lowercase constant name.
     */
    private static String statusLabel(TreeSuggestion.Status status) { return tr("suggestions.status." + status.name().toLowerCase(Locale.ROOT)); }
    /**
     * Times in the future count as zero. Under an hour shows minutes, at least 1 (30 s shows 1).
     * 90 minutes gives 1 hour, 45 days gives the date in the system zone.
     */
    private static String ago(Instant created) { var duration = Duration.between(created, Instant.now()); if (duration.isNegative()) duration = Duration.ZERO; if (duration.toMinutes() < 60) return tr("suggestions.time.minutes", Math.max(1L, duration.toMinutes())); if (duration.toHours() < 24) return tr("suggestions.time.hours", duration.toHours()); if (duration.toDays() < 30) return tr("suggestions.time.days", duration.toDays()); return DATE.format(created.atZone(ZoneId.systemDefault())); }
    private static void text(GuiGraphicsExtractor g, Font font, String value, int x, int y, int color) { g.text(font, value, x, y, color); }
    /**
     * Null gives "". A too-wide value is cut to the width minus the "..." width, keeping at least
     * 1 px, and then "..." is appended.
     */
    private static String clip(Font font, String value, int width) { if (value == null) return ""; return font.width(value) <= width ? value : font.plainSubstrByWidth(value, Math.max(1, width - font.width("..."))) + "..."; }

    /**
     * Wraps hard by pixel width, not at word boundaries. The -1 limit keeps trailing empty
     * paragraphs, so "a\n" yields "a" and "". Widths are floored at 8.
     */
    private static List<String> wrap(Font font, String value, int width) {
        List<String> result = new ArrayList<>();
        for (String paragraph : value.split("\n", -1)) {
            if (paragraph.isEmpty()) { result.add(""); continue; }
            String remaining = paragraph;
            while (!remaining.isEmpty()) {
                String piece = font.plainSubstrByWidth(remaining, Math.max(8, width));
                // If not even one char fits, one is forced so the loop always advances.
                if (piece.isEmpty()) piece = remaining.substring(0, 1);
                result.add(piece);
                remaining = remaining.substring(piece.length());
            }
        }
        return result;
    }

    /**
     * Keying by width makes a resized panel wrap again instead of reusing old lines.
     */
    private List<String> commentLines(Font font, TreeSuggestionComment comment, int width) { return wrappedComments.computeIfAbsent(comment.id() + ":" + width, ignored -> wrap(font, comment.body(), width)); }
    /**
     * An empty value shows the hint in the hint colour, and newlines are shown as spaces on this
     * single line.
     */
    private static void field(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String value, String hint, boolean focused, MenuTheme theme) { g.fill(x, y, x + w, y + h, 0xFF101B2A); g.outline(x, y, w, h, focused ? theme.accent() : 0xFF4A5E77); text(g, font, clip(font, value.isEmpty() ? hint : value.replace('\n', ' '), w - 12), x + 6, y + 7, value.isEmpty() ? 0xFF8B9AB3 : 0xFFFFFFFF); }
    /**
     * Fixed at 14 px tall, with text clipped to the width minus 6.
     */
    private static void pill(GuiGraphicsExtractor g, Font font, int x, int y, int w, String value, int color) { g.fill(x, y, x + w, y + 14, 0xFF1B3A34); g.outline(x, y, w, 14, color); g.centeredText(font, clip(font, value, w - 6), x + w / 2, y + 3, color); }
    /**
     * The active style overrides the hover style.
     */
    private static void button(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String label, boolean active, int mx, int my, MenuTheme theme) { boolean hover = inside(mx, my, x, y, w, h); g.fill(x, y, x + w, y + h, active ? 0xFF274B42 : hover ? 0xFF293B52 : 0xFF1B2A3D); g.outline(x, y, w, h, active ? theme.accent() : 0xFF59718C); g.centeredText(font, clip(font, label, w - 8), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF); }
    /**
     * Right and bottom edges are excluded, so boxes that touch do not both match.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && my >= y && mx < x + w && my < y + h; }
    /**
     * Places the menu 22 below the sort button, but no lower than y+h-72 so the 68-px box fits,
     * and no higher than y+8. Example: y=0, h=200, sy=150 gives min(172, 128)=128.
     */
    private static int menuY(int y, int h, int sy) { return Math.max(y + 8, Math.min(sy + 22, y + h - 72)); }
    /**
     * Every visible string goes through `ClientTranslations` with optional format arguments.
     */
    private static String tr(String key, Object... args) { return ClientTranslations.get(key, args); }
}
