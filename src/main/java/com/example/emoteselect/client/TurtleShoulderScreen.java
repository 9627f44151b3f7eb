/*
 * Asks which shoulder the turtle pet should sit on, using two side-by-side 100x32 boxes inside a
 * centred 250x118 panel. Picking a box saves the choice, sends the turtle pet emote and returns to
 * the parent screen. The saved choice is outlined in gold on every frame, so reopening the screen
 * shows the current setting. The draw code and the click code each work out the same panel origin
 * and box offsets, so they must be changed together.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TurtleShoulderScreen extends Screen {
    private final Screen parent;

    protected TurtleShoulderScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("turtle_pet.title")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int x = (this.width - 250) / 2;
        int y = (this.height - 118) / 2;
        // The shadow is the panel rectangle shifted 5 right and 6 down.
        graphics.fill(x + 5, y + 6, x + 255, y + 124, 0x88000000);
        graphics.fillGradient(x, y, x + 250, y + 118, 0xf0080d18, 0xf0182238);
        graphics.outline(x, y, 250, 118, 0xff65c7ff);
        graphics.text(this.font, ClientTranslations.get("turtle_pet.title"), x + 18, y + 16, 0xffffffff);
        graphics.text(this.font, ClientTranslations.get("turtle_pet.choose_shoulder"), x + 18, y + 31,
                0xff9aa8c7);

        drawChoice(graphics, x + 18, y + 58, ClientTranslations.get("turtle_pet.left_shoulder"), false, mouseX, mouseY);
        drawChoice(graphics, x + 132, y + 58, ClientTranslations.get("turtle_pet.right_shoulder"), true, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button index 1 selects a shoulder; any other click, or a click outside both boxes,
        // goes to the default Screen handling.
        if (event.button() == 1) {
            int x = (this.width - 250) / 2;
            int y = (this.height - 118) / 2;
            if (inside(event.x(), event.y(), x + 18, y + 58, 100, 32)) {
                activate(false);
                return true;
            }
            if (inside(event.x(), event.y(), x + 132, y + 58, 100, 32)) {
                activate(true);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Either of these two key codes returns to the parent screen without changing the saved
        // shoulder.
        if (event.key() == 41 || event.key() == 8) {
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The preference is saved before the emote is sent, so the send can already read the new
     * shoulder.
     */
    private void activate(boolean rightShoulder) {
        EmoteSelectPreferences.setTurtlePetRightShoulder(rightShoulder);
        EmoteSelectClient.sendFromMenu(EmoteType.SCHILDKROETEN_PET);
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    private void drawChoice(GuiGraphicsExtractor graphics, int x, int y, String label, boolean rightShoulder, int mouseX, int mouseY) {
        // Exactly one box matches the stored boolean, so one box is always drawn as selected.
        boolean selected = EmoteSelectPreferences.isTurtlePetRightShoulder() == rightShoulder;
        boolean hovered = inside(mouseX, mouseY, x, y, 100, 32);
        int accent = selected ? 0xffffd66b : 0xff65c7ff;
        graphics.fill(x, y, x + 100, y + 32, hovered ? 0xee263246 : 0xcc171c29);
        // Hovering shows a white outline that hides the selected gold or idle blue accent until
        // the pointer leaves.
        graphics.outline(x, y, 100, 32, hovered ? 0xffffffff : accent);
        graphics.centeredText(this.font, label, x + 50, y + 12, 0xffffffff);
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }
}
