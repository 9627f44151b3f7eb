/*
 * Shows a centred settings panel of stacked buttons for one HUD widget and applies each click
 * straight to the preferences. `extractRenderState` and `mouseClicked` each work out the same
 * layout independently. Buttons are 190 by 22 pixels, start 54 pixels below the panel top, and
 * step down by 28. Both methods must therefore keep the same button order and the same armor-only
 * additions. Key codes 41 and 8 return to the general UI settings screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class HudWidgetSettingsScreen extends Screen {
    private static final int WIDTH = 238;
    /**
     * Five buttons need 54 + 4 × 28 + 22 = 188 pixels, so this height leaves a 14-pixel bottom
     * margin.
     */
    private static final int DEFAULT_HEIGHT = 202;
    /**
     * The two extra armor buttons add 2 × 28 = 56 to the default height, which keeps the same
     * 14-pixel margin.
     */
    private static final int ARMOR_HEIGHT = 258;
    private static final int BUTTON_WIDTH = 190;
    private static final int BUTTON_HEIGHT = 22;
    private final UiWidget widget;

    protected HudWidgetSettingsScreen(UiWidget widget) {
        super(Component.literal(widget.label()));
        this.widget = widget;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        extractTransparentBackground(context);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        int panelX = (width - WIDTH) / 2;
        int panelHeight = panelHeight();
        // The panel is centred vertically, but its top never goes above 8. For example, a
        // 180-pixel-tall window with the 202-pixel panel gives (180 - 202) / 2 = -11, which
        // becomes 8.
        int panelY = Math.max(8, (height - panelHeight) / 2);
        // A dark rectangle offset by 5 and 6 pixels is drawn first as a drop shadow behind the
        // panel.
        context.fill(panelX + 5, panelY + 6, panelX + WIDTH + 5, panelY + panelHeight + 6, 0x99000000);
        context.fillGradient(panelX, panelY, panelX + WIDTH, panelY + panelHeight, theme.panelTop(), theme.panelBottom());
        context.outline(panelX, panelY, WIDTH, panelHeight, theme.accent());
        // The header band is 42 pixels tall, with a 2-pixel accent line as its bottom edge and a
        // small yellow bar beside the title.
        context.fill(panelX, panelY, panelX + WIDTH, panelY + 42, 0xEE1A2438);
        context.fill(panelX, panelY + 40, panelX + WIDTH, panelY + 42, 0xFF65C7FF);
        context.fill(panelX + 12, panelY + 10, panelX + 17, panelY + 32, 0xFFFFD166);
        drawText(context, trim(widget.label(), 184), panelX + 26, panelY + 10, 0xFFFFFFFF);

        // Buttons start at an x offset of 24, which centres them because (238 - 190) / 2 = 24.
        int y = panelY + 54;
        drawButton(context, panelX + 24, y, ClientTranslations.get("common.status", onOff(EmoteSelectPreferences.isUiWidgetEnabled(widget.id()))), mouseX, mouseY, theme);
        y += 28;
        drawButton(context, panelX + 24, y, ClientTranslations.get("common.color"), mouseX, mouseY, theme);
        y += 28;
        drawButton(context, panelX + 24, y, ClientTranslations.get("common.background", EmoteSelectPreferences.hudTransparent(widget.id()) ? ClientTranslations.get("common.transparent") : ClientTranslations.get("common.solid")), mouseX, mouseY, theme);
        y += 28;
        // Only the armor widget has these two extra buttons, and every button below them moves
        // down by 56 pixels.
        if (widget == UiWidget.ARMOR) {
            drawButton(context, panelX + 24, y, ClientTranslations.get("armor_hud.slot_style", onOff(EmoteSelectPreferences.armorHudSlots())), mouseX, mouseY, theme);
            y += 28;
            drawButton(context, panelX + 24, y, ClientTranslations.get("armor_hud.layout", ClientTranslations.get(EmoteSelectPreferences.armorHudVertical() ? "armor_hud.vertical" : "armor_hud.horizontal")), mouseX, mouseY, theme);
            y += 28;
        }
        drawButton(context, panelX + 24, y, ClientTranslations.get("common.free_position"), mouseX, mouseY, theme);
        y += 28;
        drawButton(context, panelX + 24, y, ClientTranslations.get("common.default_position", standardPositionLabel()), mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        if (mouseButtonEvent.button() != 1) {
            return super.mouseClicked(mouseButtonEvent, doubleClick);
        }
        // Works out the first button's corner with the same formulas as the drawing code, then
        // walks down the buttons in the same 28-pixel steps.
        int x = (width - WIDTH) / 2 + 24;
        int y = Math.max(8, (height - panelHeight()) / 2) + 54;
        if (inside(mouseButtonEvent.x(), mouseButtonEvent.y(), x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // For the timer the status button starts or stops the countdown instead of toggling
            // visibility. A countdown counts as on while it has an end time, run out or not.
            if (widget == UiWidget.TIMER) {
                if (EmoteSelectPreferences.timerEndMillis() > 0L) {
                    EmoteSelectPreferences.stopTimer();
                } else {
                    Minecraft.getInstance().gui.setScreen(new TimerDurationScreen());
                }
            } else {
                EmoteSelectPreferences.toggleUiWidget(widget.id());
            }
            return true;
        }
        y += 28;
        if (inside(mouseButtonEvent.x(), mouseButtonEvent.y(), x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // The colour picker gets this screen and a callback that stores the chosen colour for
            // this widget's id.
            Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, ClientTranslations.get("common.color_title", widget.label()), EmoteSelectPreferences.hudColor(widget.id()), color -> EmoteSelectPreferences.setHudColor(widget.id(), color)));
            return true;
        }
        y += 28;
        if (inside(mouseButtonEvent.x(), mouseButtonEvent.y(), x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            EmoteSelectPreferences.toggleHudTransparent(widget.id());
            return true;
        }
        y += 28;
        if (widget == UiWidget.ARMOR) {
            if (inside(mouseButtonEvent.x(), mouseButtonEvent.y(), x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
                EmoteSelectPreferences.toggleArmorHudSlots();
                return true;
            }
            y += 28;
            if (inside(mouseButtonEvent.x(), mouseButtonEvent.y(), x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
                EmoteSelectPreferences.toggleArmorHudVertical();
                return true;
            }
            y += 28;
        }
        if (inside(mouseButtonEvent.x(), mouseButtonEvent.y(), x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // Keystrokes have their own position screen. Every other widget uses the generic
            // free-position editor.
            Minecraft.getInstance().gui.setScreen(widget == UiWidget.KEYSTROKES ? new KeystrokesPositionScreen() : new HudWidgetPositionScreen(widget));
            return true;
        }
        y += 28;
        if (inside(mouseButtonEvent.x(), mouseButtonEvent.y(), x, y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            // For ordinary widgets this button cycles through preset positions. For keystrokes it
            // resets the layout to 12, 82 at scale 1.
            if (widget != UiWidget.KEYSTROKES) {
                EmoteSelectPreferences.cycleUiWidgetPosition(widget.id());
            } else {
                EmoteSelectPreferences.setKeystrokesLayout(12, 82, 1.0F);
            }
            return true;
        }
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        if (keyEvent.key() == 41 || keyEvent.key() == 8) {
            Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
            return true;
        }
        return super.keyPressed(keyEvent);
    }

    public boolean isPauseScreen() {
        return false;
    }

    private void drawButton(GuiGraphicsExtractor context, int x, int y, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        // A translucent shadow offset by 2 and 3 pixels is drawn under each button before its face
        // and outline.
        context.fill(x + 2, y + 3, x + BUTTON_WIDTH + 2, y + BUTTON_HEIGHT + 3, 0x66000000);
        context.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
        context.outline(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? theme.text() : theme.accent());
        // Labels are trimmed to 12 pixels less than the button width, leaving 6 pixels of margin
        // on each side.
        context.centeredText(font, trim(label, BUTTON_WIDTH - 12), x + BUTTON_WIDTH / 2, y + 7, 0xFFFFFFFF);
    }

    private void drawText(GuiGraphicsExtractor context, String text, int x, int y, int color) {
        switch (EmoteSelectPreferences.menuFont()) {
            case SHADOW -> context.text(font, text, x, y, color, true);
            // The bold style is imitated by drawing the text twice, the second copy 1 pixel to the
            // right.
            case BOLD -> {
                context.text(font, text, x, y, color);
                context.text(font, text, x + 1, y, color);
            }
            default -> context.text(font, text, x, y, color);
        }
    }

    private String trim(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        // The text is cut to the allowed width minus the width of the ellipsis before the ellipsis
        // is added, so the result still fits within `maxWidth`.
        return font.plainSubstrByWidth(value, maxWidth - font.width("..."))+"...";
    }

    private String standardPositionLabel() {
        // Keystrokes always show the fixed left-top label, because their default-position button
        // resets them to one fixed layout instead of cycling presets.
        return widget == UiWidget.KEYSTROKES ? ClientTranslations.get("position.left_top") : EmoteSelectPreferences.uiWidgetPosition(widget.id()).label();
    }

    private int panelHeight() {
        return widget == UiWidget.ARMOR ? ARMOR_HEIGHT : DEFAULT_HEIGHT;
    }

    private static String onOff(boolean enabled) {
        return ClientTranslations.get(enabled ? "common.on" : "common.off");
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
