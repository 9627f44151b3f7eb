/*
 * Every frame and every click fetch the playlist again by id through TreeMusicManager, which
 * rebuilds it from EmoteSelectPreferences. Add, remove, move, rename and delete therefore go
 * straight to the preferences and show on the next frame, with no local copy. Drawing and click
 * handling work out the same panel origin and row positions independently, so the two must stay in
 * step or clicks miss what is drawn. name and editing hold a rename that has not been saved yet.
 * Closing returns to TreeMusicScreen.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * One playlist: its tracks in order, then the level's other tracks. A click on a row adds or
 * removes the track, "^" moves a playlist track up; the name is edited in place (Enter saves).
 */
public class TreeMusicPlaylistScreen extends Screen {
    private static final int WIDTH = 292;
    private static final int HEIGHT = 218;
    /**
     * Each row takes 24 px and is drawn 20 px tall. Six rows from y + 62 end at y + 206, inside
     * the 218 px panel.
     */
    private static final int ROW = 24;
    private static final int VISIBLE = 6;

    private final String playlistId;
    /**
     * Set only when editing starts and read only while editing.
     */
    private String name;
    private boolean editing;
    /**
     * Index of the first visible row. Rendering clamps it, and wheel scrolling can move it past
     * the end until then.
     */
    private int scroll;

