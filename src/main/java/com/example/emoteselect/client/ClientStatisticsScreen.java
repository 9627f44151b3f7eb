/*
 * Lists a fixed set of the local player's custom statistics, eight lines at a time, filtered by a
 * typed search string. init asks the server for fresh stats, and each render rebuilds the lines
 * from the player's counters, so values update once the reply arrives. The search box gains focus
 * on a click, accepts up to 24 characters, and resets scrolling on every edit. Closing opens a new
 * UiSettingsScreen.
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
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;

/** Client-side statistics screen with a searchable list. */
public final class ClientStatisticsScreen extends Screen {
    private String search = "";
    private boolean focused;
    /**
     * Index of the first visible line; it can exceed the valid range between a wheel event and the
     * next render, which clamps it.
     */
    private int scroll;

    protected ClientStatisticsScreen() {
        super(Component.literal(ClientTranslations.get("widget.statistics")));
    }

    @Override
    protected void init() {
        if (Minecraft.getInstance().getConnection() != null) {
            // Without a connection no request is sent, and the screen shows whatever stats the
            // client already has.
            Minecraft.getInstance().getConnection().send(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.REQUEST_STATS));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        extractTransparentBackground(g);
        int x = (this.width - 278) / 2;
        // The top is held at 8 or more, so on screens shorter than 218 pixels the panel starts
        // near the top edge.
        int y = Math.max(8, (this.height - 202) / 2);
        g.fillGradient(x, y, x + 278, y + 202, 0xF0070A12, 0xF0182034);
        g.outline(x, y, 278, 202, 0xFF65C7FF);
        g.text(this.font, ClientTranslations.get("widget.statistics"), x + 16, y + 13, 0xFFFFFFFF);
        g.fill(x + 16, y + 34, x + 262, y + 52, 0xAA0A0D14);
        g.outline(x + 16, y + 34, 246, 18, focused ? 0xFFFFFFFF : 0xFF4B5875);
        g.text(this.font, search.isEmpty() ? ClientTranslations.get("common.search") : search, x + 22, y + 39, search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
        List<String> lines = lines();
        int max = Math.max(0, lines.size() - 8);
        scroll = Math.max(0, Math.min(scroll, max));
        // The bound handles lists shorter than eight lines as well as the last page.
        for (int i = 0; i < Math.min(8, lines.size() - scroll); i++) {
            int ly = y + 63 + i * 16;
            g.fill(x + 16, ly - 2, x + 262, ly + 12, 0x55171C29);
            g.text(this.font, lines.get(scroll + i), x + 22, ly, 0xFFE4ECFF);
        }
        // The total is at least 1, so a search that matches nothing shows "1/1".
        g.centeredText(this.font, (scroll + 1) + "/" + Math.max(1, lines.size()), x + 139, y + 186, 0xFF9AA8C7);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        int x = (this.width - 278) / 2;
        int y = Math.max(8, (this.height - 202) / 2);
        // Every click resets focus by whether it hit the box, so a click elsewhere unfocuses it;
        // only hits inside the box are consumed.
        focused = inside(e.x(), e.y(), x + 16, y + 34, 246, 18);
        return focused || super.mouseClicked(e, repeated);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Wheel down (negative sy) moves one line down, wheel up one line up; only the lower bound
        // is applied here.
        scroll = Math.max(0, scroll + (sy < 0 ? 1 : sy > 0 ? -1 : 0));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (focused) {
            // Key codes: 42 backspace, 41 escape, 40 enter.
            if (e.key() == 42 && !search.isEmpty()) { search = search.substring(0, search.length() - 1); scroll = 0; return true; }
            // These keys only drop focus while the box is focused; when it is not focused they
            // reach the default handling.
            if (e.key() == 41 || e.key() == 40) { focused = false; return true; }
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        // The 24 limit counts the String's chars; each accepted character also jumps back to the
        // top of the list.
        if (focused && e.isAllowedChatCharacter() && search.length() < 24) {
            search += e.codepointAsString();
            scroll = 0;
            return true;
        }
        return super.charTyped(e);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closing replaces this screen with a new settings screen instead of returning to the
        // previous one.
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    private List<String> lines() {
        Minecraft c = Minecraft.getInstance();
        // With no player there is nothing to read, so a single message line is shown instead.
        if (c.player == null) return List.of(ClientTranslations.get("stats.no_world"));
        List<String> all = new ArrayList<>();
        all.add(ClientTranslations.get("stats.deaths", stat(c, Stats.DEATHS)));
        all.add(ClientTranslations.get("stats.player_kills", stat(c, Stats.PLAYER_KILLS)));
        all.add(ClientTranslations.get("stats.mob_kills", stat(c, Stats.MOB_KILLS)));
        all.add(ClientTranslations.get("stats.walked", meters(c, Stats.WALK_ONE_CM)));
        all.add(ClientTranslations.get("stats.sprinted", meters(c, Stats.SPRINT_ONE_CM)));
        all.add(ClientTranslations.get("stats.crouched", meters(c, Stats.CROUCH_ONE_CM)));
        all.add(ClientTranslations.get("stats.swum", meters(c, Stats.SWIM_ONE_CM)));
        all.add(ClientTranslations.get("stats.flown", meters(c, Stats.FLY_ONE_CM)));
        all.add(ClientTranslations.get("stats.climbed", meters(c, Stats.CLIMB_ONE_CM)));
        all.add(ClientTranslations.get("stats.fallen", meters(c, Stats.FALL_ONE_CM)));
        all.add(ClientTranslations.get("stats.elytra", meters(c, Stats.AVIATE_ONE_CM)));
        all.add(ClientTranslations.get("stats.boat", meters(c, Stats.BOAT_ONE_CM)));
        all.add(ClientTranslations.get("stats.minecart", meters(c, Stats.MINECART_ONE_CM)));
        all.add(ClientTranslations.get("stats.jumps", stat(c, Stats.JUMP)));
        all.add(ClientTranslations.get("stats.damage_dealt", stat(c, Stats.DAMAGE_DEALT)));
        all.add(ClientTranslations.get("stats.damage_taken", stat(c, Stats.DAMAGE_TAKEN)));
        all.add(ClientTranslations.get("stats.shield", stat(c, Stats.DAMAGE_BLOCKED_BY_SHIELD)));
        all.add(ClientTranslations.get("stats.animals", stat(c, Stats.ANIMALS_BRED)));
        all.add(ClientTranslations.get("stats.fish", stat(c, Stats.FISH_CAUGHT)));
        all.add(ClientTranslations.get("stats.villagers", stat(c, Stats.TRADED_WITH_VILLAGER)));
        // Time stats count ticks; dividing by 20 gives seconds, for example 1234 ticks gives 61.7,
        // which rounds to 62.
        all.add(ClientTranslations.get("stats.play_time", Math.round(stat(c, Stats.PLAY_TIME) / 20.0)));
        all.add(ClientTranslations.get("stats.time_since_death", Math.round(stat(c, Stats.TIME_SINCE_DEATH) / 20.0)));
        String needle = search.toLowerCase(Locale.ROOT);
        // Case-insensitive substring match on the full translated line, so a search can match both
        // the label and the number.
        return needle.isEmpty() ? all : all.stream().filter(s -> s.toLowerCase(Locale.ROOT).contains(needle)).toList();
    }

    private static int stat(Minecraft client, Identifier stat) {
        // Looks up the identifier under the custom stat type and returns the player's counter for
        // it.
        return client.player.getStats().getValue(Stats.CUSTOM.get(stat));
    }

    private static String meters(Minecraft client, Identifier stat) {
        // Distance stats count centimetres; for example, 12345 gives 123.45, which rounds to
        // "123m".
        return Math.round(stat(client, stat) / 100.0) + "m";
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
