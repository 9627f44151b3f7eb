/*
 * Two painted rectangles stand for the white and yellow duck, with no widgets. mouseClicked
 * repeats the same rectangles that drawChoice draws. A click passes the matching EmoteType to
 * EmoteSelectClient.sendFromMenu, then returns to the parent. Either of two key codes returns
 * without sending.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Picks the duck pet's texture: the white duck or the yellow one. It sends the chosen variant,
 * then returns to the parent screen.
 */
public final class DuckPetTextureScreen extends Screen {
    private final Screen parent;

    public DuckPetTextureScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("duck_pet.title")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        // Same 250x118 panel as the turtle's shoulder choice; mouseClicked repeats the offsets.
        int x = (this.width - 250) / 2;
        int y = (this.height - 118) / 2;
        // A translucent shadow, offset 5 right and 6 down, sits behind the panel.
        graphics.fill(x + 5, y + 6, x + 255, y + 124, 0x88000000);
        graphics.fillGradient(x, y, x + 250, y + 118, 0xf0080d18, 0xf0182238);
        graphics.outline(x, y, 250, 118, 0xff65c7ff);
        graphics.text(this.font, ClientTranslations.get("duck_pet.title"), x + 18, y + 16, 0xffffffff);
        graphics.text(this.font, ClientTranslations.get("duck_pet.choose_texture"), x + 18, y + 31, 0xff9aa8c7);
        // The choices cover x 18 to 118 and 132 to 232 of the 250 px panel: 18 px margins and a 14
        // px gap.
        drawChoice(graphics, x + 18, y + 58, ClientTranslations.get("duck_pet.white"), mouseX, mouseY);
        drawChoice(graphics, x + 132, y + 58, ClientTranslations.get("duck_pet.yellow"), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 1) {
            int x = (this.width - 250) / 2;
            int y = (this.height - 118) / 2;
            // These rectangles must match the drawChoice calls, or clicks and highlights drift
            // apart.
            if (inside(event.x(), event.y(), x + 18, y + 58, 100, 32)) {
                choose(EmoteType.DUCK_PET);
                return true;
            }
            if (inside(event.x(), event.y(), x + 132, y + 58, 100, 32)) {
                choose(EmoteType.DUCK_PET_YELLOW);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Either key code leaves without sending a choice.
        if (event.key() == 41 || event.key() == 8) {
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    private void choose(EmoteType duck) {
        // sendFromMenu does nothing without a player or level, but the screen still closes.
        EmoteSelectClient.sendFromMenu(duck);
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    private void drawChoice(GuiGraphicsExtractor graphics, int x, int y, String label, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 100, 32);
        graphics.fill(x, y, x + 100, y + 32, hovered ? 0xee263246 : 0xcc171c29);
        // A hovered choice gets a white outline and a lighter fill.
        graphics.outline(x, y, 100, 32, hovered ? 0xffffffff : 0xff65c7ff);
        graphics.centeredText(this.font, label, x + 50, y + 12, 0xffffffff);
    }

    /**
     * Half-open edges, so adjacent pixels never belong to two rectangles.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }
}
