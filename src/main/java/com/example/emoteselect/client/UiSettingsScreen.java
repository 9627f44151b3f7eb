/*
 * Settings screen for a list of UI widgets: a searchable, sorted list on the left picks one
 * widget, and the right pane draws collapsible sections of toggles, buttons, colour buttons and
 * sliders for it. Each frame recomputes the geometry in a Layout record, keeps the selection and
 * scroll offsets valid, then draws the header, search box, list and details. Clicks are resolved
 * by walking the same vertical sequence of sections and controls that drawing uses, so
 * drawDetailContent, drawAdvanced, handleDetailClick, handleAdvancedClick, detailContentHeight and
 * advancedHeight must stay in step. Values are read from and written straight to
 * EmoteSelectPreferences, and some buttons switch to other screens.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.client.voice.VoiceChatIntegration;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

/** Scrollable settings editor for the Mods UI widgets. */
public class UiSettingsScreen extends Screen {
    /**
     * Pixel sizes shared by drawing, hit testing and content-height sums; list rows and controls
     * are drawn 3 pixels shorter than their slot, leaving a gap between them.
     */
    private static final int HEADER_H = 46;
    private static final int SEARCH_H = 22;
    private static final int LIST_ROW_H = 27;
    private static final int CONTROL_H = 25;
    private static final int SECTION_H = 24;
    private static final int GAP = 7;

    /**
     * Filter text, capped at 32 characters by charTyped; an empty value shows the placeholder and
     * matches every widget.
     */
    private String search = "";
    private boolean searchFocused;
    /**
     * Widget whose settings fill the right pane; ensureSelection replaces it when the filter hides
     * it.
     */
    private UiWidget selected = UiWidget.FPS;
    /**
     * Scroll offsets in pixels, clamped to 0..max by clampScroll every frame and on click, so
     * collapsing sections or filtering never leaves the view past the end of the content.
     */
    private double listScroll;
    private double detailScroll;
    private boolean draggingListScrollbar;
    private boolean draggingDetailScrollbar;
    /**
     * Slider index being dragged, using the same 0..10 numbering as slider() and setSliderValue,
     * or -1 when no slider is held.
     */
    private int draggingSlider = -1;

    /**
     * Expanded state of each section, shared by every widget, so a section collapsed for one
     * widget stays collapsed after selecting another.
     */
    private boolean generalExpanded = true;
    private boolean appearanceExpanded = true;
    private boolean layoutExpanded = true;
    private boolean advancedExpanded = true;
    private boolean actionsExpanded = true;

    /**
     * Title comes from the same translation key the header text uses.
     */
    protected UiSettingsScreen() { super(Component.literal(ClientTranslations.get("mods.title"))); }

    /** Opens with a widget selected, as the timer's duration screen returns to it. */
    UiSettingsScreen(UiWidget selected) {
        this();
        this.selected = selected;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // ensureSelection and clampScroll run before any drawing so a search change or a collapse
        // since the last frame is already reflected in what gets drawn.
        extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        Layout l = layout();
        ensureSelection();
        clampScroll(l);

        // Offset dark rectangle drawn first acts as a drop shadow below the gradient panel; the
        // header band and accent line go on top, then a 1-pixel divider between list and details.
        g.fill(l.x() + 6, l.y() + 7, l.x() + l.w() + 6, l.y() + l.h() + 7, 0x99000000);
        g.fillGradient(l.x(), l.y(), l.x() + l.w(), l.y() + l.h(), theme.panelTop(), theme.panelBottom());
        g.outline(l.x(), l.y(), l.w(), l.h(), theme.accent());
        g.fill(l.x(), l.y(), l.x() + l.w(), l.y() + HEADER_H, 0xEE1A2438);
        g.fill(l.x(), l.y() + HEADER_H - 2, l.x() + l.w(), l.y() + HEADER_H, theme.accent());
        g.fill(l.dividerX(), l.y() + HEADER_H, l.dividerX() + 1, l.y() + l.h(), 0x9955C7FF);

        g.text(font, ClientTranslations.get("mods.title"), l.x() + 18, l.y() + 16, 0xFFFFFFFF);
        g.text(font, trim(selected.label(), l.detailW() - 70), l.detailX() + 18, l.y() + 12, 0xFFFFFFFF);
        g.text(font, ClientTranslations.get("mods.ui.inline_hint"), l.detailX() + 18, l.y() + 27, 0xFF91A2C1);

        drawSearch(g, l, mx, my, theme);
        drawModList(g, l, mx, my, theme);
        drawDetails(g, l, mx, my, theme);
    }

    private void drawSearch(GuiGraphicsExtractor g, Layout l, int mx, int my, MenuTheme theme) {
        // Outline is white while focused, the theme accent while hovered, and dim otherwise.
        boolean hovered = inside(mx, my, l.searchX(), l.searchY(), l.searchW(), SEARCH_H);
        g.fill(l.searchX(), l.searchY(), l.searchX() + l.searchW(), l.searchY() + SEARCH_H, 0xC6080B12);
        g.outline(l.searchX(), l.searchY(), l.searchW(), SEARCH_H,
                searchFocused ? 0xFFFFFFFF : hovered ? theme.accent() : 0x77536480);
        // Empty search shows the translated placeholder in a muted colour instead of the text.
        String value = search.isEmpty() ? ClientTranslations.get("common.search") : search;
        g.text(font, trim(value, l.searchW() - 20), l.searchX() + 9, l.searchY() + 7,
                search.isEmpty() ? 0xFF71809B : 0xFFFFFFFF);
        // Integer division by 500 flips parity every half second, so the caret shows for 500 ms
        // and hides for 500 ms; it sits after the trimmed search text.
        if (searchFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            int cursor = l.searchX() + 9 + font.width(trim(search, l.searchW() - 24));
            g.fill(cursor, l.searchY() + 5, cursor + 1, l.searchY() + 17, 0xFFFFFFFF);
        }
    }

    private void drawModList(GuiGraphicsExtractor g, Layout l, int mx, int my, MenuTheme theme) {
        // Rows are laid out from the list top minus the rounded scroll offset, and the scissor
        // clips rows that fall outside the list box.
        List<UiWidget> visible = filteredWidgets();
        g.enableScissor(l.listX(), l.listY(), l.listX() + l.listW(), l.listY() + l.listH());
        int y = l.listY() - (int) Math.round(listScroll);
        for (UiWidget widget : visible) {
            // When the list overflows, rows are narrowed by 11 pixels so they do not run under the
            // scrollbar.
            drawModRow(g, l.listX(), y, l.listW() - listScrollbarReserve(l, visible), widget, mx, my, theme);
            y += LIST_ROW_H;
        }
        // An empty filter result shows a centred notice instead of rows.
        if (visible.isEmpty()) {
            g.centeredText(font, ClientTranslations.get("common.nothing_found"),
                    l.listX() + l.listW() / 2, l.listY() + 20, 0xFF91A2C1);
        }
        g.disableScissor();
        drawListScrollbar(g, l, visible, mx, my, theme);
    }

