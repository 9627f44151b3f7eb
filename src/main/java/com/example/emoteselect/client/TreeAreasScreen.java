/*
 * Lists EmoteSelectPreferences.waypoints() in a fixed 300x200 panel with a name field and buttons,
 * reading the list again every frame and on every click so additions and removals show at once.
 * Rendering and click handling share the scroll offset. Rendering clamps it to the list, and click
 * handling uses it to map a row's delete button to the right entry. Scrolling only moves the
 * offset; the next render brings it back in range. Closing opens a new UiSettingsScreen.
 */
package com.example.emoteselect.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.core.BlockPos;

/**
 * The saved places (waypoints) of this world, five rows at a time: "Add here" saves the player's
 * block under the typed name, X deletes a place. The locator bar shows them.
 */
public class TreeAreasScreen extends Screen {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 200;
    private static final int ROWS = 5;
    private EditBox name;
    /**
     * Index of the first visible waypoint; it can exceed the list briefly until the next render
     * clamps it.
     */
    private int scroll;

    public TreeAreasScreen() {
        this("widget.tree_areas");
    }

    /**
     * Lets subclasses reuse the screen under another title key.
     */
    protected TreeAreasScreen(String titleKey) {
        super(Component.literal(ClientTranslations.get(titleKey)));
    }

    @Override
    protected void init() {
        // Built in init(), which runs again when the screen is resized, so the field follows the
        // centred panel. It sits where the render draws its outline.
        name = new EditBox(font, (width - WIDTH) / 2 + 16, (height - HEIGHT) / 2 + 34, 170, 18, Component.literal(ClientTranslations.get("areas.name")));
        // Names longer than 32 characters cannot be typed.
        name.setMaxLength(32);
        addRenderableWidget(name);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int x = (width - WIDTH) / 2;
        int y = (height - HEIGHT) / 2;
        g.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
        g.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
        g.outline(x, y, WIDTH, HEIGHT, theme.accent());
        g.text(font, getTitle().getString(), x + 16, y + 12, 0xFFFFFFFF);
        g.outline(x + 16, y + 34, 170, 18, theme.accent());
        button(g, x + 194, y + 34, 90, ClientTranslations.get("areas.add"), mx, my, theme);
        List<EmoteSelectPreferences.Waypoint> areas = EmoteSelectPreferences.waypoints();
        // Clamps to 0 through size-5: 8 waypoints allow 0 to 3, and with 5 or fewer the upper
        // bound is negative and max() keeps 0.
        scroll = Math.max(0, Math.min(scroll, areas.size() - ROWS));
        for (int i = 0; i < ROWS && scroll + i < areas.size(); i++) {
            EmoteSelectPreferences.Waypoint area = areas.get(scroll + i);
            int rowY = y + 60 + i * 22;
            g.fill(x + 16, rowY, x + WIDTH - 16, rowY + 20, 0xCC171C29);
            // Forces full opacity onto the stored RGB colour for the 4-pixel swatch.
            g.fill(x + 16, rowY, x + 20, rowY + 20, 0xFF000000 | area.color());
            // Names are cut to 100 pixels so they end before the coordinates at x+132.
            g.text(font, font.plainSubstrByWidth(area.name(), 100), x + 26, rowY + 6, 0xFFFFFFFF);
            g.text(font, area.x() + " " + area.y() + " " + area.z(), x + 132, rowY + 6, 0xFF9AA8C7);
            button(g, x + WIDTH - 38, rowY + 1, 18, "X", mx, my, theme);
        }
        if (areas.isEmpty()) g.centeredText(font, ClientTranslations.get("areas.empty"), x + WIDTH / 2, y + 100, 0xFF9AA8C7);
        button(g, x + 16, y + HEIGHT - 26, 80, ClientTranslations.get("common.back"), mx, my, theme);
        // Called last so the edit box is drawn over the panel.
        super.extractRenderState(g, mx, my, pt);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        if (e.button() == 1) {
            Minecraft client = Minecraft.getInstance();
            int x = (width - WIDTH) / 2;
            int y = (height - HEIGHT) / 2;
            // Adding needs both a player and a level; without them the click falls through to the
            // row and Back checks.
            if (inside(e.x(), e.y(), x + 194, y + 34, 90) && client.player != null && client.level != null) {
                BlockPos pos = client.player.blockPosition();
                // Saves the player's block position in the current dimension under the typed text,
                // with the fixed colour 0x65C7FF.
                EmoteSelectPreferences.addWaypoint(name.getValue(), 0x65C7FF, client.level.dimension().location().toString(), pos.getX(), pos.getY(), pos.getZ(), false);
                // The field is cleared only after an add.
                name.setValue("");
                return true;
            }
            List<EmoteSelectPreferences.Waypoint> areas = EmoteSelectPreferences.waypoints();
            for (int i = 0; i < ROWS && scroll + i < areas.size(); i++) {
                // y+61 matches the X button drawn at rowY+1, and the scroll offset from the last
                // render picks the entry.
                if (inside(e.x(), e.y(), x + WIDTH - 38, y + 61 + i * 22, 18)) {
                    EmoteSelectPreferences.removeWaypoint(areas.get(scroll + i));
                    return true;
                }
            }
            if (inside(e.x(), e.y(), x + 16, y + HEIGHT - 26, 80)) {
                onClose();
                return true;
            }
        }
        return super.mouseClicked(e, repeated);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // A positive sy moves up one row and a negative one moves down; only the lower bound is
        // enforced here.
        scroll = Math.max(0, scroll - (int) Math.signum(sy));
        return true;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, String label, int mx, int my, MenuTheme theme) {
        g.fill(x, y, x + w, y + 18, inside(mx, my, x, y, w) ? 0xEE263246 : 0xCC171C29);
        g.outline(x, y, w, 18, theme.accent());
        g.centeredText(font, label, x + w / 2, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mx, double my, int x, int y, int w) {
        // Every hit area on this screen is 18 pixels high, so only the width is passed.
        return mx >= x && my >= y && mx < x + w && my < y + 18;
    }
}
