/*
 * Shows a fixed 230x178 panel, centred on screen, with four locator bar buttons: cycle the display
 * mode, toggle the bar on or off, open the free-position editor, and clear the stored layout.
 * Labels are rebuilt from the preferences every frame, so each click's change shows on the next
 * frame. mouseClicked recomputes the panel origin with the same formula and tests the same 198x18
 * rows at offsets 54, 80, 106 and 132, so drawing and hit testing must change together. Closing
 * always opens a new UI settings screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class LocatorBarSettingsScreen extends Screen {
    protected LocatorBarSettingsScreen() {
        super(Component.literal(ClientTranslations.get("locator_bar.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int x = (width - 230) / 2;
        int y = (height - 178) / 2;
        // Shadow offset 4 px right and 5 px down behind the gradient panel.
        graphics.fill(x + 4, y + 5, x + 234, y + 183, 0x88000000);
        graphics.fillGradient(x, y, x + 230, y + 178, 0xF0070A12, 0xF0182034);
        graphics.outline(x, y, 230, 178, 0xFF65C7FF);
        graphics.text(font, ClientTranslations.get("locator_bar.title"), x + 16, y + 14, 0xFFFFFFFF);
        graphics.text(font, ClientTranslations.get("locator_bar.subtitle"), x + 16, y + 30, 0xFF9AA8C7);

        drawButton(graphics, x + 16, y + 54, 198, ClientTranslations.get("locator_bar.display", EmoteSelectPreferences.locatorBarMode().label()), mouseX, mouseY);
        drawButton(graphics, x + 16, y + 80, 198, ClientTranslations.get("locator_bar.enabled", ClientTranslations.get(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.LOCATOR_BAR.id()) ? "common.on" : "common.off")), mouseX, mouseY);
        drawButton(graphics, x + 16, y + 106, 198, ClientTranslations.get("common.free_position"), mouseX, mouseY);
        drawButton(graphics, x + 16, y + 132, 198, ClientTranslations.get("common.default_position", ClientTranslations.get("position.top")), mouseX, mouseY);
        graphics.text(font, ClientTranslations.get("locator_bar.footer"), x + 16, y + 160, 0xFF9AA8C7);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // Only button 1 is tested. Any other button, or a click that misses every row, goes to the
        // superclass.
        if (event.button() == 1) {
            int x = (width - 230) / 2;
            int y = (height - 178) / 2;
            if (inside(event.x(), event.y(), x + 16, y + 54, 198, 18)) {
                EmoteSelectPreferences.cycleLocatorBarMode();
                return true;
            }
            if (inside(event.x(), event.y(), x + 16, y + 80, 198, 18)) {
                EmoteSelectPreferences.toggleUiWidget(UiWidget.LOCATOR_BAR.id());
                return true;
            }
            if (inside(event.x(), event.y(), x + 16, y + 106, 198, 18)) {
                // The position editor opens a new settings screen again when it saves.
                Minecraft.getInstance().gui.setScreen(new LocatorBarPositionScreen());
                return true;
            }
            if (inside(event.x(), event.y(), x + 16, y + 132, 198, 18)) {
                // Clears the stored HUD layout for the locator bar and stays on this screen.
                EmoteSelectPreferences.clearHudLayout(UiWidget.LOCATOR_BAR.id());
                return true;
            }
        }
        return super.mouseClicked(event, repeated);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int w, String text, int mouseX, int mouseY) {
        // Buttons are 18 px tall, matching the heights tested in mouseClicked, with the label 5 px
        // below the top.
        boolean hovered = inside(mouseX, mouseY, x, y, w, 18);
        graphics.fill(x, y, x + w, y + 18, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, w, 18, hovered ? 0xFFFFFFFF : 0xFF65C7FF);
        graphics.centeredText(font, text, x + w / 2, y + 5, 0xFFFFFFFF);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open rectangle: right and bottom edges fall outside.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }
}