    private void drawModRow(GuiGraphicsExtractor g, int x, int y, int w, UiWidget widget,
            int mx, int my, MenuTheme theme) {
        boolean active = widget == selected;
        // VOICE_CHAT has no enable preference here; its indicators show whether the voice chat
        // integration is connected.
        boolean enabled = widget == UiWidget.VOICE_CHAT
                ? VoiceChatIntegration.connected()
                : EmoteSelectPreferences.isUiWidgetEnabled(widget.id());
        boolean hovered = inside(mx, my, x, y, w, LIST_ROW_H - 3);
        g.fill(x, y, x + w, y + LIST_ROW_H - 3,
                active ? 0xEE223D57 : hovered ? 0xDD202A3D : 0xAA111722);
        g.outline(x, y, w, LIST_ROW_H - 3, active ? theme.accent() : (hovered ? 0xAAFFFFFF : 0x443B4962));
        // Thin left stripe and small block at the right edge both show the enabled state in green
        // or grey.
        g.fill(x, y, x + 4, y + LIST_ROW_H - 3, enabled ? 0xFF75F0A6 : 0xFF5C6A82);
        g.text(font, trim(widget.label(), w - 42), x + 11, y + 8,
                active ? 0xFFFFFFFF : 0xFFD6DDED);

        g.fill(x + w - 25, y + 8, x + w - 13, y + 14, enabled ? 0xFF75F0A6 : 0xFF3C4659);
    }

    private void drawDetails(GuiGraphicsExtractor g, Layout l, int mx, int my, MenuTheme theme) {
        // Backdrop reaches 5 pixels above the scissor area, while the scissor keeps scrolled
        // content inside the detail box.
        g.fill(l.detailX() + 10, l.detailY() - 5, l.detailX() + l.detailW() - 10, l.detailY() + l.detailH(), 0x33080B12);
        g.enableScissor(l.detailX() + 10, l.detailY(), l.detailX() + l.detailW() - 10, l.detailY() + l.detailH());
        // Content is drawn from detailY minus the scroll offset, which is why click handling adds
        // detailScroll back to the mouse y.
        drawDetailContent(g, l.detailX() + 20, l.detailY() - (int) Math.round(detailScroll), l.controlW(), mx, my, theme);
        g.disableScissor();
        drawDetailScrollbar(g, l, mx, my, theme);
    }

