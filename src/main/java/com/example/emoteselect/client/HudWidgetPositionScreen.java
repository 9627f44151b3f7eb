/*
 * Lets the player move and resize one HUD widget on a live preview and then saves the result. The
 * constructor reads the saved scale and position, with keystrokes using their own layout
 * preferences and every other widget using per-id HUD preferences. Each frame draws the other
 * HUDs, then the sample widget, its outline, a close button and a hint bar. Mouse drags and
 * scrolling change the fields `x`, `y` and `scale`. The close button, the two close keys and
 * `onClose` all write those fields back, but they open different follow-up screens.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class HudWidgetPositionScreen extends Screen {
    private final UiWidget widget;
    /**
     * Top-left corner of the sample in GUI pixels, kept between 0 and the screen size minus the
     * sample size by `clamp`.
     */
    private int x;
    private int y;
    private float scale;
    /**
     * Set by a button-1 press on the sample and cleared by any release, so `mouseDragged` moves
     * the sample only during that press.
     */
    private boolean dragging;
    /**
     * Distance from the sample's corner to the grab point, so the sample keeps its place under the
     * cursor instead of jumping its corner to it.
     */
    private double dragOffsetX;
    private double dragOffsetY;
    /**
     * Set only on the close-button path, so a later `onClose` does not save and switch screens a
     * second time.
     */
    private boolean closing;

    protected HudWidgetPositionScreen(UiWidget widget) {
        super(Component.literal(ClientTranslations.get("position.edit_title", widget.label())));
        this.widget = widget;
        scale = widget == UiWidget.KEYSTROKES ? EmoteSelectPreferences.keystrokesScale() : EmoteSelectPreferences.hudScale(widget.id());
        x = initialX();
        y = initialY();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        Minecraft minecraft = Minecraft.getInstance();
        // Other HUDs are drawn first so the edited sample and its outline appear on top of them.
        renderOtherHuds(context, minecraft);
        renderSample(context, minecraft);
        int width = sampleWidth(minecraft);
        int height = sampleHeight(minecraft);
        // The outline is padded by 4 pixels on each side, the same margin the two-argument
        // `inside` uses for grabbing.
        context.outline(x - 4, y - 4, width + 8, height + 8, 0xFFFFFFFF);
        drawClose(context, mouseX, mouseY, minecraft);
        String hint = ClientTranslations.get("position.hint");
        // The hint box is the text width plus 6 pixels of padding on each side, centred
        // horizontally with its top 26 pixels above the bottom edge.
        int hintWidth = minecraft.font.width(hint) + 12;
        int hintX = (context.guiWidth() - hintWidth) / 2;
        int hintY = context.guiHeight() - 26;
        context.fill(hintX, hintY, hintX + hintWidth, hintY + 16, 0xCC080C14);
        context.outline(hintX, hintY, hintWidth, 16, 0xAA65C7FF);
        context.text(minecraft.font, hint, hintX + 6, hintY + 5, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // The close button is tested before the sample, so a click where the two overlap closes
        // the screen rather than starting a drag.
        if (mouseButtonEvent.button() == 1 && inside(mouseButtonEvent.x(), mouseButtonEvent.y(), closeX(), closeY(), 18, 18)) {
            saveAndCloseToMods();
            return true;
        }
        if (mouseButtonEvent.button() == 1 && inside(mouseButtonEvent.x(), mouseButtonEvent.y())) {
            dragging = true;
            dragOffsetX = mouseButtonEvent.x() - x;
            dragOffsetY = mouseButtonEvent.y() - y;
            return true;
        }
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        if (dragging) {
            // The upper bound is the screen width minus the sample width, so the whole sample
            // stays on screen; `clamp` pins it to 0 when the sample is wider than the screen.
            x = clamp((int) Math.round(mouseButtonEvent.x() - dragOffsetX), 0, width - sampleWidth(Minecraft.getInstance()));
            y = clamp((int) Math.round(mouseButtonEvent.y() - dragOffsetY), 0, height - sampleHeight(Minecraft.getInstance()));
            return true;
        }
        return super.mouseDragged(mouseButtonEvent, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        dragging = false;
        return super.mouseReleased(mouseButtonEvent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Each scroll step changes the scale by 0.1, limited to 0.6 through 2.4. For example, 2.35
        // plus one step gives 2.45, which is capped to 2.4. This applies wherever the cursor is.
        scale = Math.max(0.6F, Math.min(2.4F, scale + (float) deltaY * 0.1F));
        // A larger scale makes the sample larger, so the position is clamped again to keep it
        // inside the screen.
        x = clamp(x, 0, width - sampleWidth(Minecraft.getInstance()));
        y = clamp(y, 0, height - sampleHeight(Minecraft.getInstance()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Key codes 8 and 41 save and go back to the widget's settings screen.
        if (keyEvent.key() == 8 || keyEvent.key() == 41) {
            saveAndClose();
            return true;
        }
        return super.keyPressed(keyEvent);
    }

    @Override
    public void onClose() {
        if (!closing) {
            saveAndClose();
        }
    }

    public boolean isPauseScreen() {
        return false;
    }

    private void renderSample(GuiGraphicsExtractor context, Minecraft client) {
        if (widget == UiWidget.KEYSTROKES) {
            KeystrokesRenderer.renderAt(context, client, x, y, scale, true);
        } else if (widget == UiWidget.MUSIC_NOW_PLAYING) {
            TreeMusicNowPlayingHudRenderer.renderAt(context, client, x, y, scale, true);
        } else if (widget == UiWidget.ARMOR) {
            ArmorHudRenderer.renderAt(context, client, x, y, scale);
        } else {
            UiOverlayRenderer.renderTextBox(context, client, widget, sampleText(client), x, y, scale);
        }
    }

    private void renderOtherHuds(GuiGraphicsExtractor context, Minecraft client) {
        // Without a player and a level there is no live data, so only the sample is drawn.
        if (client.player == null || client.level == null) {
            return;
        }
        // Only widgets that are actually drawn use up a row, so disabled or skipped widgets leave
        // no gaps.
        int row = 0;
        for (UiWidget other : UiWidget.values()) {
            // The widget being edited and the widgets listed in `isSpecial` are left out of the
            // plain text loop; some of those are drawn by their own renderers below.
            if (other == widget || !EmoteSelectPreferences.isUiWidgetEnabled(other.id()) || isSpecial(other)) {
                continue;
            }
            UiOverlayRenderer.renderTextWidget(context, client, other, EmoteSelectPreferences.uiWidgetPosition(other.id()), row++, UiOverlayRenderer.line(client, other));
        }
        if (widget != UiWidget.KEYSTROKES && EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.KEYSTROKES.id())) {
            KeystrokesRenderer.render(context, client);
        }
        if (widget != UiWidget.POTIONS) {
            UiOverlayRenderer.renderPotionsForPositioning(context, client);
        }
        if (widget != UiWidget.TIMER) {
            ModTimerRenderer.render(context, client);
        }
    }

    private void drawClose(GuiGraphicsExtractor context, int mouseX, int mouseY, Minecraft minecraft) {
        boolean hovered = inside(mouseX, mouseY, closeX(), closeY(), 18, 18);
        context.fill(closeX(), closeY(), closeX() + 18, closeY() + 18, hovered ? 0xEEAA3333 : 0xDD111722);
        context.outline(closeX(), closeY(), 18, 18, hovered ? 0xFFFFFFFF : 0xFFFF6868);
        context.centeredText(minecraft.font, "X", closeX() + 9, closeY() + 5, 0xFFFFFFFF);
    }

    private String sampleText(Minecraft client) {
        // With a world loaded, the sample shows the widget's live line, except for potions and the
        // timer, which always show fixed placeholder text.
        if (client.player != null && client.level != null && widget != UiWidget.POTIONS && widget != UiWidget.TIMER) {
            return UiOverlayRenderer.line(client, widget);
        }
        return switch (widget) {
            case POTIONS -> "Potion Timer";
            case TIMER -> "Timer: 5:00";
            default -> widget.label();
        };
    }

    private int sampleWidth(Minecraft client) {
        if (widget == UiWidget.KEYSTROKES) {
            return KeystrokesRenderer.width(scale);
        }
        if (widget == UiWidget.MUSIC_NOW_PLAYING) {
            return TreeMusicNowPlayingHudRenderer.width(scale);
        }
        if (widget == UiWidget.ARMOR) {
            return ArmorHudRenderer.width(scale);
        }
        // Text samples are the text width plus 8 pixels of padding, times the scale. For example,
        // 50 pixels of text at scale 1.5 gives (50 + 8) × 1.5 = 87.
        return Math.round((client.font.width(sampleText(client)) + 8) * scale);
    }

    private int sampleHeight(Minecraft client) {
        if (widget == UiWidget.KEYSTROKES) {
            return KeystrokesRenderer.height(scale);
        }
        if (widget == UiWidget.MUSIC_NOW_PLAYING) {
            return TreeMusicNowPlayingHudRenderer.height(scale);
        }
        if (widget == UiWidget.ARMOR) {
            return ArmorHudRenderer.height(scale);
        }
        // Text samples are 13 pixels tall before scaling. At scale 1.5 the height is 19.5, which
        // `Math.round` turns into 20.
        return Math.round(13 * scale);
    }

    private int initialX() {
        return widget == UiWidget.KEYSTROKES ? EmoteSelectPreferences.keystrokesX() : EmoteSelectPreferences.hudX(widget.id(), 8);
    }

    private int initialY() {
        return widget == UiWidget.KEYSTROKES ? EmoteSelectPreferences.keystrokesY() : EmoteSelectPreferences.hudY(widget.id(), 8);
    }

    /**
     * Used by the keys and by `onClose`. It saves the layout and returns to the settings screen
     * for this widget.
     */
    private void saveAndClose() {
        if (widget == UiWidget.KEYSTROKES) {
            EmoteSelectPreferences.setKeystrokesLayout(x, y, scale);
        } else {
            EmoteSelectPreferences.setHudLayout(widget.id(), x, y, scale);
        }
        Minecraft.getInstance().gui.setScreen(new HudWidgetSettingsScreen(widget));
    }

    /**
     * Used by the close button. It marks `closing`, saves the same layout, and goes to the general
     * UI settings screen instead.
     */
    private void saveAndCloseToMods() {
        closing = true;
        if (widget == UiWidget.KEYSTROKES) {
            EmoteSelectPreferences.setKeystrokesLayout(x, y, scale);
        } else {
            EmoteSelectPreferences.setHudLayout(widget.id(), x, y, scale);
        }
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    private boolean inside(double mouseX, double mouseY) {
        // Hit box of the sample, padded by 4 pixels on each side to match the drawn outline.
        return mouseX >= x - 4 && mouseY >= y - 4 && mouseX < x + sampleWidth(Minecraft.getInstance()) + 4 && mouseY < y + sampleHeight(Minecraft.getInstance()) + 4;
    }

    private static int clamp(int value, int min, int max) {
        // If `max` is below `min`, the upper bound becomes `min`, so the result is `min`. For
        // example, on a 300-pixel screen a 320-pixel sample gives a maximum of -20, and `x`
        // becomes 0.
        return Math.max(min, Math.min(Math.max(min, max), value));
    }

    private int closeX() {
        // The close button is an 18-pixel square, 8 pixels from the right edge and 8 from the top.
        return width - 26;
    }

    private int closeY() {
        return 8;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Lists the widgets that `renderOtherHuds` leaves out of its generic text-widget loop.
     */
    private static boolean isSpecial(UiWidget widget) {
        return widget == UiWidget.POTIONS || widget == UiWidget.TIMER
                || widget == UiWidget.DAMAGE_NUMBERS || widget == UiWidget.CHAT_HEADS
                || widget == UiWidget.PLAYER_HEAD_LOCATORBAR
                || widget == UiWidget.MUSIC_NOW_PLAYING;
    }
}
