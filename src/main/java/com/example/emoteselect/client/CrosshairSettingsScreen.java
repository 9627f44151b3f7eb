/*
 * Draws and drives a scrollable editor for the crosshair preferences held in
 * EmoteSelectPreferences, with a live preview on the left and a settings column on the right. On
 * each draw and on most events, layout() derives all rectangles from the current screen size, and
 * the draw methods read preference values directly, so nothing is cached between frames. Clicks
 * are resolved by handleSettingsClick, which walks the same row sequence as drawSettingsContent
 * and contentHeight, so the three must stay in step when a row is added or moved. A slider drag is
 * held open through draggingSlider and a scrollbar drag through draggingScrollbar until the mouse
 * is released.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class CrosshairSettingsScreen extends Screen {
    /**
     * Vertical pitch of one settings row; the wheel step in mouseScrolled and the slider hit
     * height in startSlider use the same 24.
     */
    private static final int ROW_H = 24;
    /**
     * Height of a section header, also reused as the click height of toggle and button rows.
     */
    private static final int SECTION_H = 22;
    private static final int SECTION_GAP = 8;
    /**
     * Height of the three fixed rows above the first section: 3 rows of 24.
     */
    private static final int TOP_ROWS_H = 72;
    /**
     * Screen restored by Done and by onClose.
     */
    private final Screen parent;
    /**
     * Index of the slider being dragged, matching the index cases in setSliderValue, or -1 when
     * none is held.
     */
    private int draggingSlider = -1;
    private boolean draggingScrollbar;
    /**
     * Scroll position in pixels from the top of the settings content, kept in 0..maxScroll by
     * clampScroll and rounded only when drawing.
     */
    private double scrollOffset;
    /**
     * Switches only the preview between its normal and target look; it is a screen field and is
     * not written to the preferences.
     */
    private boolean previewTarget;
    /**
     * Collapse state of the three sections; each flag changes contentHeight and therefore the
     * scroll range.
     */
    private boolean formExpanded = true;
    private boolean outlineExpanded = true;
    private boolean effectsExpanded = true;

    /**
     * Title text comes from the same translation key as the settings column heading.
     */
    public CrosshairSettingsScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("hub.crosshair.settings")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        this.extractTransparentBackground(g);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        Layout l = this.layout();
        // Re-clamped every frame because a resize can shrink the scroll range below the stored
        // offset.
        this.clampScroll(l);
        // Panel shadow, offset 5 px right and 7 px down.
        g.fill(l.x() + 5, l.y() + 7, l.x() + l.w() + 5, l.y() + l.h() + 7, -1728053248);
        g.fillGradient(l.x(), l.y(), l.x() + l.w(), l.y() + l.h(), theme.panelTop(), theme.panelBottom());
        g.outline(l.x(), l.y(), l.w(), l.h(), theme.accent());
        // Header band 42 px tall; the next fill draws a 2 px accent rule along its bottom edge.
        g.fill(l.x(), l.y(), l.x() + l.w(), l.y() + 42, -1441127368);
        g.fill(l.x(), l.y() + 40, l.x() + l.w(), l.y() + 42, theme.accent());
        g.centeredText(this.font, ClientTranslations.get("hub.crosshair.maker"), l.x() + l.w() / 2, l.y() + 15, -1);
        // Footer divider 10 px above the button row.
        g.fill(l.x(), l.footerY() - 10, l.x() + l.w(), l.footerY() - 8, theme.accent());
        this.drawPreview(g, l, theme);
        this.drawSettings(g, l, mx, my, theme);
        // Reset and Done sit at fixed x offsets and widths that mouseClicked repeats in its hit
        // boxes; change both together.
        this.button(g, l.x() + 22, l.footerY(), 116, ClientTranslations.get("common.reset"), false, mx, my, theme, true);
        this.button(g, l.x() + l.w() - 122, l.footerY(), 100, ClientTranslations.get("common.done"), false, mx, my, theme, true);
    }

    /**
     * Shows the crosshair centred in a dark box with faint guide lines through the centre, plus a
     * caption naming the preview state.
     */
    private void drawPreview(GuiGraphicsExtractor g, Layout l, MenuTheme theme) {
        g.text(this.font, ClientTranslations.get("hub.crosshair.preview"), l.previewX(), l.previewY() - 15, -4602141);
        g.fill(l.previewX(), l.previewY(), l.previewX() + l.previewW(), l.previewY() + l.previewH(), -16250094);
        g.outline(l.previewX(), l.previewY(), l.previewW(), l.previewH(), -2008328075);
        // Horizontal and vertical guides through the box centre, inset 8 px from each edge.
        g.fill(l.previewX() + 8, l.previewY() + l.previewH() / 2, l.previewX() + l.previewW() - 8, l.previewY() + l.previewH() / 2 + 1, 858274390);
        g.fill(l.previewX() + l.previewW() / 2, l.previewY() + 8, l.previewX() + l.previewW() / 2 + 1, l.previewY() + l.previewH() - 8, 858274390);
        // Draws the crosshair from the current preferences at the box centre, in the state picked
        // by previewTarget.
        TreeCrosshairRenderer.renderPreview(g, l.previewX() + l.previewW() / 2, l.previewY() + l.previewH() / 2, 3, this.previewTarget);
        g.centeredText(
                this.font,
                ClientTranslations.get(
                        this.previewTarget ? "hub.crosshair.preview_target_state" : "hub.crosshair.preview_normal_state"
                ),
                l.previewX() + l.previewW() / 2,
                l.previewY() + l.previewH() + 9,
                theme.warmAccent()
        );
    }

    private void drawSettings(GuiGraphicsExtractor g, Layout l, int mx, int my, MenuTheme theme) {
        g.text(this.font, ClientTranslations.get("hub.crosshair.settings"), l.settingsX(), l.settingsY() - 15, -4602141);
        // Frame around the settings column, 6 px wider on each side and 4 px taller top and
        // bottom; mouseClicked and mouseScrolled test this same rectangle.
        g.fill(l.settingsX() - 6, l.settingsY() - 4, l.settingsX() + l.settingsW() + 6, l.settingsY() + l.settingsH() + 4, 1426590482);
        g.outline(l.settingsX() - 6, l.settingsY() - 4, l.settingsW() + 12, l.settingsH() + 8, 1431001205);
        // Clips scrolled content to the visible column; when scrolling is possible the right 12 px
        // are left out of the clip so rows do not paint under the scrollbar.
        g.enableScissor(l.settingsX() - 4, l.settingsY(), l.settingsX() + l.settingsW() - this.scrollbarReserve(l), l.settingsY() + l.settingsH());
        // Content is drawn as if unscrolled, starting scrollOffset pixels above the column top;
        // mouseClicked undoes this by adding scrollOffset to the click y.
        this.drawSettingsContent(g, l.settingsX(), l.settingsY() - (int) Math.round(this.scrollOffset), l.controlW(), mx, my, theme);
        g.disableScissor();
        this.drawScrollbar(g, l, mx, my, theme);
    }

    /**
     * Draws every row top to bottom. Positions advance by ROW_H per row and by the value returned
     * from drawSection per header, and handleSettingsClick must follow the same order and steps.
     * Each slider index argument selects both the value format in slider and the setter in
     * setSliderValue.
     */
    private void drawSettingsContent(GuiGraphicsExtractor g, int x, int y, int w, int mx, int my, MenuTheme theme) {
        this.toggle(
                g, x, y, w, ClientTranslations.get("hub.crosshair.enabled_short"), EmoteSelectPreferences.treeCrosshairEnabled(), mx, my, theme, true
        );
        this.button(g, x, y + 24, w, ClientTranslations.get("common.color"), false, mx, my, theme, true);
        this.toggle(g, x, y + 48, w, ClientTranslations.get("hub.crosshair.preview_target"), this.previewTarget, mx, my, theme, true);
        // First section header starts after the three fixed rows plus a gap, at y + 80.
        int cy = y + TOP_ROWS_H + SECTION_GAP;
        cy = this.drawSection(g, x, cy, w, ClientTranslations.get("hub.crosshair.shape"), this.formExpanded, mx, my, theme);
        if (this.formExpanded) {
            // The min and max passed here must match the range that setSliderValue maps for the
            // same index, here 1..8.
            this.slider(
                    g, x, cy, w, ClientTranslations.get("hub.crosshair.thickness"), EmoteSelectPreferences.treeCrosshairThickness(), 1, 8, mx, my, 0, true
            );
            cy += ROW_H;
            this.slider(
                    g, x, cy, w, ClientTranslations.get("hub.crosshair.length"), EmoteSelectPreferences.treeCrosshairWidth(), 2, 24, mx, my, 1, true
            );
            cy += ROW_H;
            this.slider(
                    g, x, cy, w, ClientTranslations.get("hub.crosshair.gap"), EmoteSelectPreferences.treeCrosshairGap(), 0, 30, mx, my, 2, true
            );
            cy += ROW_H;
            // Opacity is stored in 0..1 and shown as 0..100, so it goes through the float overload
            // and prints as a percent under index 3.
            this.slider(
                    g,
                    x,
                    cy,
                    w,
                    ClientTranslations.get("hub.crosshair.opacity"),
                    EmoteSelectPreferences.treeCrosshairOpacity() * 100.0F,
                    0.0F,
                    100.0F,
                    mx,
                    my,
                    3,
                    true
            );
            cy += ROW_H;
            this.toggle(g, x, cy, w, ClientTranslations.get("hub.crosshair.center_dot"), EmoteSelectPreferences.treeCrosshairCenterDot(), mx, my, theme, true);
            cy += ROW_H;
            // Dot size is drawn greyed out, and ignores clicks, while the centre dot is off.
            this.slider(
                    g,
                    x,
                    cy,
                    w,
                    ClientTranslations.get("hub.crosshair.center_dot_size"),
                    EmoteSelectPreferences.treeCrosshairCenterDotSize(),
                    1,
                    15,
                    mx,
                    my,
                    4,
                    EmoteSelectPreferences.treeCrosshairCenterDot()
            );
            // The gap after the last row of an open section is counted by sectionHeight as well.
            cy += ROW_H + SECTION_GAP;
        }

        cy = this.drawSection(
                g, x, cy, w, ClientTranslations.get("hub.crosshair.outline_short"), this.outlineExpanded, mx, my, theme
        );
        if (this.outlineExpanded) {
            this.toggle(g, x, cy, w, ClientTranslations.get("hub.crosshair.outline_short"), EmoteSelectPreferences.treeCrosshairOutline(), mx, my, theme, true);
            cy += ROW_H;
            // Outline colour button is enabled only while the outline is on; the click handler
            // checks the same preference.
            this.button(
                    g,
                    x,
                    cy,
                    w,
                    ClientTranslations.get("hub.crosshair.outline_color"),
                    false,
                    mx,
                    my,
                    theme,
                    EmoteSelectPreferences.treeCrosshairOutline()
            );
            cy += ROW_H;
            this.slider(
                    g,
                    x,
                    cy,
                    w,
                    ClientTranslations.get("hub.crosshair.outline_thickness"),
                    EmoteSelectPreferences.treeCrosshairOutlineThickness(),
                    1,
                    5,
                    mx,
                    my,
                    5,
                    EmoteSelectPreferences.treeCrosshairOutline()
            );
            cy += ROW_H + SECTION_GAP;
        }

        cy = this.drawSection(g, x, cy, w, ClientTranslations.get("hub.crosshair.effects"), this.effectsExpanded, mx, my, theme);
        if (this.effectsExpanded) {
            this.toggle(g, x, cy, w, ClientTranslations.get("hub.crosshair.rainbow_short"), EmoteSelectPreferences.treeCrosshairRainbow(), mx, my, theme, true);
            cy += ROW_H;
            // Rainbow speed uses index 6, shown with one decimal and an x suffix.
            this.slider(
                    g,
                    x,
                    cy,
                    w,
                    ClientTranslations.get("hub.crosshair.rainbow_speed"),
                    EmoteSelectPreferences.treeCrosshairRainbowSpeed(),
                    0.1F,
                    5.0F,
                    mx,
                    my,
                    6,
                    EmoteSelectPreferences.treeCrosshairRainbow()
            );
            cy += ROW_H;
            this.toggle(
                    g,
                    x,
                    cy,
                    w,
                    ClientTranslations.get("hub.crosshair.entity_target"),
                    EmoteSelectPreferences.treeCrosshairEntityTargetColor(),
                    mx,
                    my,
                    theme,
                    true
            );
            cy += ROW_H;
            // Same rule as the outline colour button, keyed on the entity target toggle.
            this.button(
                    g,
                    x,
                    cy,
                    w,
                    ClientTranslations.get("hub.crosshair.entity_target_color"),
                    false,
                    mx,
                    my,
                    theme,
                    EmoteSelectPreferences.treeCrosshairEntityTargetColor()
            );
        }
    }

    /**
     * Draws a clickable header row with a v or > marker for open or closed, and returns the y
     * where its first row starts: 22 px of header plus 6 px spacing.
     */
    private int drawSection(GuiGraphicsExtractor g, int x, int y, int w, String label, boolean expanded, int mx, int my, MenuTheme theme) {
        boolean hovered = inside(mx, my, x, y, w, SECTION_H);
        g.fill(x, y, x + w, y + SECTION_H, hovered ? -299486650 : -870900695);
        g.outline(x, y, w, SECTION_H, hovered ? -1 : theme.accent());
        g.text(this.font, (expanded ? "v " : "> ") + label, x + 8, y + 7, -11930);
        g.fill(x + 8, y + SECTION_H - 3, x + w - 8, y + SECTION_H - 2, 1716912127);
        return y + SECTION_H + 6;
    }

    /**
     * Draws a track and draggable thumb at the right of the column, only when the content is
     * taller than the column.
     */
    private void drawScrollbar(GuiGraphicsExtractor g, Layout l, int mx, int my, MenuTheme theme) {
        int max = this.maxScroll(l);
        if (max <= 0) {
            return;
        }

        int trackX = l.settingsX() + l.settingsW() - 5;
        int trackY = l.settingsY();
        int trackH = l.settingsH();
        // Thumb size is proportional to the visible share, with a 26 px minimum. Example: column
        // 230 tall, content 500: 230 * 0.46 = 105.8, rounded to 106.
        int thumbH = Math.max(26, Math.round(trackH * ((float) trackH / this.contentHeight())));
        // Thumb moves through the free track in proportion to scrollOffset / max; with offset 135
        // of 270 and a free track of 124 it sits 62 px down.
        int thumbY = trackY + Math.round((trackH - thumbH) * ((float) this.scrollOffset / max));
        // Stays highlighted for the whole drag, even when the cursor leaves the thumb.
        boolean hovered = this.draggingScrollbar || inside(mx, my, trackX - 3, thumbY, 8, thumbH);
        g.fill(trackX, trackY, trackX + 3, trackY + trackH, 1714635096);
        g.fill(trackX - 2, thumbY, trackX + 5, thumbY + thumbH, hovered ? -1 : theme.accent());
    }

    /**
     * Resolves clicks in priority order: footer buttons, scrollbar strip, then the settings
     * content; clicks outside the settings frame go to Screen.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean repeated) {
        // Only events whose button() is 1 reach this screen's own controls.
        if (e.button() != 1) {
            return super.mouseClicked(e, repeated);
        }

        Layout l = this.layout();
        // Clamped first so the content coordinates computed below use a valid offset.
        this.clampScroll(l);
        // Footer hit boxes are 18 px tall starting at footerY, in raw screen coordinates since the
        // footer does not scroll.
        if (inside(e.x(), e.y(), l.x() + 22, l.footerY(), 116, 18)) {
            EmoteSelectPreferences.resetTreeCrosshair();
            return true;
        } else if (inside(e.x(), e.y(), l.x() + l.w() - 122, l.footerY(), 100, 18)) {
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        } else if (this.startScrollbarDrag(e.x(), e.y(), l)) {
            return true;
        } else if (!inside(e.x(), e.y(), l.settingsX() - 6, l.settingsY() - 4, l.settingsW() + 12, l.settingsH() + 8)) {
            return super.mouseClicked(e, repeated);
        } else {
            // Adds scrollOffset to map the screen y back into unscrolled content coordinates, the
            // space in which handleSettingsClick lays out rows.
            return this.handleSettingsClick(e.x(), e.y() + this.scrollOffset, l);
        }
    }

    /**
     * Hit-tests the content rows in draw order and applies the first match, returning false when
     * nothing is hit. Toggle and button rows react to a click anywhere across the row width, 22 px
     * down from the row top, not only on the switch or button face. Opening or closing a section
     * re-clamps the scroll because the content height changes.
     */
    private boolean handleSettingsClick(double mx, double my, Layout l) {
        int x = l.settingsX();
        int y = l.settingsY();
        int w = l.controlW();
        if (inside(mx, my, x, y, w, SECTION_H)) {
            EmoteSelectPreferences.toggleTreeCrosshairEnabled();
            return true;
        } else if (inside(mx, my, x, y + 24, w, SECTION_H)) {
            // Opens the colour picker with this screen as its parent and the preference setter as
            // its callback.
            Minecraft.getInstance()
                    .gui
                    .setScreen(
                            new ColorPickerScreen(
                                    this,
                                    ClientTranslations.get("hub.crosshair.color_title"),
                                    EmoteSelectPreferences.treeCrosshairColor(),
                                    EmoteSelectPreferences::setTreeCrosshairColor
                            )
                    );
            return true;
        } else if (inside(mx, my, x, y + 48, w, SECTION_H)) {
            this.previewTarget = !this.previewTarget;
            return true;
        } else {
            // From here cy advances exactly as in drawSettingsContent: SECTION_H + 6 after a
            // header, ROW_H per row, SECTION_GAP after an open section.
            int cy = y + TOP_ROWS_H + SECTION_GAP;
            if (inside(mx, my, x, cy, w, SECTION_H)) {
                this.formExpanded = !this.formExpanded;
                this.clampScroll(l);
                return true;
            } else {
                cy += SECTION_H + 6;
                if (this.formExpanded) {
                    // startSlider also sets the value at once, so a click without any drag still
                    // moves the slider.
                    if (this.startSlider(mx, my, x, cy, w, 0, true)) {
                        return true;
                    }

                    cy += ROW_H;
                    if (this.startSlider(mx, my, x, cy, w, 1, true)) {
                        return true;
                    }

                    cy += ROW_H;
                    if (this.startSlider(mx, my, x, cy, w, 2, true)) {
                        return true;
                    }

                    cy += ROW_H;
                    if (this.startSlider(mx, my, x, cy, w, 3, true)) {
                        return true;
                    }

                    cy += ROW_H;
                    if (inside(mx, my, x, cy, w, SECTION_H)) {
                        EmoteSelectPreferences.toggleTreeCrosshairCenterDot();
                        return true;
                    }

                    cy += ROW_H;
                    if (this.startSlider(mx, my, x, cy, w, 4, EmoteSelectPreferences.treeCrosshairCenterDot())) {
                        return true;
                    }

                    cy += ROW_H + SECTION_GAP;
                }

                if (inside(mx, my, x, cy, w, SECTION_H)) {
                    this.outlineExpanded = !this.outlineExpanded;
                    this.clampScroll(l);
                    return true;
                } else {
                    cy += SECTION_H + 6;
                    if (this.outlineExpanded) {
                        if (inside(mx, my, x, cy, w, SECTION_H)) {
                            EmoteSelectPreferences.toggleTreeCrosshairOutline();
                            return true;
                        }

                        cy += ROW_H;
                        // A disabled row is skipped by its own condition, but cy still advances
                        // past it so later rows keep their positions.
                        if (EmoteSelectPreferences.treeCrosshairOutline() && inside(mx, my, x, cy, w, SECTION_H)) {
                            Minecraft.getInstance()
                                    .gui
                                    .setScreen(
                                            new ColorPickerScreen(
                                                    this,
                                                    ClientTranslations.get("hub.crosshair.outline_color"),
                                                    EmoteSelectPreferences.treeCrosshairOutlineColor(),
                                                    EmoteSelectPreferences::setTreeCrosshairOutlineColor
                                            )
                                    );
                            return true;
                        }

                        cy += ROW_H;
                        if (this.startSlider(mx, my, x, cy, w, 5, EmoteSelectPreferences.treeCrosshairOutline())) {
                            return true;
                        }

                        cy += ROW_H + SECTION_GAP;
                    }

                    if (inside(mx, my, x, cy, w, SECTION_H)) {
                        this.effectsExpanded = !this.effectsExpanded;
                        this.clampScroll(l);
                        return true;
                    } else {
                        cy += SECTION_H + 6;
                        if (this.effectsExpanded) {
                            if (inside(mx, my, x, cy, w, SECTION_H)) {
                                EmoteSelectPreferences.toggleTreeCrosshairRainbow();
                                return true;
                            }

                            cy += ROW_H;
                            if (this.startSlider(mx, my, x, cy, w, 6, EmoteSelectPreferences.treeCrosshairRainbow())) {
                                return true;
                            }

                            cy += ROW_H;
                            if (inside(mx, my, x, cy, w, SECTION_H)) {
                                EmoteSelectPreferences.toggleTreeCrosshairEntityTargetColor();
                                return true;
                            }

                            cy += ROW_H;
                            if (EmoteSelectPreferences.treeCrosshairEntityTargetColor() && inside(mx, my, x, cy, w, SECTION_H)) {
                                Minecraft.getInstance()
                                        .gui
                                        .setScreen(
                                                new ColorPickerScreen(
                                                        this,
                                                        ClientTranslations.get("hub.crosshair.entity_target_color"),
                                                        EmoteSelectPreferences.treeCrosshairEntityTargetColorValue(),
                                                        EmoteSelectPreferences::setTreeCrosshairEntityTargetColorValue
                                                )
                                        );
                                return true;
                            }
                        }

                        // Click inside the frame that hit no control.
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Continues a drag begun in mouseClicked; otherwise hands the event to Screen.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        Layout l = this.layout();
        if (this.draggingScrollbar) {
            int max = this.maxScroll(l);
            int trackH = l.settingsH();
            int thumbH = Math.max(26, Math.round(trackH * ((float) trackH / this.contentHeight())));
            // Maps the cursor to a scroll fraction so the thumb centre follows the cursor;
            // Math.max(1.0, ...) avoids division by zero when the thumb fills the track. Example:
            // track 230, thumb 106, cursor 115 px below the top: (115 - 53) / 124 = 0.5, giving
            // offset 135 of 270.
            float t = (float) ((e.y() - l.settingsY() - thumbH / 2.0) / Math.max(1.0, trackH - thumbH));
            this.scrollOffset = Math.max(0.0, Math.min(max, t * max));
            return true;
        } else if (this.draggingSlider >= 0) {
            // Only the x position matters while dragging, so a slider keeps following the cursor
            // even after it leaves the slider's row.
            this.setSliderValue(this.draggingSlider, e.x(), l.settingsX(), l.controlW());
            return true;
        } else {
            return super.mouseDragged(e, dx, dy);
        }
    }

    /**
     * Scrolls by 24 px, one row, per wheel step inside the settings frame; a positive scrollY
     * moves the content back toward the top.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout l = this.layout();
        if (inside(mouseX, mouseY, l.settingsX() - 6, l.settingsY() - 4, l.settingsW() + 12, l.settingsH() + 8)) {
            this.scrollOffset = Math.max(0.0, Math.min(this.maxScroll(l), this.scrollOffset - scrollY * 24.0));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Ends any slider or scrollbar drag, wherever the button is released.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        this.draggingSlider = -1;
        this.draggingScrollbar = false;
        return super.mouseReleased(event);
    }

    /**
     * Keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Escape returns to the parent, just like Done.
     */
    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    /**
     * Only arms the drag; the offset first changes on the next mouseDragged event. The hit strip
     * is 12 px wide at the column's right edge, wider than the drawn thumb, and the method returns
     * false when there is nothing to scroll.
     */
    private boolean startScrollbarDrag(double mx, double my, Layout l) {
        int max = this.maxScroll(l);
        if (max <= 0) {
            return false;
        }
        int trackX = l.settingsX() + l.settingsW() - 8;
        if (!inside(mx, my, trackX, l.settingsY(), 12, l.settingsH())) {
            return false;
        }
        this.draggingScrollbar = true;
        return true;
    }

    /**
     * Starts a drag when the click falls on the bar's x range within the 24 px row; a disabled
     * slider never starts.
     */
    private boolean startSlider(double mx, double my, int x, int y, int w, int index, boolean enabled) {
        if (enabled && inside(mx, my, this.sliderX(x), y, this.sliderW(w), 24)) {
            this.draggingSlider = index;
            this.setSliderValue(index, mx, x, w);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts a cursor x into a 0..1 fraction along the bar and writes it to the preference
     * chosen by index. Positions left or right of the bar clamp to the minimum or maximum.
     */
    private void setSliderValue(int index, double mx, int x, int w) {
        float t = (float) Math.max(0.0, Math.min(1.0, (mx - this.sliderX(x)) / Math.max(1.0, this.sliderW(w))));
        switch (index) {
            case 0:
                // Integer settings round to the nearest step. Example: t = 0.5 on thickness gives
                // 1 + 3.5 = 4.5, which rounds to 5.
                EmoteSelectPreferences.setTreeCrosshairThickness(Math.round(1.0F + t * 7.0F));
                break;
            case 1:
                EmoteSelectPreferences.setTreeCrosshairLength(Math.round(2.0F + t * 22.0F));
                break;
            case 2:
                EmoteSelectPreferences.setTreeCrosshairGap(Math.round(t * 30.0F));
                break;
            case 3:
                // Opacity keeps the raw fraction; the slider shows it times 100.
                EmoteSelectPreferences.setTreeCrosshairOpacity(t);
                break;
            case 4:
                EmoteSelectPreferences.setTreeCrosshairCenterDotSize(Math.round(1.0F + t * 14.0F));
                break;
            case 5:
                EmoteSelectPreferences.setTreeCrosshairOutlineThickness(Math.round(1.0F + t * 4.0F));
                break;
            case 6:
                // Rainbow speed is not rounded: t = 0.5 gives 0.1 + 2.45 = 2.55.
                EmoteSelectPreferences.setTreeCrosshairRainbowSpeed(0.1F + t * 4.9F);
        }
    }

    /**
     * Widens integer settings to the float overload.
     */
    private void slider(
            GuiGraphicsExtractor g, int x, int y, int w, String label, int value, int min, int max, int mx, int my, int index, boolean enabled
    ) {
        this.slider(g, x, y, w, label, (float) value, (float) min, (float) max, mx, my, index, enabled);
    }

    /**
     * Draws the label on the left, the formatted value on the right, and a bar with a filled part
     * and a knob at the value's position. A disabled slider uses grey colours and gets no hover
     * highlight.
     */
    private void slider(
            GuiGraphicsExtractor g, int x, int y, int w, String label, float value, float min, float max, int mx, int my, int index, boolean enabled
    ) {
        int labelColor = enabled ? -1 : -9537392;
        int centerY = y + 12;
        g.text(this.font, label, x, centerY - 4, labelColor);
        // Index 3 prints a percent and index 6 one decimal with an x, under Locale.ROOT so the
        // decimal mark is always a dot; every other index prints the rounded integer.
        String text = index == 3
                ? Math.round(value) + "%"
                : (index == 6 ? String.format(Locale.ROOT, "%.1fx", value) : Integer.toString(Math.round(value)));
        g.text(this.font, text, x + w - this.font.width(text), centerY - 4, labelColor);
        int sx = this.sliderX(x);
        int sw = this.sliderW(w);
        int sy = centerY - 2;
        // Fraction of the range reached, clamped to 0..1. Example: opacity 0.75 arrives as 75 of
        // 0..100, so t = 0.75, and on a 138 px bar the fill ends 104 px in.
        float t = Math.max(0.0F, Math.min(1.0F, (value - min) / (max - min)));
        int fill = sx + Math.round(t * sw);
        boolean hovered = enabled && inside(mx, my, sx - 5, centerY - 8, sw + 10, 16);
        g.fill(sx, sy, sx + sw, sy + 5, enabled ? -13418152 : -14669768);
        g.fill(sx, sy, fill, sy + 5, enabled ? -10106881 : -11708824);
        // Knob is 9 px wide, from 4 px left to 5 px right of the fill end.
        g.fill(fill - 4, sy - 4, fill + 5, sy + 9, enabled ? (hovered ? -1 : -11930) : -9537392);
    }

    /**
     * Draws a label with a 48 px switch at the right end of the row; the knob sits left when off
     * and right when on.
     */
    private void toggle(GuiGraphicsExtractor g, int x, int y, int w, String label, boolean active, int mx, int my, MenuTheme theme, boolean enabled) {
        int centerY = y + 12;
        g.text(this.font, label, x, centerY - 4, enabled ? -1 : -9537392);
        int tx = x + w - 48;
        boolean hovered = enabled && inside(mx, my, tx, centerY - 9, 48, 18);
        g.fill(tx, centerY - 9, tx + 48, centerY + 9, !enabled ? -14669768 : (active ? -14844275 : (hovered ? -299486650 : -870900695)));
        g.outline(tx, centerY - 9, 48, 18, active && enabled ? -8585294 : theme.accent());
        int knobX = active ? tx + 30 : tx + 5;
        g.fill(knobX, centerY - 5, knobX + 9, centerY + 4, enabled ? -1 : -9537392);
    }

    /**
     * Draws an 18 px tall button starting 3 px below y, with its label centred.
     */
    private void button(GuiGraphicsExtractor g, int x, int y, int w, String label, boolean active, int mx, int my, MenuTheme theme, boolean enabled) {
        boolean hovered = enabled && inside(mx, my, x, y + 3, w, 18);
        g.fill(
                x,
                y + 3,
                x + w,
                y + 21,
                !enabled ? -14669768 : (active ? -299144193 : (hovered ? -299486650 : -870900695))
        );
        g.outline(x, y + 3, w, 18, active && enabled ? -1 : theme.accent());
        g.centeredText(this.font, label, x + w / 2, y + 8, enabled ? -1 : -9537392);
    }

    /**
     * Bar starts 104 px right of the row start, leaving room for the label.
     */
    private int sliderX(int x) {
        return x + 104;
    }

    /**
     * Bar width leaves 154 px of the row for label and value text, but never drops below 58 px.
     */
    private int sliderW(int w) {
        return Math.max(58, w - 154);
    }

    /**
     * Computes every rectangle from the current screen size: a centred panel at most 540 by 430, a
     * fixed-height preview on the left and the settings column filling the rest above the footer.
     * Example at 640 by 360: panel 540 by 340 at (50, 10), footer at y 322, preview 178 wide at x
     * 68, settings column at x 268, 304 wide and 230 tall.
     */
    private Layout layout() {
        // Math.max(1, ...) keeps sizes positive on very small windows.
        int w = Math.min(540, Math.max(1, this.width - 24));
        int h = Math.min(430, Math.max(1, this.height - 20));
        int x = (this.width - w) / 2;
        int y = (this.height - h) / 2;
        int footerY = y + h - 28;
        // Preview width is a third of the panel, held between 132 and 178.
        int previewW = Math.min(178, Math.max(132, w / 3));
        int previewH = 92;
        int previewX = x + 18;
        int previewY = y + 66;
        int settingsX = previewX + previewW + 22;
        int settingsY = y + 66;
        int settingsW = Math.max(154, x + w - settingsX - 18);
        int settingsH = Math.max(1, footerY - settingsY - 16);
        return new Layout(x, y, w, h, footerY, previewX, previewY, previewW, previewH, settingsX, settingsY, settingsW, settingsH);
    }

    /**
     * Total content height used for the scroll range. With all sections open: 80 + (28 + 144 + 8)
     * + (28 + 72 + 8) + (28 + 96 + 8) = 500. With all sections closed: 80 + 3 * 28 = 164.
     */
    private int contentHeight() {
        int total = TOP_ROWS_H + SECTION_GAP;
        // Row counts 6, 3 and 4 must equal the rows that drawSettingsContent draws in each
        // section.
        total += this.sectionHeight(this.formExpanded, 6);
        total += this.sectionHeight(this.outlineExpanded, 3);
        total += this.sectionHeight(this.effectsExpanded, 4);
        return total;
    }

    /**
     * Header plus spacing always count; the rows and the trailing gap count only when open.
     */
    private int sectionHeight(boolean expanded, int rows) {
        return SECTION_H + 6 + (expanded ? rows * ROW_H + SECTION_GAP : 0);
    }

    /**
     * Width kept free for the scrollbar, 12 px only when there is something to scroll.
     */
    private int scrollbarReserve(Layout l) {
        return this.maxScroll(l) > 0 ? 12 : 0;
    }

    /**
     * Zero when all content fits, which hides the scrollbar and disables its drag. Example: 500 px
     * of content in a 230 px column gives 270.
     */
    private int maxScroll(Layout l) {
        return Math.max(0, this.contentHeight() - l.settingsH());
    }

    /**
     * Holds scrollOffset in 0..maxScroll; needed after resizes and section toggles, which both
     * change the range.
     */
    private void clampScroll(Layout l) {
        this.scrollOffset = Math.max(0.0, Math.min(this.maxScroll(l), this.scrollOffset));
    }

    /**
     * Half-open test: the left and top edges are inside and the right and bottom edges outside, so
     * touching rectangles never both match.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /**
     * Screen-space rectangles computed by layout(); the screen builds a fresh one where needed
     * instead of keeping one.
     */
    private record Layout(
            int x,
            int y,
            int w,
            int h,
            int footerY,
            int previewX,
            int previewY,
            int previewW,
            int previewH,
            int settingsX,
            int settingsY,
            int settingsW,
            int settingsH
    ) {
        /**
         * Row width inside the settings column, 12 px narrower so rows stay clear of the scrollbar
         * strip.
         */
        int controlW() {
            return this.settingsW - 12;
        }
    }
}
