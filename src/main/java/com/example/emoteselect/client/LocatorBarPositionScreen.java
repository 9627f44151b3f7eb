/*
 * Lets the player place and resize a preview of the locator bar. Dragging with button 1 moves it,
 * scrolling changes its scale, and its position is clamped to stay on screen. Position and scale
 * load from the saved HUD layout; with no saved layout, the first frame centres the preview at the
 * top. E, Escape or closing the screen stores x, y and scale, then switches to the locator bar
 * settings screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class LocatorBarPositionScreen extends Screen {
    private int x;
    private int y;
    private float scale = EmoteSelectPreferences.hudScale(UiWidget.LOCATOR_BAR.id());
    private boolean dragging;
    private double dragOffsetX;
    private double dragOffsetY;
    /**
     * Set once saving starts, so onClose does not save a second time.
     */
    private boolean closing;
    /**
     * Limits the default centring to the first rendered frame.
     */
    private boolean placed;

    protected LocatorBarPositionScreen() {
        super(Component.literal(ClientTranslations.get(
                "position.edit_title",
                ClientTranslations.get("locator_bar.title")
        )));
        this.x = EmoteSelectPreferences.hudX(UiWidget.LOCATOR_BAR.id(), 0);
        this.y = EmoteSelectPreferences.hudY(UiWidget.LOCATOR_BAR.id(), 5);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        // Until a layout is stored, the preview starts centred at the top.
        if (!EmoteSelectPreferences.hasHudLayout(UiWidget.LOCATOR_BAR.id()) && !placed) {
            // E.g. a GUI 480 wide at scale 1 gives a 214 px preview, so x = (480 - 214) / 2 = 133.
            x = (graphics.guiWidth() - width()) / 2;
            y = 5;
        }
        placed = true;
        LocatorBarRenderer.renderPreview(graphics, client, x, y, scale);
        graphics.outline(x - 4, y - 4, width() + 8, height() + 8, 0xFFFFFFFF);
        String hint = ClientTranslations.get("position.hint");
        int boxWidth = client.font.width(hint) + 12;
        int boxX = (graphics.guiWidth() - boxWidth) / 2;
        int boxY = graphics.guiHeight() - 26;
        graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 16, 0xCC080C14);
        graphics.outline(boxX, boxY, boxWidth, 16, 0xAA65C7FF);
        graphics.text(client.font, hint, boxX + 6, boxY + 5, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        if (event.button() == 1 && inside(event.x(), event.y())) {
            dragging = true;
            // The grab offset keeps the grabbed point under the cursor while dragging.
            dragOffsetX = event.x() - x;
            dragOffsetY = event.y() - y;
            return true;
        }
        return super.mouseClicked(event, repeated);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging) {
            // Here width and height are the screen size, while width() and height() are the scaled
            // preview size.
            x = clamp((int) Math.round(event.x() - dragOffsetX), 0, width - width());
            y = clamp((int) Math.round(event.y() - dragOffsetY), 0, height - height());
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
        // Each scroll step adds 0.10 to the scale, held within 0.6 to 2.4. The position is
        // re-clamped because the preview size has just changed.
        scale = Math.max(0.6f, Math.min(2.4f, scale + (float) scrollY * 0.10f));
        x = clamp(x, 0, width - width());
        y = clamp(y, 0, height - height());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // E or Escape
        if (event.key() == 8 || event.key() == 41) {
            saveAndClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        if (!closing) {
            saveAndClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void saveAndClose() {
        closing = true;
        EmoteSelectPreferences.setHudLayout(UiWidget.LOCATOR_BAR.id(), x, y, scale);
        Minecraft.getInstance().gui.setScreen(new LocatorBarSettingsScreen());
    }

    /**
     * The preview is 214x40 at scale 1, e.g. 321x60 at scale 1.5.
     */
    private int width() {
        return Math.round(214.0f * scale);
    }

    private int height() {
        return Math.round(40.0f * scale);
    }

    private boolean inside(double mouseX, double mouseY) {
        // Includes the 4 px margin of the outline drawn around the preview.
        return mouseX >= x - 4 && mouseY >= y - 4 && mouseX < x + width() + 4 && mouseY < y + height() + 4;
    }

    private static int clamp(int value, int min, int max) {
        // If the preview is larger than the screen, max falls below min and the result is min.
        // E.g. a 200 px screen with a 214 px preview gives 0.
        return Math.max(min, Math.min(Math.max(min, max), value));
    }
}
