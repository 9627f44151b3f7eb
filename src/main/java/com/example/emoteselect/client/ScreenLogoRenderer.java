/*
 * Draws a 24-pixel logo texture 4 pixels from the top and right edges whenever an open screen's
 * class lies outside the com.example.emoteselect package.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Draws the Tree Client logo in the top-right corner of the game's own screens; the mod's screens
 * draw their own branding.
 */
public final class ScreenLogoRenderer {
    private static final Identifier LOGO = Identifier.fromNamespaceAndPath("emoteselect", "textures/gui/tree_client_logo.png");
    private static final int SIZE = 24;

    private ScreenLogoRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        Screen screen = client.gui.screen();
        // With no screen open nothing is drawn; the class-name prefix check skips every screen of
        // this mod.
        if (screen == null || screen.getClass().getName().startsWith("com.example.emoteselect.")) {
            return;
        }
        // A GUI width of 320 places the logo at x 292, y 4, drawn from the whole 24x24 texture.
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO, graphics.guiWidth() - SIZE - 4, 4, 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);
    }
}
