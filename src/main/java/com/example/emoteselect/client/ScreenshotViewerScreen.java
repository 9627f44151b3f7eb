/*
 * Shows the screenshot at index from a copied list, scaled into the screen minus margins through
 * ScreenshotThumbnailCache, with its file name, a one-based counter and two arrow boxes. Clicks on
 * the arrows and two key codes call step(), which moves index with wraparound; the next frame
 * reads the new index. Closing returns to the parent screen.
 */
package com.example.emoteselect.client;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * One screenshot as large as the screen allows, with its name and place in the list; the arrow
 * buttons or keys step through the list, Esc goes back.
 */
public class ScreenshotViewerScreen extends Screen {
    private final Screen parent;
    private final List<Path> screenshots;
    private int index;

    public ScreenshotViewerScreen(Screen parent, List<Path> screenshots, int index) {
        super(Component.literal(ClientTranslations.get("hub.gallery.screenshots")));
        this.parent = parent;
        // Copied so later changes to the caller's list cannot shift the index. When the list is
        // not empty, index must lie within it, because rendering reads it unchecked.
        this.screenshots = List.copyOf(screenshots);
        this.index = index;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xF0070A12);
        if (screenshots.isEmpty()) {
            return;
        }
        Path screenshot = screenshots.get(index);
        // Margins of 36 on the left and right and 28 on top leave w by h for the image, so a
        // 427x240 GUI gives 355x192. After a window resize the cache is asked for a new size.
        int w = this.width - 72;
        int h = this.height - 48;
        Identifier texture = ScreenshotThumbnailCache.texture(screenshot, w, h);
        // Null from the cache means the file could not be read, so a red "!" is drawn instead of
        // the image.
        if (texture == null) {
            graphics.centeredText(this.font, "!", this.width / 2, this.height / 2 - 4, 0xFFFF6B6B);
        } else {
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, 36, 28, 0.0F, 0.0F, w, h, w, h);
        }
        graphics.text(this.font, screenshot.getFileName().toString(), 36, 10, 0xFFFFFFFF);
        // One-based for display: index 0 of 12 reads "1 / 12".
        String counter = (index + 1) + " / " + screenshots.size();
        graphics.text(this.font, counter, this.width - 36 - this.font.width(counter), 10, 0xFF9AA8C7);
        arrow(graphics, 8, "<");
        arrow(graphics, this.width - 28, ">");
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // Only button 1 inside the 20-pixel band around the vertical middle, where arrow() draws
        // the boxes.
        if (event.button() == 1 && event.y() >= this.height / 2 - 10 && event.y() < this.height / 2 + 10) {
            // The left box spans x 8 to 28 and the right box runs from 28 to 8 pixels short of the
            // width, matching the arrow() calls in rendering.
            if (event.x() >= 8 && event.x() < 28) {
                step(-1);
                return true;
            }
            if (event.x() >= this.width - 28 && event.x() < this.width - 8) {
                step(1);
                return true;
            }
        }
        return super.mouseClicked(event, repeated);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 80 steps back and 79 steps forward.
        if (event.key() == 80 || event.key() == 79) {
            step(event.key() == 80 ? -1 : 1);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Wraps around at both ends. */
    private void step(int delta) {
        if (!screenshots.isEmpty()) {
            // Index 0, delta -1 and 5 screenshots give floorMod(-1, 5) = 4, the last one. An empty
            // list leaves index alone.
            index = Math.floorMod(index + delta, screenshots.size());
        }
    }

    private void arrow(GuiGraphicsExtractor graphics, int x, String text) {
        graphics.fill(x, this.height / 2 - 10, x + 20, this.height / 2 + 10, 0xCC171C29);
        graphics.centeredText(this.font, text, x + 10, this.height / 2 - 4, 0xFFFFFFFF);
    }
}
