/*
 * Each frame, scans all stored conversations for the newest incoming message and, if it is at most
 * five seconds old, draws it as a one-line box in the bottom-right corner.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Shows the newest incoming friend chat message for a few seconds over whatever screen is open.
 */
public final class ChatPopup {
    private static final long SHOW_MILLIS = 5_000L;

    private ChatPopup() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        String from = null;
        ChatStorage.Message newest = null;
        for (ChatStorage.Conversation conversation : ChatStorage.conversations()) {
            for (ChatStorage.Message message : conversation.messages()) {
                // The comparison is strictly greater, so among equal timestamps the first message
                // found wins.
                if (message.incoming() && (newest == null || message.timestamp() > newest.timestamp())) {
                    newest = message;
                    from = conversation.partnerName();
                }
            }
        }
        // Timestamps are compared with System.currentTimeMillis, so they are epoch milliseconds. A
        // message dated in the future gives a negative age and stays shown.
        if (newest == null || System.currentTimeMillis() - newest.timestamp() > SHOW_MILLIS) {
            return;
        }
        // A non-empty screenshot name replaces the message text.
        String text = from + ": " + (newest.screenshotName() == null || newest.screenshotName().isEmpty() ? newest.message() : newest.screenshotName());
        String line = client.font.plainSubstrByWidth(text, 200);
        // The text is cut to 200 px and the box is 6 px wider on each side. It is placed 6 px from
        // the right edge and 26 px above the bottom.
        int width = client.font.width(line) + 12;
        int x = graphics.guiWidth() - width - 6;
        int y = graphics.guiHeight() - 26;
        graphics.fill(x, y, x + width, y + 20, 0xE0101820);
        graphics.outline(x, y, width, 20, EmoteSelectPreferences.menuTheme().accent());
        graphics.text(client.font, line, x + 6, y + 6, 0xFFFFFFFF);
    }
}