    private void drawDetailContent(GuiGraphicsExtractor g, int x, int y, int w, int mx, int my, MenuTheme theme) {
        // VOICE_CHAT shows only status text: not installed, connected, or installed but
        // unavailable, and the microphone and push-to-talk lines appear only while connected. It
        // returns before any section is drawn, matching handleDetailClick, which ignores clicks
        // for it.
        if (selected == UiWidget.VOICE_CHAT) {
            String status = !VoiceChatIntegration.installed()
                    ? ClientTranslations.get("voice.status.not_installed")
                    : VoiceChatIntegration.connected()
                    ? ClientTranslations.get("voice.status.connected")
                    : ClientTranslations.get("voice.status.unavailable");
            g.text(font, ClientTranslations.get("voice.status.label"), x, y + 8, theme.warmAccent());
            g.text(font, trim(status, w), x, y + 29, VoiceChatIntegration.connected() ? 0xFF75F0A6 : 0xFFFFCC72);
            if (VoiceChatIntegration.connected()) {
                g.text(font, ClientTranslations.get(VoiceChatIntegration.muted()
                        ? "voice.microphone.muted" : "voice.microphone.ready"), x, y + 54, theme.text());
                g.text(font, ClientTranslations.get(VoiceChatIntegration.pushToTalkPressed()
                        ? "voice.ptt.pressed" : "voice.ptt.idle"), x, y + 74, theme.text());
            }
            return;
        }

        // cy is the top of the next slot; every section adds SECTION_H and every control
        // CONTROL_H, with GAP after an expanded section, in exactly the order handleDetailClick
        // and detailContentHeight use.
        int cy = y;
        cy = section(g, x, cy, w, ClientTranslations.get("mods.ui.section.general"), generalExpanded, mx, my, theme);
        if (generalExpanded) {
            toggle(g, x, cy, w, ClientTranslations.get("mods.ui.enabled"),
                    EmoteSelectPreferences.isUiWidgetEnabled(selected.id()), mx, my, theme);
            cy += CONTROL_H;
            // The multiplayer note takes a full control slot, so the click walk and the height sum
            // add that slot under the same condition.
            if (requiresMultiplayer(selected) && !Minecraft.getInstance().isMultiplayerServer()) {
                g.text(font, trim(ClientTranslations.get("mods.multiplayer_only"), w),
                        x, cy + 6, 0xFFFFA47A);
                cy += CONTROL_H;
            }
            cy += GAP;
        }

        // Appearance and Layout sections appear together, only for widgets isHudConfigurable
        // accepts.
        if (isHudConfigurable(selected)) {
            cy = section(g, x, cy, w, ClientTranslations.get("mods.ui.section.appearance"), appearanceExpanded, mx, my, theme);
            if (appearanceExpanded) {
                colorButton(g, x, cy, w, ClientTranslations.get("common.color"),
                        EmoteSelectPreferences.hudColor(selected.id()), mx, my, theme);
                cy += CONTROL_H;
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.rainbow"),
                        EmoteSelectPreferences.hudRainbow(selected.id()), mx, my, theme);
                cy += CONTROL_H;
                // Rainbow speed is drawn greyed out while rainbow is off, and startSlider refuses
                // to start a drag in that state.
                slider(g, x, cy, w, ClientTranslations.get("mods.ui.rainbow_speed"),
                        EmoteSelectPreferences.hudRainbowSpeed(selected.id()), 0.1F, 5.0F, 0,
                        mx, my, EmoteSelectPreferences.hudRainbow(selected.id()));
                cy += CONTROL_H;
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.transparent_background"),
                        EmoteSelectPreferences.hudTransparent(selected.id()), mx, my, theme);
                cy += CONTROL_H + GAP;
            }
            cy = section(g, x, cy, w, ClientTranslations.get("mods.ui.section.layout"), layoutExpanded, mx, my, theme);
            if (layoutExpanded) {
                // Default-position label carries the current position name, which
                // cycleDefaultPosition changes on click.
                button(g, x, cy, w, ClientTranslations.get("common.default_position", standardPositionLabel()), mx, my, theme);
                cy += CONTROL_H;
                button(g, x, cy, w, ClientTranslations.get("common.free_position"), mx, my, theme);
                cy += CONTROL_H + GAP;
            }
        }

        if (hasAdvanced(selected)) {
            cy = section(g, x, cy, w, ClientTranslations.get("mods.ui.section.advanced"), advancedExpanded, mx, my, theme);
            if (advancedExpanded) { cy = drawAdvanced(g, x, cy, w, mx, my, theme); cy += GAP; }
        }
        if (hasAction(selected)) {
            cy = section(g, x, cy, w, ClientTranslations.get("mods.ui.section.actions"), actionsExpanded, mx, my, theme);
            if (actionsExpanded) button(g, x, cy, w, ClientTranslations.get("mods.ui.open_feature"), mx, my, theme);
        }
    }

    /**
     * Draws the widget-specific Advanced controls from y and returns the y below them; the number
     * of controls per case must equal advancedHeight for that widget, e.g. BLOCK_OUTLINE draws
     * four, giving 4 × 25 = 100.
     */
    private int drawAdvanced(GuiGraphicsExtractor g, int x, int y, int w, int mx, int my, MenuTheme theme) {
        int cy = y;
        switch (selected) {
            case ARMOR -> {
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.slot_style"),
                        EmoteSelectPreferences.armorHudSlots(), mx, my, theme); cy += CONTROL_H;
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.vertical"),
                        EmoteSelectPreferences.armorHudVertical(), mx, my, theme); cy += CONTROL_H;
            }
            case LOCATOR_BAR -> {
                button(g, x, cy, w, ClientTranslations.get("locator_bar.display",
                        EmoteSelectPreferences.locatorBarMode().label()), mx, my, theme); cy += CONTROL_H;
                button(g, x, cy, w, ClientTranslations.get("common.free_position"), mx, my, theme); cy += CONTROL_H;
                button(g, x, cy, w, ClientTranslations.get("common.reset"), mx, my, theme); cy += CONTROL_H;
            }
            case CUSTOM_GLINT -> {
                // Slider indices passed here select the value formatting in slider() and the
                // setter in setSliderValue, so each index must keep the same range in both places:
                // index 1 is 0.25..4.0 here and 0.25 + t × 3.75 there.
                slider(g, x, cy, w, ClientTranslations.get("custom_glint.speed"),
                        EmoteSelectPreferences.glintSpeed(), 0.25F, 4.0F, 1, mx, my, true); cy += CONTROL_H;
                colorButton(g, x, cy, w, ClientTranslations.get("common.color"),
                        EmoteSelectPreferences.glintColor(), mx, my, theme); cy += CONTROL_H;
            }
            case BLOCK_OUTLINE -> {
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.rainbow"),
                        EmoteSelectPreferences.blockOutlineRainbow(), mx, my, theme); cy += CONTROL_H;
                slider(g, x, cy, w, ClientTranslations.get("mods.ui.width"),
                        EmoteSelectPreferences.blockOutlineWidth(), 1.0F, 8.0F, 2, mx, my, true); cy += CONTROL_H;
                colorButton(g, x, cy, w, ClientTranslations.get("common.color"),
                        EmoteSelectPreferences.blockOutlineColor(), mx, my, theme); cy += CONTROL_H;
                button(g, x, cy, w, ClientTranslations.get("common.reset"), mx, my, theme); cy += CONTROL_H;
            }
            case XP_BAR -> {
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.rainbow"),
                        EmoteSelectPreferences.xpBarRainbow(), mx, my, theme); cy += CONTROL_H;
                colorButton(g, x, cy, w, ClientTranslations.get("common.color"),
                        EmoteSelectPreferences.xpBarColor(), mx, my, theme); cy += CONTROL_H;
                button(g, x, cy, w, ClientTranslations.get("common.reset"), mx, my, theme); cy += CONTROL_H;
            }
            case ARMOR_VISIBILITY -> {
                // Armor sliders use indices 7 to 10, which slider() formats as percentages and
                // setSliderValue maps to HEAD, CHEST, LEGS and FEET.
                cy = armorSlider(g, x, cy, w, ClientTranslations.get("armor_visibility.helmet"), EquipmentSlot.HEAD, 7, mx, my);
                cy = armorSlider(g, x, cy, w, ClientTranslations.get("armor_visibility.chestplate"), EquipmentSlot.CHEST, 8, mx, my);
                cy = armorSlider(g, x, cy, w, ClientTranslations.get("armor_visibility.leggings"), EquipmentSlot.LEGS, 9, mx, my);
                cy = armorSlider(g, x, cy, w, ClientTranslations.get("armor_visibility.boots"), EquipmentSlot.FEET, 10, mx, my);
            }
            case COLOR_SATURATION -> {
                slider(g, x, cy, w, ClientTranslations.get("color_saturation.hue"),
                        EmoteSelectPreferences.colorSaturationHue(), -1.0F, 1.0F, 3, mx, my, true); cy += CONTROL_H;
                slider(g, x, cy, w, ClientTranslations.get("color_saturation.saturation"),
                        EmoteSelectPreferences.colorSaturationSaturation(), 0.0F, 2.0F, 4, mx, my, true); cy += CONTROL_H;
                slider(g, x, cy, w, ClientTranslations.get("color_saturation.brightness"),
                        EmoteSelectPreferences.colorSaturationBrightness(), 0.02F, 2.0F, 5, mx, my, true); cy += CONTROL_H;
                slider(g, x, cy, w, ClientTranslations.get("color_saturation.contrast"),
                        EmoteSelectPreferences.colorSaturationContrast(), 0.0F, 2.0F, 6, mx, my, true); cy += CONTROL_H;
                button(g, x, cy, w, ClientTranslations.get("common.reset"), mx, my, theme); cy += CONTROL_H;
            }
            case HIT_COLOR -> {
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.armor_tint"),
                        EmoteSelectPreferences.hitColorArmor(), mx, my, theme); cy += CONTROL_H;
                colorButton(g, x, cy, w, ClientTranslations.get("common.color"),
                        EmoteSelectPreferences.hitColor(), mx, my, theme); cy += CONTROL_H;
            }
            case TNT_OPTIMIZER -> {
                button(g, x, cy, w, ClientTranslations.get("tnt_optimizer.mode",
                        EmoteSelectPreferences.tntOptimizerMode().label()), mx, my, theme); cy += CONTROL_H;
                toggle(g, x, cy, w, ClientTranslations.get("mods.ui.debug"),
                        EmoteSelectPreferences.tntOptimizerDebug(), mx, my, theme); cy += CONTROL_H;
            }
            default -> { }
        }
        return cy;
    }

    /**
     * Draws one 0..1 armor visibility slider for the slot and returns the y of the next slot.
     */
    private int armorSlider(GuiGraphicsExtractor g, int x, int y, int w, String label,
            EquipmentSlot slot, int index, int mx, int my) {
        slider(g, x, y, w, label, EmoteSelectPreferences.armorVisibility(slot), 0.0F, 1.0F, index, mx, my, true);
        return y + CONTROL_H;
    }

    /**
     * Draws a collapsible header 3 pixels shorter than its slot, "v" when expanded and ">" when
     * collapsed, and returns y + SECTION_H.
     */
    private int section(GuiGraphicsExtractor g, int x, int y, int w, String label,
            boolean expanded, int mx, int my, MenuTheme theme) {
        boolean hovered = inside(mx, my, x, y, w, SECTION_H - 3);
        g.fill(x, y, x + w, y + SECTION_H - 3, hovered ? 0xEE273348 : 0xCC151C29);
        g.outline(x, y, w, SECTION_H - 3, hovered ? 0xFFFFFFFF : theme.accent());
        g.text(font, expanded ? "v" : ">", x + 8, y + 7, 0xFFFFD166);
        g.text(font, trim(label, w - 34), x + 23, y + 7, 0xFFFFFFFF);
        return y + SECTION_H;
    }

    /**
     * Label on the left, trimmed to leave room for a 52-pixel on/off switch at the right edge;
     * clicks are tested against the whole row, not just the switch.
     */
    private void toggle(GuiGraphicsExtractor g, int x, int y, int w, String label, boolean active,
            int mx, int my, MenuTheme theme) {
        g.text(font, trim(label, w - 68), x + 2, y + 8, 0xFFDDE5F5);
        int tx = x + w - 52;
        boolean hovered = inside(mx, my, tx, y + 3, 52, CONTROL_H - 6);
        g.fill(tx, y + 3, tx + 52, y + CONTROL_H - 3,
                active ? 0xFF177F6E : hovered ? 0xEE2A3549 : 0xCC171C29);
        g.outline(tx, y + 3, 52, CONTROL_H - 6, active ? 0xFF75F0A6 : theme.accent());
        g.centeredText(font, ClientTranslations.get(active ? "common.on" : "common.off"),
                tx + 26, y + 9, active ? 0xFFFFFFFF : 0xFFAAB5CC);
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, String label,
            int mx, int my, MenuTheme theme) {
        boolean hovered = inside(mx, my, x, y + 3, w, CONTROL_H - 6);
        g.fill(x, y + 3, x + w, y + CONTROL_H - 3, hovered ? 0xEE29364B : 0xCC171C29);
        g.outline(x, y + 3, w, CONTROL_H - 6, hovered ? 0xFFFFFFFF : theme.accent());
        g.centeredText(font, trim(label, w - 16), x + w / 2, y + 9, 0xFFFFFFFF);
    }

    /**
     * Same frame as button() plus a 14-pixel swatch of the current colour at the left, with the
     * label shifted 8 pixels right to clear it.
     */
    private void colorButton(GuiGraphicsExtractor g, int x, int y, int w, String label,
            int color, int mx, int my, MenuTheme theme) {
        boolean hovered = inside(mx, my, x, y + 3, w, CONTROL_H - 6);
        g.fill(x, y + 3, x + w, y + CONTROL_H - 3, hovered ? 0xEE29364B : 0xCC171C29);
        g.outline(x, y + 3, w, CONTROL_H - 6, hovered ? 0xFFFFFFFF : theme.accent());
        g.fill(x + 7, y + 7, x + 21, y + CONTROL_H - 7, color);
        g.outline(x + 7, y + 7, 14, CONTROL_H - 14, 0xFFFFFFFF);
        g.centeredText(font, trim(label, w - 54), x + w / 2 + 8, y + 9, 0xFFFFFFFF);
    }

    /**
     * The track starts at sliderX and is sliderW wide, so the knob position t = (value − min) /
     * (max − min), clamped to 0..1, lands at sx + t × sw; for example value 2.55 on 0.1..5.0 gives
     * t = 0.5. Indices 7 and above show a percentage (0.75 → "75%"), the rest a one-decimal
     * multiplier such as "2.0x".
     */
    private void slider(GuiGraphicsExtractor g, int x, int y, int w, String label, float value,
            float min, float max, int index, int mx, int my, boolean enabled) {
        int textColor = enabled ? 0xFFDDE5F5 : 0xFF69758C;
        g.text(font, trim(label, Math.max(70, w / 2)), x + 2, y + 8, textColor);
        String valueText = index >= 7 ? Math.round(value * 100.0F) + "%" : String.format(Locale.ROOT, "%.1fx", value);
        int sx = sliderX(x, w);
        int sw = sliderW(w);
        int sy = y + 11;
        float t = Math.max(0.0F, Math.min(1.0F, (value - min) / (max - min)));
        int knob = sx + Math.round(t * sw);
        g.text(font, valueText, sx - font.width(valueText) - 7, y + 8, textColor);
        g.fill(sx, sy, sx + sw, sy + 4, enabled ? 0xFF344259 : 0xFF202838);
        g.fill(sx, sy, knob, sy + 4, enabled ? 0xFF65C7FF : 0xFF465064);
        g.fill(knob - 3, sy - 4, knob + 4, sy + 8, enabled ? 0xFFFFD166 : 0xFF6A7488);
    }

    /**
     * Events from any button other than 1 go straight to the superclass. Order matters: the search
     * box, then the two scrollbars, then list rows, then details, so a scrollbar press never
     * selects the row beneath it.
     */
    @Override public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        if (e.button() != 1) return super.mouseClicked(e, repeated);
        Layout l = layout();
        clampScroll(l);
        if (inside(e.x(), e.y(), l.searchX(), l.searchY(), l.searchW(), SEARCH_H)) {
            searchFocused = true;
            return true;
        }
        // Any click outside the search box removes its focus, even when nothing else handles it.
        searchFocused = false;

        if (startListScrollbarDrag(e.x(), e.y(), l)) return true;
        if (startDetailScrollbarDrag(e.x(), e.y(), l)) return true;

        if (inside(e.x(), e.y(), l.listX(), l.listY(), l.listW(), l.listH())) {
            List<UiWidget> visible = filteredWidgets();
            // Row index counts the full 27-pixel slot, so the 3-pixel gap under a row still
            // selects that row; for example, with listY 99, mouse y 150 and scroll 30, (51 + 30) /
            // 27 floors to 3, the fourth visible row.
            int index = (int) Math.floor((e.y() - l.listY() + listScroll) / LIST_ROW_H);
            if (index >= 0 && index < visible.size()) {
                selected = visible.get(index);
                // A new selection starts its details at the top, since the old offset belongs to
                // different content.
                detailScroll = 0;
                return true;
            }
        }
        // Clicks outside the detail box's inner area go to the superclass; inside, the y is
        // shifted by detailScroll into unscrolled content coordinates.
        if (!inside(e.x(), e.y(), l.detailX() + 10, l.detailY(), l.detailW() - 20, l.detailH())) return super.mouseClicked(e, repeated);
        return handleDetailClick(e.x(), e.y() + detailScroll, l);
    }

    /**
     * Replays the drawing sequence from detailY without drawing, advancing cy by the same amounts,
     * and runs the first action whose slot contains the point. Section headers test SECTION_H − 3,
     * so the gap below a header does nothing, and a collapsed section skips its controls entirely.
     */
    private boolean handleDetailClick(double mx, double my, Layout l) {
        if (selected == UiWidget.VOICE_CHAT) return false;
        int x = l.detailX() + 20, w = l.controlW(), cy = l.detailY();
        if (inside(mx, my, x, cy, w, SECTION_H - 3)) { generalExpanded = !generalExpanded; return true; }
        cy += SECTION_H;
        if (generalExpanded) {
            if (inside(mx, my, x, cy, w, CONTROL_H)) { toggleSelected(); return true; }
            // Skips the enable row, the multiplayer note when it is shown, and the gap, matching
            // drawDetailContent.
            cy += CONTROL_H + (requiresMultiplayer(selected) && !Minecraft.getInstance().isMultiplayerServer() ? CONTROL_H : 0) + GAP;
        }
        if (isHudConfigurable(selected)) {
            if (inside(mx, my, x, cy, w, SECTION_H - 3)) { appearanceExpanded = !appearanceExpanded; return true; }
            cy += SECTION_H;
            if (appearanceExpanded) {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { openHudColor(); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleHudRainbow(selected.id()); return true; } cy += CONTROL_H;
                // A disabled rainbow-speed slider falls through so cy still advances past its
                // slot.
                if (startSlider(mx, my, x, cy, w, 0, EmoteSelectPreferences.hudRainbow(selected.id()))) return true; cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleHudTransparent(selected.id()); return true; } cy += CONTROL_H + GAP;
            }
            if (inside(mx, my, x, cy, w, SECTION_H - 3)) { layoutExpanded = !layoutExpanded; return true; }
            cy += SECTION_H;
            if (layoutExpanded) {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { cycleDefaultPosition(); return true; } cy += CONTROL_H;
                // KEYSTROKES has its own position screen; every other HUD widget uses the shared
                // one for the selected widget.
                if (inside(mx, my, x, cy, w, CONTROL_H)) { Minecraft.getInstance().gui.setScreen(selected == UiWidget.KEYSTROKES ? new KeystrokesPositionScreen() : new HudWidgetPositionScreen(selected)); return true; } cy += CONTROL_H + GAP;
            }
        }
        if (hasAdvanced(selected)) {
            if (inside(mx, my, x, cy, w, SECTION_H - 3)) { advancedExpanded = !advancedExpanded; return true; }
            cy += SECTION_H;
            if (advancedExpanded && handleAdvancedClick(mx, my, x, cy, w)) return true;
            // advancedHeight supplies the height drawAdvanced used, so the Actions header is found
            // at the right y.
            if (advancedExpanded) cy += advancedHeight(selected) + GAP;
        }
        if (hasAction(selected)) {
            if (inside(mx, my, x, cy, w, SECTION_H - 3)) { actionsExpanded = !actionsExpanded; return true; }
            cy += SECTION_H;
            if (actionsExpanded && inside(mx, my, x, cy, w, CONTROL_H)) { openFeature(); return true; }
        }
        return false;
    }

    /**
     * Mirrors drawAdvanced case by case, advancing cy one control slot at a time and returning
     * true once a control consumes the click; a miss on every slot returns false.
     */
    private boolean handleAdvancedClick(double mx, double my, int x, int y, int w) {
        int cy = y;
        switch (selected) {
            case ARMOR -> {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleArmorHudSlots(); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleArmorHudVertical(); return true; }
            }
            case LOCATOR_BAR -> {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.cycleLocatorBarMode(); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { Minecraft.getInstance().gui.setScreen(new LocatorBarPositionScreen()); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.clearHudLayout(UiWidget.LOCATOR_BAR.id()); return true; }
            }
            case CUSTOM_GLINT -> {
                if (startSlider(mx, my, x, cy, w, 1, true)) return true; cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { openColor(ClientTranslations.get("custom_glint.color_title"), EmoteSelectPreferences.glintColor(), EmoteSelectPreferences::setGlintColor); return true; }
            }
            case BLOCK_OUTLINE -> {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleBlockOutlineRainbow(); return true; } cy += CONTROL_H;
                if (startSlider(mx, my, x, cy, w, 2, true)) return true; cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { openColor(ClientTranslations.get("block_outline.color_title"), EmoteSelectPreferences.blockOutlineColor(), EmoteSelectPreferences::setBlockOutlineColor); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.resetBlockOutline(); return true; }
            }
            case XP_BAR -> {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleXpBarRainbow(); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { openColor(ClientTranslations.get("xp_bar.color_title"), EmoteSelectPreferences.xpBarColor(), EmoteSelectPreferences::setXpBarColor); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.resetXpBar(); return true; }
            }
            case ARMOR_VISIBILITY -> {
                // Four armor sliders share one loop whose index is both the slider index and the
                // row order.
                for (int i = 7; i <= 10; i++) { if (startSlider(mx, my, x, cy, w, i, true)) return true; cy += CONTROL_H; }
            }
            case COLOR_SATURATION -> {
                for (int i = 3; i <= 6; i++) { if (startSlider(mx, my, x, cy, w, i, true)) return true; cy += CONTROL_H; }
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.resetColorSaturation(); return true; }
            }
            case HIT_COLOR -> {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleHitColorArmor(); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { openColor(ClientTranslations.get("hit_color.color_title"), EmoteSelectPreferences.hitColor(), EmoteSelectPreferences::setHitColor); return true; }
            }
            case TNT_OPTIMIZER -> {
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.cycleTntOptimizerMode(); return true; } cy += CONTROL_H;
                if (inside(mx, my, x, cy, w, CONTROL_H)) { EmoteSelectPreferences.toggleTntOptimizerDebug(); return true; }
            }
            default -> { }
        }
        return false;
    }

    /**
     * TIMER and TNT_OPTIMIZER have no plain on/off preference. The timer counts as on while it has
     * an end time, run out or not, so the toggle either stops it or asks for a new duration. The
     * optimizer switches between OFF and BALANCED, and any other mode counts as on and goes to
     * OFF.
     */
    private void toggleSelected() {
        if (selected == UiWidget.TIMER) {
            if (EmoteSelectPreferences.timerEndMillis() > 0L) {
                EmoteSelectPreferences.stopTimer();
            } else {
                Minecraft.getInstance().gui.setScreen(new TimerDurationScreen());
            }
            return;
        }
        if (selected == UiWidget.TNT_OPTIMIZER) {
            EmoteSelectPreferences.setTntOptimizerMode(EmoteSelectPreferences.tntOptimizerMode()
                    == EmoteSelectPreferences.TntOptimizerMode.OFF
                    ? EmoteSelectPreferences.TntOptimizerMode.BALANCED
                    : EmoteSelectPreferences.TntOptimizerMode.OFF);
            return;
        }
        EmoteSelectPreferences.toggleUiWidget(selected.id());
        // Chat heads integration is synced after its preference flips so the change applies at
        // once.
        if (selected == UiWidget.CHAT_HEADS) ChatHeadsIntegration.sync();
    }

    /**
     * Colour picker writes back through a consumer bound to the selected widget's id.
     */
    private void openHudColor() {
        openColor(ClientTranslations.get("common.color_title", selected.label()),
                EmoteSelectPreferences.hudColor(selected.id()),
                color -> EmoteSelectPreferences.setHudColor(selected.id(), color));
    }

    /**
     * The picker receives this screen as its parent, together with the title, the starting colour
     * and the setter to call.
     */
    private void openColor(String title, int color, IntConsumer consumer) {
        Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, title, color, consumer));
    }

    /**
     * For KEYSTROKES this sets a fixed layout, matching the left-top label standardPositionLabel
     * shows; for other widgets it cycles the stored position.
     */
    private void cycleDefaultPosition() {
        if (selected == UiWidget.KEYSTROKES) {
            EmoteSelectPreferences.setKeystrokesLayout(12, 82, 1.0F);
        } else {
            EmoteSelectPreferences.cycleUiWidgetPosition(selected.id());
        }
    }

    /**
     * Only widgets accepted by hasAction map to a screen here; any other widget yields null and
     * nothing opens.
     */
    private void openFeature() {
        Screen screen = switch (selected) {
            case STATISTICS -> new ClientStatisticsScreen();
            case TREE_MUSIC -> new TreeMusicScreen();
            case TREE_AREAS -> new TreeAreasScreen();
            case CUSTOM_DEATH_MESSAGE -> new CustomDeathMessageScreen(this);
            case TREE_PROFILES -> new TreeProfilesScreen();
            case BETTER_EMOTES -> new BetterEmotesScreen();
            case ITEM_MODEL -> new ItemModelSettingsScreen(this);
            default -> null;
        };
        if (screen != null) Minecraft.getInstance().gui.setScreen(screen);
    }

    /**
     * Priority is list scrollbar, then detail scrollbar, then slider; each maps the pointer
     * straight to a value instead of adding the drag delta.
     */
    @Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        Layout l = layout();
        if (draggingListScrollbar) {
            listScroll = scrollFromThumb(e.y(), l.listY(), l.listH(), listContentHeight(filteredWidgets()), 24);
            return true;
        }
        if (draggingDetailScrollbar) {
            detailScroll = scrollFromThumb(e.y(), l.detailY(), l.detailH(), detailContentHeight(), 28);
            return true;
        }
        if (draggingSlider >= 0) {
            setSliderValue(draggingSlider, e.x(), l.detailX() + 20, l.controlW());
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    /**
     * Releasing any button ends every drag, so a drag cannot stay active after the mouse is let
     * go.
     */
    @Override public boolean mouseReleased(MouseButtonEvent e) {
        draggingListScrollbar = false;
        draggingDetailScrollbar = false;
        draggingSlider = -1;
        return super.mouseReleased(e);
    }

    /**
     * Each wheel notch moves 25 pixels; a positive sy lowers the offset to scroll up, and the
     * result is clamped to the content range.
     */
    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        Layout l = layout();
        if (inside(mx, my, l.listX(), l.listY(), l.listW(), l.listH())) {
            listScroll = clamp(listScroll - sy * 25.0, 0, maxListScroll(l, filteredWidgets()));
            return true;
        }
        if (inside(mx, my, l.detailX() + 10, l.detailY(), l.detailW() - 20, l.detailH())) {
            detailScroll = clamp(detailScroll - sy * 25.0, 0, maxDetailScroll(l));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override public boolean keyPressed(KeyEvent e) {
        if (searchFocused) {
            // 42 = backspace, 40 = enter, 41 = escape
            if (e.key() == 42 && !search.isEmpty()) {
                // Deleting a character widens the filter, so scroll returns to the top and the
                // selection is revalidated.
                search = search.substring(0, search.length() - 1);
                listScroll = 0;
                ensureSelection();
                return true;
            }
            // Enter and escape only leave the search box while it is focused; they are consumed,
            // so escape does not reach the superclass then.
            if (e.key() == 40 || e.key() == 41) {
                searchFocused = false;
                return true;
            }
        }
        return super.keyPressed(e);
    }

    @Override public boolean charTyped(CharacterEvent e) {
        // Allowed characters are consumed while focused even when the 32-character limit drops
        // them.
        if (searchFocused && e.isAllowedChatCharacter()) {
            if (search.length() < 32) {
                search += e.codepointAsString();
                listScroll = 0;
                ensureSelection();
            }
            return true;
        }
        return super.charTyped(e);
    }

    /**
     * Hit area spans the track plus 5 pixels on each side; a press jumps the value to the pointer
     * at once and then records the index for mouseDragged.
     */
    private boolean startSlider(double mx, double my, int x, int y, int w, int index, boolean enabled) {
        if (!enabled || !inside(mx, my, sliderX(x, w) - 5, y + 2, sliderW(w) + 10, CONTROL_H - 2)) return false;
        draggingSlider = index;
        setSliderValue(index, mx, x, w);
        return true;
    }

    private void setSliderValue(int index, double mx, int x, int w) {
        // t is the pointer's fraction along the track, clamped to 0..1, with the width floored at
        // 1 to avoid dividing by zero. Each case maps t linearly onto the range slider() draws,
        // e.g. index 2 gives 1 + 0.5 × 7 = 4.5 at the midpoint.
        float t = (float) clamp((mx - sliderX(x, w)) / Math.max(1, sliderW(w)), 0.0, 1.0);
        switch (index) {
            case 0 -> EmoteSelectPreferences.setHudRainbowSpeed(selected.id(), 0.1F + t * 4.9F);
            case 1 -> EmoteSelectPreferences.setGlintSpeed(0.25F + t * 3.75F);
            case 2 -> EmoteSelectPreferences.setBlockOutlineWidth(1.0F + t * 7.0F);
            case 3 -> EmoteSelectPreferences.setColorSaturationHue(-1.0F + t * 2.0F);
            case 4 -> EmoteSelectPreferences.setColorSaturationSaturation(t * 2.0F);
            case 5 -> EmoteSelectPreferences.setColorSaturationBrightness(0.02F + t * 1.98F);
            case 6 -> EmoteSelectPreferences.setColorSaturationContrast(t * 2.0F);
            case 7 -> EmoteSelectPreferences.setArmorVisibility(EquipmentSlot.HEAD, t);
            case 8 -> EmoteSelectPreferences.setArmorVisibility(EquipmentSlot.CHEST, t);
            case 9 -> EmoteSelectPreferences.setArmorVisibility(EquipmentSlot.LEGS, t);
            case 10 -> EmoteSelectPreferences.setArmorVisibility(EquipmentSlot.FEET, t);
            default -> { }
        }
    }

    /**
     * A drag starts only when the list overflows and the press lands in the 11-pixel strip at the
     * list's right edge.
     */
    private boolean startListScrollbarDrag(double mx, double my, Layout l) {
        if (maxListScroll(l, filteredWidgets()) <= 0
                || !inside(mx, my, l.listX() + l.listW() - 11, l.listY(), 11, l.listH())) return false;
        draggingListScrollbar = true;
        return true;
    }

    private boolean startDetailScrollbarDrag(double mx, double my, Layout l) {
        if (maxDetailScroll(l) <= 0 || !inside(mx, my, l.detailX() + l.detailW() - 18, l.detailY(), 10, l.detailH())) return false;
        draggingDetailScrollbar = true;
        return true;
    }

    private void drawListScrollbar(GuiGraphicsExtractor g, Layout l, List<UiWidget> widgets, int mx, int my, MenuTheme theme) {
        drawScrollbar(g, l.listX() + l.listW() - 7, l.listY(), l.listH(), listContentHeight(widgets), listScroll, draggingListScrollbar, mx, my, theme, 24);
    }

    private void drawDetailScrollbar(GuiGraphicsExtractor g, Layout l, int mx, int my, MenuTheme theme) {
        drawScrollbar(g, l.detailX() + l.detailW() - 14, l.detailY(), l.detailH(), detailContentHeight(), detailScroll, draggingDetailScrollbar, mx, my, theme, 28);
    }

    /**
     * Draws nothing when the content fits. Thumb height is the visible fraction of the track with
     * a minimum, and its top moves over the remaining track in proportion to scroll / max; for
     * example h 359 and content 810 give thumb 159, max 451, and scroll 225.5 puts the thumb 100
     * pixels down.
     */
    private void drawScrollbar(GuiGraphicsExtractor g, int x, int y, int h, int contentH, double scroll,
            boolean dragging, int mx, int my, MenuTheme theme, int minThumb) {
        int max = Math.max(0, contentH - h);
        if (max <= 0) return;
        int thumbH = Math.max(minThumb, Math.round(h * ((float) h / contentH)));
        int thumbY = y + Math.round((h - thumbH) * ((float) scroll / max));
        boolean hovered = dragging || inside(mx, my, x - 3, thumbY, 9, thumbH);
        g.fill(x, y, x + 3, y + h, 0x66344257);
        g.fill(x - 2, thumbY, x + 5, thumbY + thumbH, hovered ? 0xFFFFFFFF : theme.accent());
    }

    /**
     * Inverse of drawScrollbar: the thumb's centre follows the pointer, so (mouseY − y − thumbH /
     * 2) / (h − thumbH) becomes the scroll fraction, clamped to 0..max. Using max(h, contentH)
     * keeps the thumb no taller than the track.
     */
    private double scrollFromThumb(double mouseY, int y, int h, int contentH, int minThumb) {
        int max = Math.max(0, contentH - h);
        int thumbH = Math.max(minThumb, Math.round(h * ((float) h / Math.max(h, contentH))));
        float t = (float) ((mouseY - y - thumbH / 2.0) / Math.max(1, h - thumbH));
        return clamp(t * max, 0, max);
    }

    /**
     * Rebuilt on every call. Matches the trimmed, lower-cased needle against the lower-cased label
     * or the raw id, then sorts by label using a collator at primary strength, which ignores case
     * and accent differences.
     */
    private List<UiWidget> filteredWidgets() {
        String needle = search.trim().toLowerCase(Locale.ROOT);
        List<UiWidget> result = new ArrayList<>();
        for (UiWidget widget : UiWidget.values()) {
            if (needle.isEmpty()
                    || widget.label().toLowerCase(Locale.ROOT).contains(needle)
                    || widget.id().contains(needle)) {
                result.add(widget);
            }
        }
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        result.sort((a, b) -> collator.compare(a.label(), b.label()));
        return result;
    }

    /**
     * An empty result leaves the current selection unchanged, so its details stay visible while
     * nothing is listed.
     */
    private void ensureSelection() {
        List<UiWidget> visible = filteredWidgets();
        if (!visible.isEmpty() && !visible.contains(selected)) {
            selected = visible.getFirst();
            detailScroll = 0;
        }
    }

    /**
     * Must sum exactly what drawDetailContent draws. For a HUD widget with all sections expanded,
     * no multiplayer note and no Advanced or Actions: 24 + 25 + 7, plus 24 + 100 + 7, plus 24 + 50
     * + 7, gives 268. VOICE_CHAT uses a fixed 110 for its status text.
     */
    private int detailContentHeight() {
        if (selected == UiWidget.VOICE_CHAT) {
            return 110;
        }

        int h = SECTION_H + (generalExpanded ? CONTROL_H
                + (requiresMultiplayer(selected) && !Minecraft.getInstance().isMultiplayerServer() ? CONTROL_H : 0)
                + GAP : 0);
        if (isHudConfigurable(selected)) {
            h += SECTION_H + (appearanceExpanded ? CONTROL_H * 4 + GAP : 0);
            h += SECTION_H + (layoutExpanded ? CONTROL_H * 2 + GAP : 0);
        }
        if (hasAdvanced(selected)) h += SECTION_H + (advancedExpanded ? advancedHeight(selected) + GAP : 0);
        if (hasAction(selected)) h += SECTION_H + (actionsExpanded ? CONTROL_H : 0);
        return h;
    }

    /**
     * Control count of each widget's Advanced section times CONTROL_H; zero means no Advanced
     * section, which hasAdvanced relies on.
     */
    private int advancedHeight(UiWidget widget) {
        return switch (widget) {
            case ARMOR, HIT_COLOR, CUSTOM_GLINT, TNT_OPTIMIZER -> CONTROL_H * 2;
            case LOCATOR_BAR, XP_BAR -> CONTROL_H * 3;
            case BLOCK_OUTLINE, ARMOR_VISIBILITY -> CONTROL_H * 4;
            case COLOR_SATURATION -> CONTROL_H * 5;
            default -> 0;
        };
    }

    private boolean hasAdvanced(UiWidget widget) { return advancedHeight(widget) > 0; }

    private boolean hasAction(UiWidget widget) {
        return widget == UiWidget.STATISTICS || widget == UiWidget.TREE_MUSIC || widget == UiWidget.TREE_AREAS
                || widget == UiWidget.CUSTOM_DEATH_MESSAGE || widget == UiWidget.TREE_PROFILES
                || widget == UiWidget.BETTER_EMOTES || widget == UiWidget.ITEM_MODEL;
    }

    /**
     * Any widget absent from this list gets the Appearance and Layout sections through
     * isHudConfigurable.
     */
    private boolean hasPositionButton(UiWidget widget) {
        return widget != UiWidget.DAMAGE_NUMBERS && widget != UiWidget.CHAT_HEADS
                && widget != UiWidget.PLAYER_HEAD_LOCATORBAR && widget != UiWidget.LOCATOR_BAR
                && widget != UiWidget.CUSTOM_GLINT && widget != UiWidget.BLOCK_OUTLINE && widget != UiWidget.XP_BAR
                && widget != UiWidget.ARMOR_VISIBILITY && widget != UiWidget.NO_FOG
                && widget != UiWidget.RED_ENTITY_CROSSHAIR && widget != UiWidget.TNT_OPTIMIZER
                && widget != UiWidget.COLOR_SATURATION && widget != UiWidget.HIT_COLOR
                && widget != UiWidget.STATISTICS && widget != UiWidget.TREE_MUSIC && widget != UiWidget.TREE_AREAS
                && widget != UiWidget.CUSTOM_DEATH_MESSAGE && widget != UiWidget.TREE_PROFILES
                && widget != UiWidget.BETTER_EMOTES && widget != UiWidget.LIGHTLEVEL
                && widget != UiWidget.VOICE_CHAT && widget != UiWidget.NO_WHEEL
                && widget != UiWidget.TNT_TIMER
                && widget != UiWidget.KILL_MESSAGE
                && widget != UiWidget.ITEM_MODEL;
    }

    private boolean isHudConfigurable(UiWidget widget) {
        return widget == UiWidget.KEYSTROKES || hasPositionButton(widget);
    }

    private boolean requiresMultiplayer(UiWidget widget) {
        return widget == UiWidget.PLAYER_HEAD_LOCATORBAR;
    }

    private String standardPositionLabel() {
        return selected == UiWidget.KEYSTROKES
                ? ClientTranslations.get("position.left_top")
                : EmoteSelectPreferences.uiWidgetPosition(selected.id()).label();
    }

    /**
     * Slider track starts at 3/5 of the control width, at least 82 pixels in, and takes the rest
     * minus 2 pixels, at least 38; for controlW 495 that is an offset of 297 and a width of 196.
     */
    private int sliderX(int x, int w) { return x + Math.max(82, w * 3 / 5); }
    private int sliderW(int w) { return Math.max(38, w - Math.max(82, w * 3 / 5) - 2); }
    private int listContentHeight(List<UiWidget> widgets) { return widgets.size() * LIST_ROW_H; }
    /**
     * 11 pixels are reserved for the scrollbar only while the list overflows.
     */
    private int listScrollbarReserve(Layout l, List<UiWidget> widgets) {
        return maxListScroll(l, widgets) > 0 ? 11 : 0;
    }
    private int maxListScroll(Layout l, List<UiWidget> widgets) { return Math.max(0, listContentHeight(widgets) - l.listH()); }
    private int maxDetailScroll(Layout l) { return Math.max(0, detailContentHeight() - l.detailH()); }
    /**
     * Recomputes both upper limits from the current filter and expanded sections before clamping.
     */
    private void clampScroll(Layout l) {
        listScroll = clamp(listScroll, 0, maxListScroll(l, filteredWidgets()));
        detailScroll = clamp(detailScroll, 0, maxDetailScroll(l));
    }

    /**
     * Panel is at most 760 × 470, with a 10-pixel margin on each side, centred; the left column is
     * a third of the width, clamped to 122..216. For an 854 × 480 screen: panel 760 × 460 at (47,
     * 10), list from y 99 with height 359, details from x 264, y 68, 543 wide and 390 high.
     */
    private Layout layout() {
        int w = Math.min(760, width - 20);
        int h = Math.min(470, height - 20);
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        int leftW = Math.max(122, Math.min(216, w / 3));
        int searchX = x + 12, searchY = y + HEADER_H + 11, searchW = leftW - 24;
        int listX = searchX, listY = searchY + SEARCH_H + 10, listH = Math.max(80, y + h - listY - 12);
        int dividerX = x + leftW, detailX = dividerX + 1, detailY = y + HEADER_H + 12;
        int detailW = x + w - detailX;
        int detailH = Math.max(100, y + h - detailY - 12);
        return new Layout(x, y, w, h, searchX, searchY, searchW, listX, listY, leftW - 24, listH,
                dividerX, detailX, detailY, detailW, detailH);
    }

    private String trim(String text, int maxWidth) {
        // Widths of 8 or less return the text uncut; otherwise it is cut to fit the width minus
        // the ellipsis, then "..." is appended.
        if (maxWidth <= 8 || font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    private static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the left and top edges are inside, the right and bottom edges are not.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Geometry for one frame or event, built by layout() from the current screen size and never
     * stored between calls.
     */
    private record Layout(int x, int y, int w, int h, int searchX, int searchY, int searchW,
            int listX, int listY, int listW, int listH, int dividerX, int detailX, int detailY,
            int detailW, int detailH) {
        /**
         * Control width leaves 48 pixels of the detail pane for padding and scrollbar, but never
         * drops below 120.
         */
        int controlW() { return Math.max(120, detailW - 48); }
    }
}
