/*
 * Lets the player drag and resize the keystrokes widget on a live preview, then saves the result.
 * Position and scale are read from preferences when the screen is created and change only in these
 * fields until saveAndClose stores them and opens the UI settings screen. A press with mouse
 * button 1 inside the padded box starts a drag, drag events move the box while keeping the grab
 * offset, and scrolling anywhere resizes it; both keep the widget on screen. The game is not
 * paused while it is open.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class KeystrokesPositionScreen extends Screen {
    private static final int BORDER_PADDING = 4;
    private int x = EmoteSelectPreferences.keystrokesX();
    private int y = EmoteSelectPreferences.keystrokesY();
    private float scale = EmoteSelectPreferences.keystrokesScale();
    private boolean dragging;
    /**
     * Distance from the widget's top-left corner to the grab point, so the widget does not jump to
     * the cursor when a drag starts.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    protected KeystrokesPositionScreen() {
        super(Component.literal(ClientTranslations.get("position.edit_title", UiWidget.KEYSTROKES.label())));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        // Draws with live set, so held movement and action keys light up in the preview.
        KeystrokesRenderer.renderAt(graphics, client, x, y, scale, true);

        int width = KeystrokesRenderer.width(scale);
        int height = KeystrokesRenderer.height(scale);
        graphics.outline(x - BORDER_PADDING, y - BORDER_PADDING, width + BORDER_PADDING * 2, height + BORDER_PADDING * 2, 0xFFFFFFFF);
        String hint = ClientTranslations.get("position.hint");
        int hintWidth = client.font.width(hint) + 12;
        int hintX = (graphics.guiWidth() - hintWidth) / 2;
        int hintY = graphics.guiHeight() - 26;
        graphics.fill(hintX, hintY, hintX + hintWidth, hintY + 16, 0xCC080C14);
        graphics.outline(hintX, hintY, hintWidth, 16, 0xAA65C7FF);
        graphics.text(client.font, hint, hintX + 6, hintY + 5, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        if (event.button() == 1 && inside(event.x(), event.y())) {
            dragging = true;
            dragOffsetX = event.x() - x;
            dragOffsetY = event.y() - y;

            return true;

        }

        return super.mouseClicked(event, isDoubleClick);

    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging) {
            // Clamps so the widget stays fully on screen; for example at scale 1.0 the widget is
            // 86 wide, so on a 320-wide screen x stays within 0 to 234.
            x = clamp((int)Math.round(event.x() - dragOffsetX), 0, width - KeystrokesRenderer.width(scale));
            y = clamp((int)Math.round(event.y() - dragOffsetY), 0, height - KeystrokesRenderer.height(scale));
            return true;

        }

        return super.mouseDragged(event, dragX, dragY);

    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return super.mouseReleased(event);

    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each notch changes the scale by 0.1 within 0.6 to 2.4; for example 1.0 to 1.1 makes the
        // widget round(94.6) = 95 wide. The position is clamped again because the larger widget
        // may now run past a screen edge.
        scale = Math.max(0.6F, Math.min(2.4F, scale + (float)scrollY * 0.1F));
        x = clamp(x, 0, width - KeystrokesRenderer.width(scale));
        y = clamp(y, 0, height - KeystrokesRenderer.height(scale));
        return true;

    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key 8 saves and closes, the same as onClose.
        if (event.key() == 8) {
            saveAndClose();
            return true;

        }

        return super.keyPressed(event);

    }

    @Override
    public void onClose() {
        saveAndClose();

    }

    @Override
    public boolean isPauseScreen() {
        return false;

    }

    private void saveAndClose() {
        EmoteSelectPreferences.setKeystrokesLayout(x, y, scale);
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());

    }

    private boolean inside(double mouseX, double mouseY) {
        // Uses the same padded box as the white outline, with the right and bottom edges excluded.
        return mouseX >= x - BORDER_PADDING && mouseY >= y - BORDER_PADDING && mouseX < x + KeystrokesRenderer.width(scale) + BORDER_PADDING && mouseY < y + KeystrokesRenderer.height(scale) + BORDER_PADDING;

    }

    private static int clamp(int value, int min, int max) {
        // When max is below min, as when the widget is wider than the screen, the result is pinned
        // to min.
        return Math.max(min, Math.min(Math.max(min, max), value));

    }

}
