/*
 * Draws a fixed-size music panel with three modes (tracks, playlists and settings) and turns
 * clicks and typed keys into calls on TreeMusicManager and EmoteSelectPreferences. Each frame,
 * extractRenderState paints the header, tabs and search box, then hands off to the draw method for
 * the current mode. mouseClicked hit-tests the same rectangles in the same panel coordinates, so a
 * layout number in a draw method and in its click method must change together. The search text
 * filters both lists, and a static scroll offset, stepped a page at a time and clamped while
 * drawing, picks which four rows are shown. Without a loaded level only the header area is drawn
 * and clickable.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class TreeMusicScreen extends Screen {
    /**
     * Panel size in pixels; panelX and panelY centre a box of this size, and the shadow drawn in
     * extractRenderState reaches 5 pixels further right and 6 further down.
     */
    private static final int WIDTH = 292;
    private static final int HEIGHT = 218;
    /**
     * Vertical step between list rows: each row is 28 pixels tall, leaving a 6-pixel gap, and row
     * i starts at panel y + 84 + i * 34.
     */
    private static final int ROW_HEIGHT = 34;
    /**
     * Rows per page and also the step of the scroll arrows; together with maxOffset this keeps the
     * offset a multiple of 4.
     */
    private static final int VISIBLE = 4;

    /**
     * Static, so the list position is shared by every instance and survives reopening the screen;
     * mode switches and search edits reset it to 0, and the draw methods clamp it to the current
     * list.
     */
    private static int scrollOffset;

    /**
     * Kept exactly as typed for display; it is trimmed and lowercased only when compared, and
     * charTyped caps it at 28 characters.
     */
    private String search = "";
    /**
     * Typed characters and the keys handled in keyPressed edit the search only while this is true;
     * the box gets a white outline then.
     */
    private boolean searchFocused;
    private Mode mode = Mode.TRACKS;

    public TreeMusicScreen() {
        super(Component.literal(ClientTranslations.get("music.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int x = panelX();
        int y = panelY();

        // Shadow first, then the panel body, its outline, a 54-pixel header band with a 2-pixel
        // accent line at its bottom, and a small accent bar beside the title.
        graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, 0xF0070A12, 0xF0182034);
        graphics.outline(x, y, WIDTH, HEIGHT, 0xCC75C9FF);
        graphics.fill(x, y, x + WIDTH, y + 54, 0xEE1A2438);
        graphics.fill(x, y + 52, x + WIDTH, y + 54, 0xFF65C7FF);
        graphics.fill(x + 12, y + 12, x + 17, y + 37, 0xFFFFD166);
        graphics.text(this.font, ClientTranslations.get("music.title"), x + 24, y + 10, 0xFFFFFFFF);

        TreeMusicTrack active = TreeMusicManager.activeTrack();
        // With no active track the now-playing line shows the translated placeholder; the whole
        // line is cut to 204 pixels with an ellipsis.
        String now = active == null ? ClientTranslations.get("music.none") : active.title();
        graphics.text(this.font, trim(ClientTranslations.get("music.now_playing", now), 204), x + 24, y + 27, 0xFFB8C7E6);
        // Stop button at x + 236, y + 10, 42 by 18; mouseClicked tests the same rectangle first.
        drawButton(graphics, x + WIDTH - 56, y + 10, 42, ClientTranslations.get("music.stop"), mouseX, mouseY, 0xFFFF6B75);

        drawTabs(graphics, x + 14, y + 60, mouseX, mouseY);
        // The search box is hidden in settings mode, and mouseClicked applies the same condition
        // to its hit test.
        if (mode != Mode.SETTINGS) {
            drawSearch(graphics, x + 184, y + 60, mouseX, mouseY);
        }
        if (mode == Mode.PLAYLISTS) {
            // The colour only reflects whether EmoteSelectPreferences allows another playlist; the
            // click handler calls createPlaylist regardless and opens an editor only on a non-null
            // result.
            drawButton(graphics, x + 162, y + 60, 18, "+", mouseX, mouseY, EmoteSelectPreferences.canCreateMusicPlaylist() ? 0xFF1DB954 : 0xFF4B5875);
        }

        // Header, tabs and search stay drawn and usable without a world, but the list or settings
        // body is replaced by a notice.
        if (Minecraft.getInstance().level == null) {
            graphics.centeredText(this.font, ClientTranslations.get("music.world_only"), x + WIDTH / 2, y + 125, 0xFFFFD166);
            return;
        }
        if (mode == Mode.SETTINGS) {
            drawSettings(graphics, x, y, mouseX, mouseY);
        } else if (mode == Mode.PLAYLISTS) {
            drawPlaylists(graphics, x, y, mouseX, mouseY);
        } else {
            drawTracks(graphics, x, y, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // Only button 1 is handled by this screen; any other button goes straight to the
        // superclass.
        if (event.button() != 1) {
            return super.mouseClicked(event, repeated);
        }
        int x = panelX();
        int y = panelY();
        // Tested before the focus reset below, so pressing stop leaves the search field focused.
        if (inside(event.x(), event.y(), x + WIDTH - 56, y + 10, 42, 18)) {
            TreeMusicManager.stop(Minecraft.getInstance());
            return true;
        }
        // Any click past the stop button unfocuses the search field; a click on the search box
        // focuses it again.
        searchFocused = false;
        // Tab rectangles match drawTabs at x + 14: offsets 14, 14 + 58 = 72 and 14 + 120 = 134.
        // Switching mode resets the scroll because the lists differ in length.
        if (inside(event.x(), event.y(), x + 14, y + 60, 54, 18)) {
            mode = Mode.TRACKS;
            scrollOffset = 0;
            return true;
        }
        if (inside(event.x(), event.y(), x + 72, y + 60, 58, 18)) {
            mode = Mode.PLAYLISTS;
            scrollOffset = 0;
            return true;
        }
        if (inside(event.x(), event.y(), x + 134, y + 60, 24, 18)) {
            mode = Mode.SETTINGS;
            scrollOffset = 0;
            return true;
        }
        if (mode != Mode.SETTINGS && inside(event.x(), event.y(), x + 184, y + 60, 94, 18)) {
            searchFocused = true;
            return true;
        }
        if (mode == Mode.PLAYLISTS && inside(event.x(), event.y(), x + 162, y + 60, 18, 18)) {
            TreeMusicPlaylist playlist = TreeMusicManager.createPlaylist();
            if (playlist != null) {
                Minecraft.getInstance().gui.setScreen(new TreeMusicPlaylistScreen(playlist.id()));
            }
            return true;
        }
        // Without a world only the header row is drawn, so nothing below it takes clicks.
        if (Minecraft.getInstance().level == null) {
            return true;
        }
        // Settings are handled before the arrows because no arrows are drawn in that mode, so
        // their area must not scroll.
        if (mode == Mode.SETTINGS) {
            return clickSettings(event, x, y);
        }
        // Arrows sit at x + 262, right of the rows that end at x + 258, and are tested before the
        // rows. Up moves one page back, floored at 0.
        if (inside(event.x(), event.y(), x + WIDTH - 30, y + 92, 18, 18)) {
            scrollOffset = Math.max(0, scrollOffset - VISIBLE);
            return true;
        }
        // Down moves one page on, capped by maxOffset for the current filtered list; with 9 tracks
        // at offset 4 this gives min(8, 8) = 8.
        if (inside(event.x(), event.y(), x + WIDTH - 30, y + 126, 18, 18)) {
            scrollOffset = Math.min(maxOffset(), scrollOffset + VISIBLE);
            return true;
        }

        if (mode == Mode.PLAYLISTS) {
            return clickPlaylist(event, x, y);
        }
        return clickTrack(event, x, y);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (searchFocused) {
            // Key code 42 drops the last search character and returns to the first page; with an
            // empty search it is not consumed here.
            if (event.key() == 42 && !search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
                scrollOffset = 0;
                return true;
            }
            // Codes 41 and 40 only unfocus the search and are consumed, so they do not reach the
            // superclass.
            if (event.key() == 41 || event.key() == 40) {
                searchFocused = false;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Allowed characters are consumed while focused even at the 28-character cap, so they
        // never fall through; each accepted one returns the list to its first page.
        if (searchFocused && event.isAllowedChatCharacter()) {
            if (search.length() < 28) {
                search += event.codepointAsString();
                scrollOffset = 0;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Closing goes back to UiSettingsScreen instead of leaving no screen open.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    private void drawTracks(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        List<TreeMusicTrack> tracks = filteredTracks();
        // The list is filtered again every frame, and the shared offset is clamped to it: an
        // offset of 8 with only 5 matches becomes maxOffset(5) = 4.
        scrollOffset = Math.max(0, Math.min(maxOffset(tracks.size()), scrollOffset));

        // At most four rows; on the last page size - offset may be smaller, for example 9 tracks
        // at offset 8 draw a single row.
        for (int i = 0; i < Math.min(VISIBLE, tracks.size() - scrollOffset); i++) {
            TreeMusicTrack track = tracks.get(scrollOffset + i);
            int rowY = y + 84 + i * ROW_HEIGHT;
            boolean hovered = inside(mouseX, mouseY, x + 14, rowY, 244, 28);
            boolean active = TreeMusicManager.isPlaying(track);
            graphics.fill(x + 14, rowY, x + 258, rowY + 28, hovered ? 0xEE263246 : 0xDD171C29);
            graphics.outline(x + 14, rowY, 244, 28, active ? 0xFFFFD166 : hovered ? 0xFFFFFFFF : 0x884B5875);
            graphics.fill(x + 14, rowY, x + 19, rowY + 28, active ? 0xFFFFD166 : 0xFF65C7FF);
            graphics.item(track.stack(), x + 24, rowY + 6);
            graphics.text(this.font, trim(track.title(), 125), x + 46, rowY + 5, 0xFFFFFFFF);
            graphics.text(this.font, trim(track.modName(), 88), x + 46, rowY + 17, 0xFF8EA0C4);
            graphics.text(this.font, TreeMusicManager.durationText(track.durationSeconds()), x + 197, rowY + 5, 0xFFB8C7E6);
            // "*" marks a favourite and "+" a non-favourite; clickTrack treats the 24 by 22 box
            // around this glyph as the favourite toggle.
            graphics.centeredText(this.font, EmoteSelectPreferences.isFavoriteMusicTrack(track.id()) ? "*" : "+", x + 244, rowY + 10, 0xFFFFD166);
        }
        drawArrows(graphics, x, y, tracks.size(), mouseX, mouseY);
    }

    private void drawPlaylists(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        List<TreeMusicPlaylist> playlists = filteredPlaylists();
        scrollOffset = Math.max(0, Math.min(maxOffset(playlists.size()), scrollOffset));
        for (int i = 0; i < Math.min(VISIBLE, playlists.size() - scrollOffset); i++) {
            TreeMusicPlaylist playlist = playlists.get(scrollOffset + i);
            int rowY = y + 84 + i * ROW_HEIGHT;
            boolean hovered = inside(mouseX, mouseY, x + 14, rowY, 244, 28);
            // A playing playlist gets a green outline and side bar where a playing track gets
            // gold.
            boolean active = TreeMusicManager.isPlayingPlaylist(playlist);
            graphics.fill(x + 14, rowY, x + 258, rowY + 28, hovered ? 0xEE193326 : 0xDD111C19);
            graphics.outline(x + 14, rowY, 244, 28, active ? 0xFF1DB954 : hovered ? 0xFFFFFFFF : 0x884B5875);
            graphics.fill(x + 14, rowY, x + 19, rowY + 28, active ? 0xFF1DB954 : 0xFF65C7FF);
            graphics.text(this.font, trim(playlist.name(), 140), x + 28, rowY + 5, 0xFFFFFFFF);
            graphics.text(this.font, ClientTranslations.get("music.playlist.tracks", playlist.trackIds().size()), x + 28, rowY + 17, 0xFF8EA0C4);
            graphics.centeredText(this.font, EmoteSelectPreferences.isFavoriteMusicPlaylist(playlist.id()) ? "*" : "+", x + 244, rowY + 10, 0xFFFFD166);
        }
        drawArrows(graphics, x, y, playlists.size(), mouseX, mouseY);
    }

    private void drawSettings(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // Volume is stored as a fraction and shown as a rounded percent, so 0.7 displays as 70.
        drawSettingRow(graphics, x + 14, y + 88, ClientTranslations.get("music.setting.volume", Math.round(EmoteSelectPreferences.treeMusicVolume() * 100f)), mouseX, mouseY);
        drawSettingRow(graphics, x + 14, y + 122, ClientTranslations.get("music.setting.popup", onOff(EmoteSelectPreferences.treeMusicNowPlayingPopup())), mouseX, mouseY);
        drawSettingRow(graphics, x + 14, y + 156, ClientTranslations.get("music.setting.nametag", onOff(EmoteSelectPreferences.treeMusicNametag())), mouseX, mouseY);
        drawSettingRow(graphics, x + 151, y + 122, ClientTranslations.get("music.setting.hear_others", onOff(EmoteSelectPreferences.treeMusicHearOthers())), mouseX, mouseY);
        // The trailing ">" marks the row that opens another screen rather than toggling a value.
        drawSettingRow(graphics, x + 151, y + 156, ClientTranslations.get("music.setting.now_playing", onOff(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.MUSIC_NOW_PLAYING.id()))) + " >", mouseX, mouseY);
    }

    /**
     * Row size 127 by 24 matches the rectangles clickSettings tests.
     */
    private void drawSettingRow(GuiGraphicsExtractor graphics, int x, int y, String text, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 127, 24);
        graphics.fill(x, y, x + 127, y + 24, hovered ? 0xEE263246 : 0xDD171C29);
        graphics.outline(x, y, 127, 24, hovered ? 0xFFFFFFFF : 0x884B5875);
        graphics.text(this.font, trim(text, 113), x + 7, y + 8, 0xFFFFFFFF);
    }

    private void drawTabs(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        drawButton(graphics, x, y, 54, ClientTranslations.get("music.tracks"), mouseX, mouseY, mode == Mode.TRACKS ? 0xFFFFD166 : 0xFF65C7FF);
        drawButton(graphics, x + 58, y, 58, ClientTranslations.get("music.playlists"), mouseX, mouseY, mode == Mode.PLAYLISTS ? 0xFFFFD166 : 0xFF65C7FF);
        drawButton(graphics, x + 120, y, 24, "*", mouseX, mouseY, mode == Mode.SETTINGS ? 0xFFFFD166 : 0xFF65C7FF);
    }

    private void drawSearch(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 94, 18);
        graphics.fill(x, y, x + 94, y + 18, 0xAA0A0D14);
        graphics.outline(x, y, 94, 18, searchFocused ? 0xFFFFFFFF : hovered ? 0xFF65C7FF : 0x774B5875);
        // An empty search shows the translated placeholder in a dimmer colour.
        graphics.text(this.font, trim(search.isEmpty() ? ClientTranslations.get("common.search") : search, 84), x + 5, y + 5,
                search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
    }

    private void drawArrows(GuiGraphicsExtractor graphics, int x, int y, int size, int mouseX, int mouseY) {
        // Each arrow looks active only when it can move: up above offset 0, down below maxOffset
        // for the list.
        drawArrow(graphics, x + WIDTH - 30, y + 92, "^", scrollOffset > 0, mouseX, mouseY);
        drawArrow(graphics, x + WIDTH - 30, y + 126, "v", scrollOffset < maxOffset(size), mouseX, mouseY);
    }

    /**
     * Hit-tests the rows drawTracks drew, using the offset it clamped on the last frame. A click
     * in a row's right-hand favourite box toggles the favourite; anywhere else in the row toggles
     * playback. Clicks outside every row go to the superclass.
     */
    private boolean clickTrack(MouseButtonEvent event, int x, int y) {
        List<TreeMusicTrack> tracks = filteredTracks();
        for (int i = 0; i < Math.min(VISIBLE, tracks.size() - scrollOffset); i++) {
            TreeMusicTrack track = tracks.get(scrollOffset + i);
            int rowY = y + 84 + i * ROW_HEIGHT;
            if (!inside(event.x(), event.y(), x + 14, rowY, 244, 28)) {
                continue;
            }
            if (inside(event.x(), event.y(), x + 232, rowY + 3, 24, 22)) {
                EmoteSelectPreferences.toggleFavoriteMusicTrack(track.id());
            } else {
                TreeMusicManager.toggleTrack(Minecraft.getInstance(), track);
            }
            return true;
        }
        return super.mouseClicked(event, false);
    }

    /**
     * Same row hit test as clickTrack, but the row body opens the playlist editor screen instead
     * of playing it.
     */
    private boolean clickPlaylist(MouseButtonEvent event, int x, int y) {
        List<TreeMusicPlaylist> playlists = filteredPlaylists();
        for (int i = 0; i < Math.min(VISIBLE, playlists.size() - scrollOffset); i++) {
            TreeMusicPlaylist playlist = playlists.get(scrollOffset + i);
            int rowY = y + 84 + i * ROW_HEIGHT;
            if (!inside(event.x(), event.y(), x + 14, rowY, 244, 28)) {
                continue;
            }
            if (inside(event.x(), event.y(), x + 232, rowY + 3, 24, 22)) {
                EmoteSelectPreferences.toggleFavoriteMusicPlaylist(playlist.id());
            } else {
                Minecraft.getInstance().gui.setScreen(new TreeMusicPlaylistScreen(playlist.id()));
            }
            return true;
        }
        return super.mouseClicked(event, false);
    }

    /**
     * An empty search keeps every track; otherwise a track matches when its trimmed, lowercased
     * title or mod name contains the trimmed, lowercased search, so " Cat" matches "cat".
     */
    private List<TreeMusicTrack> filteredTracks() {
        String needle = searchable(search);
        List<TreeMusicTrack> tracks = new ArrayList<>();
        for (TreeMusicTrack track : TreeMusicManager.tracks()) {
            if (needle.isEmpty() || searchable(track.title()).contains(needle) || searchable(track.modName()).contains(needle)) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    /**
     * Playlists are matched by name only.
     */
    private List<TreeMusicPlaylist> filteredPlaylists() {
        String needle = searchable(search);
        List<TreeMusicPlaylist> playlists = new ArrayList<>();
        for (TreeMusicPlaylist playlist : TreeMusicManager.playlists()) {
            if (needle.isEmpty() || searchable(playlist.name()).contains(needle)) {
                playlists.add(playlist);
            }
        }
        return playlists;
    }

    private int maxOffset() {
        // Uses the playlist list in PLAYLISTS mode and the track list in every other mode,
        // including SETTINGS, where the arrow clicks are never reached.
        return maxOffset(mode == Mode.PLAYLISTS ? filteredPlaylists().size() : filteredTracks().size());
    }

    private boolean clickSettings(MouseButtonEvent event, int x, int y) {
        if (inside(event.x(), event.y(), x + 14, y + 88, 127, 24)) {
            // Each click adds 0.1 and wraps to 0 once past 1; the 1.0001 bound keeps a sum that
            // lands just above 1.0 through float rounding, while 1.0 + 0.1 wraps to 0.
            float next = EmoteSelectPreferences.treeMusicVolume() + 0.1f;
            if (next > 1.0001f) {
                next = 0.0f;
            }
            EmoteSelectPreferences.setTreeMusicVolume(next);
            return true;
        }
        if (inside(event.x(), event.y(), x + 14, y + 122, 127, 24)) {
            EmoteSelectPreferences.toggleTreeMusicNowPlayingPopup();
            return true;
        }
        // Both sharing toggles call syncSharingState right after the preference changes so
        // TreeMusicManager receives the new value.
        if (inside(event.x(), event.y(), x + 14, y + 156, 127, 24)) {
            EmoteSelectPreferences.toggleTreeMusicNametag();
            TreeMusicManager.syncSharingState(Minecraft.getInstance());
            return true;
        }
        if (inside(event.x(), event.y(), x + 151, y + 122, 127, 24)) {
            EmoteSelectPreferences.toggleTreeMusicHearOthers();
            TreeMusicManager.syncSharingState(Minecraft.getInstance());
            return true;
        }
        if (inside(event.x(), event.y(), x + 151, y + 156, 127, 24)) {
            Minecraft.getInstance().gui.setScreen(new HudWidgetSettingsScreen(UiWidget.MUSIC_NOW_PLAYING));
            return true;
        }
        return super.mouseClicked(event, false);
    }

    private String onOff(boolean value) {
        return ClientTranslations.get(value ? "common.on" : "common.off");
    }

    private enum Mode {
        TRACKS,
        PLAYLISTS,
        SETTINGS
    }

    private int maxOffset(int size) {
        // Start index of the last page: 0 for up to four items, else the largest multiple of 4
        // below size. Examples: 9 gives (8 / 4) * 4 = 8, 8 gives 4, 5 gives 4.
        return size <= VISIBLE ? 0 : ((size - 1) / VISIBLE) * VISIBLE;
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, int mouseX, int mouseY, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, width, 18, accent);
        // The label is cut to 6 pixels less than the button width so it clears the outline.
        graphics.centeredText(this.font, trim(text, width - 6), x + width / 2, y + 5, 0xFFFFFFFF);
    }

    private void drawArrow(GuiGraphicsExtractor graphics, int x, int y, String text, boolean active, int mouseX, int mouseY) {
        // An inactive arrow never shows a hover colour.
        boolean hovered = active && inside(mouseX, mouseY, x, y, 18, 18);
        graphics.fill(x, y, x + 18, y + 18, active ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29);
        graphics.outline(x, y, 18, 18, active ? 0xFF65C7FF : 0x554B5875);
        graphics.centeredText(this.font, text, x + 9, y + 6, active ? 0xFFFFFFFF : 0xFF5C667A);
    }

    private int panelX() {
        // Horizontally centred; this goes negative on screens narrower than 292 pixels.
        return (this.width - WIDTH) / 2;
    }

    private int panelY() {
        // Vertically centred, but never closer than 8 pixels to the top.
        return Math.max(8, (this.height - HEIGHT) / 2);
    }

    private String searchable(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    private String trim(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        // The cut text plus "..." fits within maxWidth; Math.max keeps the width non-negative when
        // maxWidth is smaller than the ellipsis itself.
        return this.font.plainSubstrByWidth(text, Math.max(0, maxWidth - this.font.width("..."))) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds, so a point on the right or bottom edge is outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
