/*
 * Draws one skin card: a background and outline coloured by hover and active state, the name cut
 * to the card width, a flat front view of the body, and the model line. The body is assembled from
 * fixed rectangles of the skin texture, and blit turns each rectangle's offset from the card's top
 * centre into screen pixels at one shared scale. The arms are drawn apart from the table because
 * their width follows the slim flag. The short render overload is the same call with no inset.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * A skin card: the name on top, a front view of the body drawn from the 64 x 64 skin texture, and
 * a bottom line with the model and the favourite and active marks.
 */
public final class TreeSkinCardRenderer {
    /** Per body part: x, y, width, height in skin pixels from the top centre of the body, then u, v. */
    private static final int[][] PARTS = {
        {-4, 0, 8, 8, 8, 8}, {-4, 8, 8, 12, 20, 20}, {-4, 20, 4, 12, 4, 20}, {0, 20, 4, 12, 20, 52}, {-4, 0, 8, 8, 40, 8}
    };

    public record SkinCard(String id, String name, Identifier texture, boolean slim, boolean favorite, boolean active) {
    }

    private TreeSkinCardRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, SkinCard card, int x, int y, int w, int h, int mouseX, int mouseY, MenuTheme theme) {
        render(graphics, card, x, y, w, h, 0, mouseX, mouseY, theme);
    }

    /**
     * With an inset, the body stays clear of the caller's row of buttons drawn inside the card,
     * which ends that many pixels plus the bottom line above the card's bottom.
     */
    public static void render(GuiGraphicsExtractor graphics, SkinCard card, int x, int y, int w, int h, int inset, int mouseX, int mouseY, MenuTheme theme) {
        Font font = Minecraft.getInstance().font;
        // Half-open box: a mouse on the right or bottom edge pixel counts as outside.
        boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
        graphics.fill(x, y, x + w, y + h, hovered ? 0xEE263246 : 0xDD121A2A);
        graphics.outline(x, y, w, h, card.active() ? theme.warmAccent() : hovered ? theme.text() : theme.accent());
        graphics.centeredText(font, font.plainSubstrByWidth(card.name(), w - 8), x + w / 2, y + 5, 0xFFFFFFFF);
        int top = y + 17;
        // 17 px are kept for the name and 17 for the bottom line, and a positive inset takes a
        // further inset plus 20 px; h 100 with inset 10 gives 100 - 34 - 30 = 36.
        int height = h - 34 - (inset > 0 ? inset + 20 : 0);
        if (card.texture() == null) {
            graphics.centeredText(font, "...", x + w / 2, top + height / 2 - 4, 0xFF9AA8C7);
        } else {
            // The body is 32 skin pixels tall (8 head, 12 body, 12 legs), so this fits it to the
            // height: 66 px gives 2.0625. Max keeps a zero or negative height at 1/32 instead of a
            // zero or flipped scale.
            float scale = Math.max(1, height) / 32.0F;
            int arm = card.slim() ? 3 : 4;
            for (int[] part : PARTS) {
                blit(graphics, card.texture(), x + w / 2, top, scale, part[0], part[1], part[2], part[3], part[4], part[5]);
            }
            // The arms flank the 8 px wide body and are 3 px wide for slim or 4 for classic, so
            // the left one starts at -7 or -8.
            blit(graphics, card.texture(), x + w / 2, top, scale, -4 - arm, 8, arm, 12, 44, 20);
            blit(graphics, card.texture(), x + w / 2, top, scale, 4, 8, arm, 12, 36, 52);
        }
        String info = ClientTranslations.get(card.slim() ? "hub.skins.model.slim" : "hub.skins.model.classic")
                + (card.favorite() ? " *" : "") + (card.active() ? " - " + ClientTranslations.get("hub.skins.active") : "");
        graphics.centeredText(font, font.plainSubstrByWidth(info, w - 8), x + w / 2, y + h - 13, card.active() ? theme.warmAccent() : 0xFF9AA8C7);
    }

    private static void blit(GuiGraphicsExtractor graphics, Identifier texture, int centerX, int top, float scale, int px, int py, int pw, int ph, int u, int v) {
        // Both edges are rounded from skin positions instead of rounding the width, so
        // neighbouring parts share an edge with no gap or overlap; at scale 2.0625 a part from -4
        // to 4 spans -8 to 8.
        int x1 = centerX + Math.round(px * scale);
        int y1 = top + Math.round(py * scale);
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x1, y1, u, v,
                centerX + Math.round((px + pw) * scale) - x1, top + Math.round((py + ph) * scale) - y1, pw, ph, 64, 64);
    }
}