    public TreeMusicPlaylistScreen(String playlistId) {
        super(Component.literal(ClientTranslations.get("music.playlists")));
        this.playlistId = playlistId;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        TreeMusicPlaylist playlist = TreeMusicManager.playlist(playlistId);
        // A deleted playlist draws only the dimmed background, and clicks fall through to Screen.
        if (playlist == null) {
            return;
        }
        int x = (this.width - WIDTH) / 2;
        // The panel top never goes above 8 px, so the header stays visible on short windows.
        int y = Math.max(8, (this.height - HEIGHT) / 2);
        graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, 0xF0070A12, 0xF0182034);
        graphics.outline(x, y, WIDTH, HEIGHT, 0xCC75C9FF);
        graphics.fill(x, y, x + WIDTH, y + 52, 0xEE1A2438);
        graphics.text(this.font, editing ? name + "_" : playlist.name(), x + 14, y + 12, editing ? 0xFFFFD166 : 0xFFFFFFFF);
        graphics.text(this.font, ClientTranslations.get("music.playlist.tracks", playlist.trackIds().size()), x + 14, y + 30, 0xFF8EA0C4);
        button(graphics, x + WIDTH - 104, y + 10, ClientTranslations.get(TreeMusicManager.isPlayingPlaylist(playlist) ? "music.stop" : "music.play"), 0xFF1DB954);
        button(graphics, x + WIDTH - 56, y + 10, ClientTranslations.get("music.delete"), 0xFFFF6B75);
        // Without a level tracks() is empty, so a message replaces the rows. The header buttons
        // are still drawn and still respond to clicks.
        if (Minecraft.getInstance().level == null) {
            graphics.centeredText(this.font, ClientTranslations.get("music.world_only"), x + WIDTH / 2, y + 125, 0xFFFFD166);
            return;
        }
        List<TreeMusicTrack> rows = rows(playlist);
        // With 10 rows the largest scroll is 4. With 3 rows, 3 - 6 = -3 and the max with 0 brings
        // it back to 0.
        scroll = Math.max(0, Math.min(scroll, rows.size() - VISIBLE));
        for (int i = 0; i < Math.min(VISIBLE, rows.size() - scroll); i++) {
            TreeMusicTrack track = rows.get(scroll + i);
            // -1 marks a level track that is not in the playlist. Numbering follows the playlist
            // position, so numbers skip ids the level lacks.
            int index = playlist.trackIds().indexOf(track.id());
            int rowY = y + 62 + i * ROW;
            graphics.fill(x + 14, rowY, x + WIDTH - 14, rowY + 20, index >= 0 ? 0xDD193326 : 0xDD171C29);
            graphics.text(this.font, this.font.plainSubstrByWidth((index >= 0 ? (index + 1) + ". " : "") + track.title(), 190), x + 20, rowY + 6, index >= 0 ? 0xFFFFFFFF : 0xFF8EA0C4);
            // The first playlist track has no "^", because it cannot move up.
            if (index > 0) {
                graphics.centeredText(this.font, "^", x + WIDTH - 47, rowY + 6, 0xFFFFD166);
            }
            graphics.centeredText(this.font, index >= 0 ? "-" : "+", x + WIDTH - 25, rowY + 6, 0xFFFFD166);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        TreeMusicPlaylist playlist = TreeMusicManager.playlist(playlistId);
        // Only button 1 is handled here. Any other button, or a playlist that is gone, goes to
        // Screen.
        if (event.button() != 1 || playlist == null) {
            return super.mouseClicked(event, repeated);
        }
        int x = (this.width - WIDTH) / 2;
        int y = Math.max(8, (this.height - HEIGHT) / 2);
        // Any click commits a pending rename before the click's own action.
        if (editing) {
            saveName();
        }
        // The name's hit area is 160 x 16 px, from 4 px above where the name is drawn.
        if (inside(event.x(), event.y(), x + 14, y + 8, 160, 16)) {
            editing = true;
            name = playlist.name();
            return true;
        }
        if (inside(event.x(), event.y(), x + WIDTH - 104, y + 10, 42, 18)) {
            TreeMusicManager.togglePlaylist(Minecraft.getInstance(), playlist);
            return true;
        }
        if (inside(event.x(), event.y(), x + WIDTH - 56, y + 10, 42, 18)) {
            // Playback is stopped before the delete, so the manager is not left on a playlist id
            // that no longer exists.
            if (TreeMusicManager.isPlayingPlaylist(playlist)) {
                TreeMusicManager.stop(Minecraft.getInstance());
            }
            EmoteSelectPreferences.deleteMusicPlaylist(playlistId);
            onClose();
            return true;
        }
        List<TreeMusicTrack> rows = rows(playlist);
        for (int i = 0; i < Math.min(VISIBLE, rows.size() - scroll); i++) {
            TreeMusicTrack track = rows.get(scroll + i);
            int index = playlist.trackIds().indexOf(track.id());
            int rowY = y + 62 + i * ROW;
            // The "^" hit box, 18 px wide around the glyph at WIDTH - 47, is tested before the row
            // box, which covers it too. It moves the track to index - 1.
            if (index > 0 && inside(event.x(), event.y(), x + WIDTH - 56, rowY, 18, 20)) {
                EmoteSelectPreferences.moveTrackInMusicPlaylist(playlistId, track.id(), index - 1);
                return true;
            }
            // A click anywhere else on the row, including the "+" or "-" glyph, toggles whether
            // the track is in the playlist.
            if (inside(event.x(), event.y(), x + 14, rowY, WIDTH - 28, 20)) {
                if (index >= 0) {
                    EmoteSelectPreferences.removeTrackFromMusicPlaylist(playlistId, track.id());
                } else {
                    EmoteSelectPreferences.addTrackToMusicPlaylist(playlistId, track.id());
                }
                return true;
            }
        }
        return super.mouseClicked(event, repeated);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves one row per wheel event whatever its size. Only the lower bound is kept here, and
        // the upper bound is applied at render.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While editing, every key is consumed so that none reaches Screen's own key handling. One
        // code deletes the last character, one saves, and one leaves editing and drops the typed
        // name.
        if (editing) {
            if (event.key() == 42 && !name.isEmpty()) {
                name = name.substring(0, name.length() - 1);
            } else if (event.key() == 40) {
                saveName();
            } else if (event.key() == 41) {
                editing = false;
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (editing && event.isAllowedChatCharacter()) {
            // Names are capped at 28 characters. Further characters are still consumed but
            // ignored.
            if (name.length() < 28) {
                name += event.codepointAsString();
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Both closing and deleting come back here, which returns to the music screen instead of
        // the game.
        Minecraft.getInstance().gui.setScreen(new TreeMusicScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void saveName() {
        // Editing ends before the save, and the name is stored exactly as typed, even when empty.
        editing = false;
        EmoteSelectPreferences.renameMusicPlaylist(playlistId, name);
    }

    /** The playlist's tracks the level has, in playlist order, then the level's other tracks. */
    private static List<TreeMusicTrack> rows(TreeMusicPlaylist playlist) {
        // With playlist [c, a] and level tracks [a, b, c], the rows are [c, a, b]. A playlist id
        // the level lacks makes no row.
        List<TreeMusicTrack> tracks = TreeMusicManager.tracks();
        List<TreeMusicTrack> rows = new ArrayList<>();
        for (String id : playlist.trackIds()) {
            tracks.stream().filter(track -> track.id().equals(id)).findFirst().ifPresent(rows::add);
        }
        tracks.stream().filter(track -> !playlist.trackIds().contains(track.id())).forEach(rows::add);
        return rows;
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, String text, int accent) {
        // The 42 x 18 size here must match the hit boxes in mouseClicked.
        graphics.fill(x, y, x + 42, y + 18, 0xCC171C29);
        graphics.outline(x, y, 42, 18, accent);
        graphics.centeredText(this.font, text, x + 21, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The box is half-open, so a point on the right or bottom edge is outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
