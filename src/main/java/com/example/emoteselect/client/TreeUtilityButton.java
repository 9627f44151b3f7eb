/*
 * Draws a compact clickable button with an optional icon before its label, an optional badge over
 * its top-right corner, and a hover tooltip. The optional parts are set after construction through
 * chained setters that return the same button. Each frame the render pass picks fill and border
 * colours from the active, hovered and pressed states. A click stores a short deadline, and later
 * frames compare the clock against it to show the pressed fill. The badge position comes from the
 * same two helpers for drawing and for hover tests, so both always agree.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class TreeUtilityButton extends AbstractWidget {
    private static final int DEFAULT_HEIGHT = 18;
    private static final int HORIZONTAL_PADDING = 9;
    private static final int MIN_WIDTH = 42;

    private final Runnable onClick;
    private Component tooltip;
    private String badge;
    private String icon;
    /**
     * Deadline on the System.nanoTime clock until which the pressed fill is shown; it starts at
     * zero, so nothing looks pressed before the first click.
     */
    private long pressedUntilNanos;

    public static TreeUtilityButton text(Font font, int x, int y, String text, Runnable onClick) {
        // Width is the text width plus 9 pixels of padding on each side, but never less than 42;
        // for text 20 wide that gives 20 + 18 = 38, so 42 is used.
        int width = Math.max(MIN_WIDTH, font.width(text) + HORIZONTAL_PADDING * 2);
        return new TreeUtilityButton(x, y, width, DEFAULT_HEIGHT, Component.literal(text), onClick);
    }

    public TreeUtilityButton(int x, int y, int width, int height, Component message, Runnable onClick) {
        super(x, y, width, height, message);
        this.onClick = onClick;
    }

    public TreeUtilityButton tooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public TreeUtilityButton badge(String badge) {
        this.badge = badge;
        return this;
    }

    public TreeUtilityButton icon(String icon) {
        this.icon = icon;
        return this;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        // A disabled button never counts as hovered, so it keeps its dim border and never shows
        // the tooltip.
        boolean hovered = this.active && this.isMouseOver(mouseX, mouseY);
        boolean pressed = System.nanoTime() < this.pressedUntilNanos;
        int x = this.getX();
        int y = this.getY();

        // The pressed fill wins over the hovered fill; a disabled button gets a translucent
        // version of the idle fill instead.
        int fill = this.active
                ? (pressed ? 0xf02f3b52 : hovered ? 0xee263246 : 0xcc171c29)
                : 0x66171c29;
        int border = this.active
                ? (hovered ? 0xffffffff : 0xff65c7ff)
                : 0x554b5875;
        int textColor = this.active ? 0xffffffff : 0xff7b879f;

        // The shadow is offset 1 right and 2 down and drawn first, so the body drawn next covers
        // all but its lower-right edge.
        graphics.fill(x + 1, y + 2, x + this.width + 1, y + this.height + 2, 0x66000000);
        graphics.fill(x, y, x + this.width, y + this.height, fill);
        graphics.outline(x, y, this.width, this.height, border);
        drawCenteredContent(graphics, font, x, y, textColor);
        drawBadge(graphics, font, mouseX, mouseY, hovered);

        // Hovering the badge also shows the tooltip, because the badge sticks out past the
        // button's bounds where isMouseOver alone would miss it.
        if (this.tooltip != null && this.active && (hovered || isBadgeHovered(mouseX, mouseY))) {
            graphics.setTooltipForNextFrame(font, this.tooltip, mouseX, mouseY);
        }
    }

    private void drawCenteredContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int color) {
        String label = this.getMessage().getString();
        if (this.icon == null || this.icon.isBlank()) {
            // (height - 8) / 2 centres an 8-pixel line vertically; with the default height of 18
            // the text sits 5 pixels down.
            graphics.centeredText(font, label, x + this.width / 2, y + (this.height - 8) / 2, color);
            return;
        }

        int spacing = 4;
        int iconWidth = font.width(this.icon);
        int labelWidth = font.width(label);
        // The icon, a 4-pixel gap and the label are centred as one group; for width 60, icon 8 and
        // label 30 the group starts at x + (60 - 8 - 4 - 30) / 2 = x + 9.
        int startX = x + (this.width - iconWidth - spacing - labelWidth) / 2;
        int textY = y + (this.height - 8) / 2;

        graphics.text(font, this.icon, startX, textY, color);
        graphics.text(font, label, startX + iconWidth + spacing, textY, color);
    }

    private void drawBadge(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, boolean hovered) {
        if (this.badge == null || this.badge.isBlank()) {
            return;
        }
        int badgeWidth = TreeBadge.width(font, this.badge);
        int badgeX = badgeX(badgeWidth);
        int badgeY = badgeY();
        // The badge is highlighted when the whole button is hovered as well as when the pointer is
        // on the badge itself.
        TreeBadge.draw(graphics, font, this.badge, badgeX, badgeY,
                hovered || TreeBadge.inside(mouseX, mouseY, badgeX, badgeY, badgeWidth));
    }

    private boolean isBadgeHovered(int mouseX, int mouseY) {
        if (this.badge == null || this.badge.isBlank()) {
            return false;
        }
        Font font = Minecraft.getInstance().font;
        int badgeWidth = TreeBadge.width(font, this.badge);
        return TreeBadge.inside(mouseX, mouseY, badgeX(badgeWidth), badgeY(), badgeWidth);
    }

    private int badgeX(int badgeWidth) {
        // The badge's right edge ends 4 pixels past the button's right edge, so it overhangs the
        // corner.
        return this.getX() + this.width - badgeWidth + 4;
    }

    private int badgeY() {
        // Half the badge height is lifted above the button, which centres the badge on the top
        // edge.
        return this.getY() - TreeBadge.height() / 2;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Reacts only to button index 1, and only while visible, active and under the pointer; in
        // every other case it returns false so the event can go on to other listeners.
        if (!this.visible || !this.active || event.button() != 1 || !this.isMouseOver(event.x(), event.y())) {
            return false;
        }
        this.playDownSound(Minecraft.getInstance().getSoundManager());
        // Shows the pressed look for 120 ms after the click.
        this.pressedUntilNanos = System.nanoTime() + PRESSED_NANOS;
        // With a null callback the click still plays the sound, flashes and is consumed.
        if (this.onClick != null) {
            this.onClick.run();
        }
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }

    private static final long PRESSED_NANOS = 120_000_000L;
}
