/*
 * Builds a client screen that shows a friend list beside a right-hand pane, which holds a friend's
 * profile, a conversation or the game choices, plus a nested dialog that confirms removing a
 * friend. Each frame and each input handler rebuild a Layout from the screen size and
 * chatOnlyMode, so drawing and hit-testing use the same coordinates. The friend list merges stored
 * friends, conversation partners and players in the current level, then filters it by the search
 * text and sorts it. Three focus flags route typed characters and keys into the search, message or
 * nickname field. Clicking a row calls select, which resets the per-friend state. Messages are
 * read from ChatStorage, wrapped to the pane width and drawn with the newest at the bottom,
 * scrolled by a count of messages.
 */
package com.example.emoteselect.client;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * All UI state lives in mutable fields. view picks the tab, and chatOnlyMode switches a selected
 * friend's pane between profile and conversation. chatOnlyMode also moves chatY in layout(), so it
 * changes how many messages fit.
 */
public class FriendChatScreen extends Screen {
    private static final int PANEL_WIDTH = 430;
    private static final int PANEL_HEIGHT = 236;
    private static final int TAB_WIDTH = 78;
    private static final int TAB_HEIGHT = 24;
    /**
     * Uses 24-hour hours and minutes; messageViews applies the system time zone before formatting.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * An empty targetName means no friend is selected; rendering, clicks and scrolling all test
     * isEmpty() on it.
     */
    private String targetName = "";
    /**
     * select sets this through chatKey. The remove dialog clears it together with targetName.
     */
    private String targetChatKey = "";
    private String search = "";
    private String input = "";
    private String nicknameDraft = "";
    /**
     * Starts true, so typing goes into the search box as soon as the screen opens.
     */
    private boolean searchFocused = true;
    private boolean inputFocused;
    private boolean nicknameFocused;
    private boolean chatOnlyMode;
    private View view = View.FRIENDS;
    /**
     * Index of the first visible friend row, kept between 0 and rows.size() - 5.
     */
    private int friendScrollOffset;
    /**
     * Counts messages back from the newest one, so 0 shows the latest messages and larger values
     * show older ones.
     */
    private int messageScrollOffset;

    public FriendChatScreen() {
        super(Component.literal(ClientTranslations.get("chat.title")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws back to front: a dark shadow offset by 5 and 6 pixels, the gradient panel, its
        // accent outline, then a 44-pixel header band whose bottom 2 pixels are filled with the
        // accent colour.
        this.extractTransparentBackground(graphics);
        Layout layout = layout();
        MenuTheme t = EmoteSelectPreferences.menuTheme();
        graphics.fill(layout.panelX + 5, layout.panelY + 6, layout.panelX + layout.panelWidth + 5, layout.panelY + PANEL_HEIGHT + 6, 0x99000000);
        graphics.fillGradient(layout.panelX, layout.panelY, layout.panelX + layout.panelWidth, layout.panelY + PANEL_HEIGHT, t.panelTop(), t.panelBottom());
        graphics.outline(layout.panelX, layout.panelY, layout.panelWidth, PANEL_HEIGHT, t.accent());
        graphics.fill(layout.panelX, layout.panelY, layout.panelX + layout.panelWidth, layout.panelY + 44, 0xEE1A2438);
        graphics.fill(layout.panelX, layout.panelY + 42, layout.panelX + layout.panelWidth, layout.panelY + 44, t.accent());

        drawText(graphics, ClientTranslations.get("friends.social_title"), layout.panelX + 18, layout.panelY + 10, 0xFFFFFFFF);
        // Shows the local player's own presence, both as label and as colour.
        drawText(graphics, ClientTranslations.get("friends.status", presenceLabel(EmoteSelectPreferences.friendPresence())), layout.panelX + 18, layout.panelY + 27, presenceColor(EmoteSelectPreferences.friendPresence()));
        drawSmallButton(graphics, layout.panelX + layout.panelWidth - 114, layout.panelY + 12, 98, ClientTranslations.get("friends.status_change"), mouseX, mouseY, 0xFFFFD166);
        drawTab(graphics, layout.tabX, layout.tabY, ClientTranslations.get("hub.friends"), view == View.FRIENDS, mouseX, mouseY);
        drawTab(graphics, layout.tabX, layout.tabY + TAB_HEIGHT + 6, ClientTranslations.get("chat.title"), view == View.CHAT, mouseX, mouseY);
        drawTab(graphics, layout.tabX, layout.tabY + (TAB_HEIGHT + 6) * 2, ClientTranslations.get("games.title"), view == View.GAMES, mouseX, mouseY);

        // The friend list is always drawn. The right pane shows the games whenever that tab is
        // active, even with a friend selected; otherwise it shows a hint when nobody is selected,
        // or else the conversation or profile.
        drawFriendList(graphics, layout, mouseX, mouseY);
        if (view == View.GAMES) {
            drawGameChoices(graphics, layout, mouseX, mouseY);
        } else if (targetName.isEmpty()) {
            drawEmptyProfile(graphics, layout);
        } else if (chatOnlyMode) {
            drawConversation(graphics, layout, mouseX, mouseY);
        } else {
            drawProfile(graphics, layout, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // Only mouse button 1 is handled here; every other button goes to the default Screen
        // handling.
        if (event.button() != 1) return super.mouseClicked(event, repeated);
        Layout l = layout();
        double mx = event.x(); double my = event.y();

        // The three tab hit boxes match drawTab's positions, stacked TAB_HEIGHT + 6 pixels apart.
        if (inside(mx, my, l.tabX, l.tabY, TAB_WIDTH, TAB_HEIGHT)) { view = View.FRIENDS; chatOnlyMode = false; return true; }
        // The chat tab enters conversation mode only when a friend is already selected.
        if (inside(mx, my, l.tabX, l.tabY + TAB_HEIGHT + 6, TAB_WIDTH, TAB_HEIGHT)) { view = View.CHAT; chatOnlyMode = !targetName.isEmpty(); return true; }
        if (inside(mx, my, l.tabX, l.tabY + (TAB_HEIGHT + 6) * 2, TAB_WIDTH, TAB_HEIGHT)) { view = View.GAMES; chatOnlyMode = false; return true; }
        // The game buttons open their screens with this screen as the parent.
        if (view == View.GAMES) {
            if (inside(mx, my, l.profileX + 8, l.panelY + 78, l.profileWidth - 16, 24)) {
                Minecraft.getInstance().gui.setScreen(new SoloGamesScreen(this));
                return true;
            }
            if (inside(mx, my, l.profileX + 8, l.panelY + 112, l.profileWidth - 16, 24)) {
                Minecraft.getInstance().gui.setScreen(new GameSelectScreen(this));
                return true;
            }
        }

        // Same rectangle as the status button drawn in the header, so each click advances the
        // stored presence by one step.
        if (inside(mx, my, l.panelX + l.panelWidth - 114, l.panelY + 12, 98, 18)) {
            EmoteSelectPreferences.cycleFriendPresence();
            return true;
        }

        // Every click reassigns all three focus flags, so a click anywhere outside the fields
        // clears focus. The message box counts only in conversation mode and the nickname box only
        // in profile mode. A click on any field is consumed here.
        searchFocused = inside(mx, my, l.listX, l.panelY + 56, l.listWidth - 50, 18);
        inputFocused = !targetName.isEmpty() && chatOnlyMode && inside(mx, my, l.chatX, l.inputY, l.chatWidth - 76, 18);
        nicknameFocused = !targetName.isEmpty() && !chatOnlyMode && inside(mx, my, l.profileX + 8, l.panelY + 101, l.profileWidth - 72, 18);
        if (searchFocused || inputFocused || nicknameFocused) return true;

        // The add button sits to the right of the 50-pixel-narrower search box.
        if (inside(mx, my, l.listX + l.listWidth - 44, l.panelY + 56, 44, 18)) {
            addFriendFromSearch();
            return true;
        }
        // Rows are rebuilt on each click, so indexes match what the last frame drew only while the
        // search text and data stay unchanged.
        List<FriendRow> rows = friendRows();
        // The arrows are drawn over the fifth row, so they are tested first.
        if (inside(mx, my, l.listX + l.listWidth - 18, l.panelY + 194, 18, 18)) {
            // The arrows lie inside the area of the fifth row, so they must be tested before the
            // rows are.
            friendScrollOffset = Math.max(0, friendScrollOffset - 1);
            return true;
        }
        if (inside(mx, my, l.listX + l.listWidth - 18, l.panelY + 216, 18, 18)) {
            // The bound is rows.size() - 5. With 8 rows the offset stops at 3, which shows rows 3
            // to 7.
            friendScrollOffset = Math.min(Math.max(0, rows.size() - 5), friendScrollOffset + 1);
            return true;
        }
        // A row sits at panelY + 84 + i * 25 and is 22 pixels tall. For example, i = 2 is hit from
        // panelY + 134 to panelY + 155. If the offset is at or past the list end, visible is zero
        // or negative and no row matches.
        int visible = Math.min(5, rows.size() - friendScrollOffset);
        for (int i = 0; i < visible; i++) {
            int y = l.panelY + 84 + i * 25;
            if (inside(mx, my, l.listX, y, l.listWidth, 22)) {
                select(rows.get(friendScrollOffset + i).name());
                // This must run after select, because select sets chatOnlyMode to false. A pick
                // made from the chat tab then opens the conversation directly.
                chatOnlyMode = view == View.CHAT;
                return true;
            }
        }

        // The remaining clicks go to the profile or chat buttons, but only with a friend selected
        // and outside the games tab. Any other click is consumed with nothing changed.
        if (!targetName.isEmpty() && view != View.GAMES) return clickProfileAndChat(l, mx, my);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // A first press only clears field focus; with nothing focused, the default handling runs
        // and closes the screen.
        if (event.key() == 41) { // ESC
            if (inputFocused || searchFocused || nicknameFocused) {
                inputFocused = searchFocused = nicknameFocused = false;
                return true;
            }
            return super.keyPressed(event);
        }
        if (searchFocused || inputFocused || nicknameFocused) {
            // Key 42 deletes the last character of the focused field. Key 40 commits the field:
            // the message is sent, the search adds a friend, or the nickname is saved and loses
            // focus.
            if (event.key() == 42) {
                backspaceFocused();
                return true;
            }
            if (event.key() == 40) {
                if (inputFocused) send(false);
                else if (searchFocused) addFriendFromSearch();
                else { EmoteSelectPreferences.setFriendNickname(targetName, nicknameDraft); nicknameFocused = false; }
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters are taken only while a field has focus and pass isAllowedInput. At a field's
        // cap (32, 360 or 24 characters) the character is dropped but still reported as handled.
        if ((searchFocused || inputFocused || nicknameFocused) && isAllowedInput(event)) {
            String value = event.codepointAsString();
            // Changing the search changes the filtered rows, so the list scroll returns to the
            // top.
            if (searchFocused && search.length() < 32) { search += value; friendScrollOffset = 0; }
            else if (inputFocused && input.length() < 360) input += value;
            else if (nicknameFocused && nicknameDraft.length() < 24) nicknameDraft += value;
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout l = layout();
        // With a friend selected, scrolling over the right column from panelY + 56 down to the
        // input row switches to conversation mode. The layout is then rebuilt because chatY moves
        // from panelY + 191 to panelY + 66. Without that, maxMessageOffset would use the 24-pixel
        // minimum area and allow almost every message as an offset.
        if (!targetName.isEmpty() && inside(mouseX, mouseY, l.profileX, l.panelY + 56, l.profileWidth, l.inputY - l.panelY - 56)) {
            chatOnlyMode = true;
            l = layout();
            int maxOffset = maxMessageOffset(l);
            // A positive scrollY shows older messages, capped at maxOffset. A negative one moves
            // toward the newest, down to 0.
            messageScrollOffset = scrollY > 0 ? Math.min(maxOffset, messageScrollOffset + 1) : Math.max(0, messageScrollOffset - 1);
            return true;
        }
        List<FriendRow> rows = friendRows();
        // Anywhere else the wheel scrolls the friend list: a negative scrollY moves down, within
        // the same 0 to size - 5 bounds that the arrows use.
        friendScrollOffset = scrollY < 0
                ? Math.min(Math.max(0, rows.size() - 5), friendScrollOffset + 1)
                : Math.max(0, friendScrollOffset - 1);
        return true;
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Every path returns true, so any click in the right pane is consumed even when it hits no
     * button.
     */
    private boolean clickProfileAndChat(Layout l, double mx, double my) {
        if (chatOnlyMode) {
            // The up arrow raises the offset to show older messages and the down arrow lowers it.
            // Send and shot both call send, and shot passes the screenshot flag.
            if (inside(mx, my, l.chatX + l.chatWidth - 18, l.chatY + 2, 18, 18)) { messageScrollOffset = Math.min(maxMessageOffset(l), messageScrollOffset + 1); return true; }
            if (inside(mx, my, l.chatX + l.chatWidth - 18, l.chatY + 24, 18, 18)) { messageScrollOffset = Math.max(0, messageScrollOffset - 1); return true; }
            if (inside(mx, my, l.chatX + l.chatWidth - 72, l.inputY, 34, 18)) { send(false); return true; }
            if (inside(mx, my, l.chatX + l.chatWidth - 34, l.inputY, 30, 18)) { send(true); return true; }
            return true;
        }
        // These rectangles match drawProfile, which places its rows at y + 68, y + 91 and y + 120
        // with y = panelY + 56, giving panelY + 124, + 147 and + 176.
        if (inside(mx, my, l.profileX + 8, l.panelY + 124, 68, 18)) { EmoteSelectPreferences.toggleFavoriteFriend(targetName); return true; }
        if (inside(mx, my, l.profileX + 82, l.panelY + 124, 64, 18)) { EmoteSelectClient.requestLocation(targetName); return true; }
        // Herausfordern / Entfernen (nur auf der Profilseite)
        if (inside(mx, my, l.profileX + 8, l.panelY + 147, 68, 18)) {
            Minecraft.getInstance().gui.setScreen(new FriendActionScreen(targetName));
            return true;
        }
        if (inside(mx, my, l.profileX + 82, l.panelY + 147, 64, 18)) {
            Minecraft.getInstance().gui.setScreen(new RemoveFriendConfirmScreen(this, targetName));
            return true;
        }
        // The chat button opens the conversation with the message box focused and the newest
        // messages in view.
        if (inside(mx, my, l.profileX + 8, l.panelY + 176, l.profileWidth - 16, 18)) { chatOnlyMode = true; inputFocused = true; messageScrollOffset = 0; return true; }
        // The Done button beside the nickname box (y + 45) saves the draft, the same as pressing
        // key 40 while that box has focus.
        if (inside(mx, my, l.profileX + l.profileWidth - 58, l.panelY + 101, 50, 18)) {
            EmoteSelectPreferences.setFriendNickname(targetName, nicknameDraft);
            nicknameFocused = false;
            return true;
        }
        return true;
    }

    /**
     * The search box is 50 pixels narrower than the list to leave room for the 44-pixel add
     * button.
     */
    private void drawFriendList(GuiGraphicsExtractor g, Layout l, int mx, int my) {
        drawInputBox(g, l.listX, l.panelY + 56, l.listWidth - 50, searchFocused, search, ClientTranslations.get("common.search"), 0xFF65C7FF);
        drawSmallButton(g, l.listX + l.listWidth - 44, l.panelY + 56, 44, ClientTranslations.get("friends.add_short"), mx, my, 0xFF75F0A6);
        List<FriendRow> rows = friendRows();
        // The offset is clamped every frame, so a shorter list after a filter change or removal
        // cannot leave it past the end.
        friendScrollOffset = Math.max(0, Math.min(friendScrollOffset, Math.max(0, rows.size() - 5)));
        int visible = Math.min(5, rows.size() - friendScrollOffset);
        for (int i = 0; i < visible; i++) {
            FriendRow row = rows.get(friendScrollOffset + i);
            int y = l.panelY + 84 + i * 25;
            boolean selected = row.name().equalsIgnoreCase(targetName);
            boolean hover = inside(mx, my, l.listX, y, l.listWidth, 22);
            // The left accent strip is green for online friends and grey for offline ones. Hover
            // or selection brightens the card.
            drawCard(g, l.listX, y, l.listWidth, 22, selected || hover, row.online() ? 0xFF75F0A6 : 0xFF69758E);
            // Favorites get a "* " prefix. The display name is trimmed to leave room for the card
            // inset.
            drawText(g, (row.favorite() ? "* " : "") + trimToWidth(row.display(), l.listWidth - 26), l.listX + 10, y + 4, 0xFFFFFFFF);
            drawText(g, row.online() ? ClientTranslations.get("friends.online") : ClientTranslations.get("friends.last_seen", relativeTime(EmoteSelectPreferences.lastSeen(row.name()))), l.listX + 10, y + 14,
                    row.online() ? 0xFF75F0A6 : 0xFF8D9AB6);
        }
        if (rows.isEmpty()) g.centeredText(this.font, ClientTranslations.get("friends.empty"), l.listX + l.listWidth / 2, l.panelY + 132, 0xFF96A5C2);
        // Each arrow is enabled only when scrolling that way can change the offset.
        drawArrow(g, l.listX + l.listWidth - 18, l.panelY + 194, "^", friendScrollOffset > 0, mx, my);
        drawArrow(g, l.listX + l.listWidth - 18, l.panelY + 216, "v", friendScrollOffset < Math.max(0, rows.size() - 5), mx, my);
    }

    private void drawEmptyProfile(GuiGraphicsExtractor g, Layout l) {
        g.outline(l.profileX, l.panelY + 56, l.profileWidth, 156, 0x553C4761);
        g.centeredText(this.font, ClientTranslations.get("friends.select_friend"), l.profileX + l.profileWidth / 2, l.panelY + 126, 0xFF96A5C2);
        g.centeredText(this.font, ClientTranslations.get("friends.mutual_unavailable"), l.profileX + l.profileWidth / 2, l.panelY + 141, 0xFF68758D);
    }

    private void drawGameChoices(GuiGraphicsExtractor g, Layout l, int mx, int my) {
        int x = l.profileX + 8;
        int w = l.profileWidth - 16;
        g.centeredText(this.font, ClientTranslations.get("games.tree_games"), x + w / 2, l.panelY + 59, 0xFFFFD166);
        drawSmallButton(g, x, l.panelY + 78, w, ClientTranslations.get("games.solo"), mx, my, 0xFF65C7FF);
        drawSmallButton(g, x, l.panelY + 112, w, ClientTranslations.get("games.duo"), mx, my, 0xFF75F0A6);
    }

    private void drawProfile(GuiGraphicsExtractor g, Layout l, int mx, int my) {
        int x = l.profileX;
        int y = l.panelY + 56;
        // The card is 114 pixels tall and holds the name, status, nickname editor and two button
        // rows. The chat button is drawn below it at y + 120.
        drawCard(g, x, y, l.profileWidth, 114, false, isOnline(targetName) ? 0xFF75F0A6 : 0xFF69758E);
        drawText(g, trimToWidth(EmoteSelectPreferences.friendDisplayName(targetName), l.profileWidth - 20), x + 8, y + 8, 0xFFFFFFFF);
        drawText(g, trimToWidth(statusLine(targetName), l.profileWidth - 20), x + 8, y + 20, isOnline(targetName) ? 0xFF75F0A6 : 0xFF9AA8C7);
        drawText(g, ClientTranslations.get("friends.nickname"), x + 8, y + 34, 0xFFFFD166);
        drawInputBox(g, x + 8, y + 45, l.profileWidth - 72, nicknameFocused, nicknameDraft, ClientTranslations.get("friends.nickname_empty"), 0xFF65C7FF);
        drawSmallButton(g, x + l.profileWidth - 58, y + 45, 50, ClientTranslations.get("common.done"), mx, my, 0xFF75F0A6);
        drawSmallButton(g, x + 8, y + 68, 68, EmoteSelectPreferences.isFavoriteFriend(targetName) ? ClientTranslations.get("friends.unfavorite") : ClientTranslations.get("friends.favorite"), mx, my, 0xFFFFD166);
        drawSmallButton(g, x + 82, y + 68, 64, ClientTranslations.get("friends.coords_short"), mx, my, 0xFF65C7FF);
        // Herausfordern / Entfernen auf der Profilseite
        drawSmallButton(g, x + 8, y + 91, 68, ClientTranslations.get("friends.challenge"), mx, my, 0xFFFFD166);
        drawSmallButton(g, x + 82, y + 91, 64, ClientTranslations.get("friends.remove_short"), mx, my, 0xFFFF6868);
        drawSmallButton(g, x + 8, y + 120, l.profileWidth - 16, ClientTranslations.get("chat.title"), mx, my, 0xFF65C7FF);
    }

    private void drawConversation(GuiGraphicsExtractor g, Layout l, int mx, int my) {
        int x = l.chatX;
        int y = l.chatY;
        int wrap = messageWrapWidth(l);
        // The header sits 13 pixels above chatY, which is in the header band when the pane is in
        // conversation mode.
        drawText(g, trimToWidth(ClientTranslations.get("chat.with", targetName), l.chatWidth - 8), x, y - 13, 0xFFFFFFFF);

        List<MessageView> messages = messageViews(wrap);
        // visible counts how many of the newest messages fit, measured from the bottom. The offset
        // is clamped so at least that many remain below start.
        int visible = visibleMessageCount(messages, l);
        int maxOffset = Math.max(0, messages.size() - visible);
        messageScrollOffset = Math.max(0, Math.min(messageScrollOffset, maxOffset));
        // Example: 10 messages, 4 visible and offset 2 give start = 4, so messages 4 to 7 are
        // drawn and the two newest are hidden.
        int start = Math.max(0, messages.size() - visible - messageScrollOffset);
        int cy = y;
        int bottom = l.inputY - 8;
        // A first message taller than the area is drawn clipped to it.
        g.enableScissor(x, y, x + l.chatWidth, bottom);
        for (int i = start; i < messages.size() && cy < bottom; i++) {
            MessageView m = messages.get(i);
            // Each bubble gets 18 pixels for the time row plus 10 per wrapped line, so three lines
            // take 48 pixels, followed by a 5-pixel gap.
            int height = 18 + m.lines().size() * 10;
            // The first message is always drawn, clipped if needed. Later ones stop once they
            // would cross the bottom, because older messages from start may be taller than the
            // newest ones that were measured.
            if (cy + height > bottom && i > start) break;
            // Incoming bubbles are flush left and outgoing ones are indented 24 pixels. Both are
            // chatWidth - 44 wide.
            int bx = m.incoming() ? x : x + 24;
            int bw = l.chatWidth - 44;
            drawCard(g, bx, cy, bw, height, false, m.incoming() ? 0xFF65C7FF : 0xFF75F0A6);
            drawText(g, m.time(), bx + 8, cy + 5, 0xFF8D9AB6);
            for (int line = 0; line < m.lines().size(); line++) drawText(g, m.lines().get(line), bx + 8, cy + 16 + line * 10, 0xFFFFFFFF);
            cy += height + 5;
        }
        g.disableScissor();
        if (messages.isEmpty()) g.centeredText(this.font, ClientTranslations.get("chat.empty"), x + l.chatWidth / 2, y + 24, 0xFF96A5C2);
        // The up arrow is active while older messages are hidden above; the down arrow is active
        // while the offset is above 0.
        drawArrow(g, x + l.chatWidth - 18, y + 2, "^", messageScrollOffset < maxOffset, mx, my);
        drawArrow(g, x + l.chatWidth - 18, y + 24, "v", messageScrollOffset > 0, mx, my);
        drawInputBox(g, x, l.inputY, l.chatWidth - 76, inputFocused, input, ClientTranslations.get("chat.message_placeholder"), 0xFF65C7FF);
        drawSmallButton(g, x + l.chatWidth - 72, l.inputY, 34, ClientTranslations.get("chat.send"), mx, my, 0xFF65C7FF);
        drawSmallButton(g, x + l.chatWidth - 34, l.inputY, 30, ClientTranslations.get("chat.shot"), mx, my, 0xFFFFD166);
    }

    private List<MessageView> messageViews(int wrap) {
        List<MessageView> out = new ArrayList<>();
        // Looks up the stored conversation by the chat key together with the partner name.
        for (ChatStorage.Message msg : ChatStorage.messages(targetChatKey, targetName)) {
            String time = Instant.ofEpochMilli(msg.timestamp()).atZone(ZoneId.systemDefault()).format(TIME);
            // Screenshot messages show a translated label with the file name instead of the
            // message text.
            String text = msg.screenshotName().isEmpty() ? msg.message() : ClientTranslations.get("chat.screenshot", msg.screenshotName());
            out.add(new MessageView(msg.incoming(), time, wrap(text, wrap)));
        }
        return out;
    }

    /**
     * Rebuilds the wrapped messages with the same wrap width and fitting rule as drawConversation,
     * so click and scroll bounds match what is drawn.
     */
    private int maxMessageOffset(Layout l) {
        // Counts the messages that fit, to bound the scroll offset when clicking or scrolling,
        // with the wrap width drawConversation uses.
        List<MessageView> messages = messageViews(messageWrapWidth(l));
        return Math.max(0, messages.size() - visibleMessageCount(messages, l));
    }

    private static int messageWrapWidth(Layout l) {
        // Leaves 56 pixels for bubble indent and padding, with a floor of 48. For example,
        // chatWidth 206 wraps at 150, inside a 162-pixel bubble whose text starts 8 pixels in.
        return Math.max(48, l.chatWidth - 56);
    }

    private int visibleMessageCount(List<MessageView> messages, Layout l) {
        // In conversation mode the area is inputY - chatY - 8 = 136 pixels. In profile mode it
        // would be 11, so the floor of 24 applies.
        int available = Math.max(24, l.inputY - l.chatY - 8);
        int used = 0;
        int count = 0;
        // Walks from the newest message backward, adding each height plus its 5-pixel gap.
        // Example: one-line messages take 33 pixels, so 4 fit in 136 (132) and a fifth would reach
        // 165.
        for (int i = messages.size() - 1; i >= 0; i--) {
            int height = 18 + messages.get(i).lines().size() * 10 + 5;
            if (count > 0 && used + height > available) break;
            used += height;
            count++;
        }
        // Returns at least 1, even for an empty list or an oversized newest message. maxOffset is
        // then max(0, size - 1), which is 0 when the list is empty.
        return Math.max(1, count);
    }

    /**
     * Breaks text greedily. Each line is the longest prefix that fits, cut back to its last space
     * when one exists.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String rest = text == null ? "" : text.trim();
        while (!rest.isEmpty()) {
            if (this.font.width(rest) <= maxWidth) { lines.add(rest); break; }
            int cut = this.font.plainSubstrByWidth(rest, maxWidth).length();
            // A space at index 0 cannot occur because rest is trimmed, so space > 0 means a real
            // word break.
            int space = rest.lastIndexOf(' ', Math.max(1, cut - 1));
            if (space > 0) cut = space;
            else cut = Math.max(1, cut);
            lines.add(rest.substring(0, cut).trim());
            rest = rest.substring(cut).trim();
        }
        // Null or blank text still yields one empty line, so every bubble has at least one line.
        if (lines.isEmpty()) lines.add("");
        return lines;
    }

    /**
     * Resets all per-friend state: loads the stored nickname into the draft, drops any unsent
     * message, returns to profile mode at the newest messages and clears focus.
     */
    private void select(String name) {
        targetName = name;
        targetChatKey = chatKey(name);
        nicknameDraft = EmoteSelectPreferences.friendNickname(name);
        input = "";
        messageScrollOffset = 0;
        chatOnlyMode = false;
        searchFocused = false;
        inputFocused = false;
        nicknameFocused = false;
    }

    /**
     * Ignores an empty search and the local player's own name, compared without case. A friend
     * request is sent only for a name not already a friend, and the name is selected in either
     * case.
     */
    private void addFriendFromSearch() {
        String clean = search.trim();
        if (clean.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && clean.equalsIgnoreCase(client.player.getName().getString())) return;
        if (!EmoteSelectPreferences.isFriend(clean)) EmoteSelectClient.sendFriendRequest(clean);
        select(clean);
    }

    /**
     * After sending, the message box is emptied and keeps focus. The view stays in conversation
     * mode at the newest messages.
     */
    private void send(boolean screenshot) {
        EmoteSelectClient.sendChat(targetName, input, screenshot);
        input = "";
        messageScrollOffset = 0;
        chatOnlyMode = true;
        inputFocused = true;
    }

    private List<FriendRow> friendRows() {
        String needle = search.trim().toLowerCase(Locale.ROOT);
        // The LinkedHashSet drops exact duplicates, but names that differ only in case both stay.
        // The local player is excluded only from the level's player list.
        Set<String> names = new LinkedHashSet<>(EmoteSelectPreferences.friends());
        ChatStorage.conversations().stream().map(ChatStorage.Conversation::partnerName).forEach(names::add);
        Minecraft client = Minecraft.getInstance();
        if (client.level != null) client.level.players().stream().map(player -> player.getName().getString())
                .filter(name -> client.player == null || !name.equalsIgnoreCase(client.player.getName().getString()))
                .forEach(names::add);
        return names.stream()
                .filter(name -> needle.isEmpty() || name.toLowerCase(Locale.ROOT).contains(needle) || EmoteSelectPreferences.friendNickname(name).toLowerCase(Locale.ROOT).contains(needle))
                .map(name -> new FriendRow(name, EmoteSelectPreferences.friendDisplayName(name), isOnline(name), EmoteSelectPreferences.isFavoriteFriend(name)))
                .sorted(Comparator.comparing(FriendRow::favorite).reversed()
                        .thenComparing(FriendRow::online, Comparator.reverseOrder())
                        .thenComparing(row -> row.display().toLowerCase(Locale.ROOT)))
                .toList();
    }


    /**
     * A name is online only if a player with that name, ignoring case, is in the current level.
     * With no level loaded, everyone is offline.
     */
    private boolean isOnline(String name) {
        Minecraft client = Minecraft.getInstance();
        return client.level != null && name != null && client.level.players().stream().anyMatch(player -> player.getName().getString().equalsIgnoreCase(name));
    }

    private String statusLine(String name) {
        return isOnline(name) ? ClientTranslations.get("friends.online") : ClientTranslations.get("friends.last_seen", relativeTime(EmoteSelectPreferences.lastSeen(name)));
    }

    /**
     * A zero or negative timestamp means never seen. Elapsed seconds are floored to whole units.
     * Example: 7,200,000 ms ago is 7200 s, then 120 minutes, then 2 hours. 90,000,000 ms is 25
     * hours, so 1 day.
     */
    private String relativeTime(long timestamp) {
        if (timestamp <= 0L) return ClientTranslations.get("friends.never_seen");
        long seconds = Math.max(1L, (System.currentTimeMillis() - timestamp) / 1000L);
        if (seconds < 60L) return ClientTranslations.get("friends.just_now");
        long minutes = seconds / 60L;
        if (minutes < 60L) return ClientTranslations.get("friends.minutes_ago", minutes);
        long hours = minutes / 60L;
        if (hours < 24L) return ClientTranslations.get("friends.hours_ago", hours);
        return ClientTranslations.get("friends.days_ago", hours / 24L);
    }

    private String presenceLabel(String presence) {
        // Any presence value other than the three listed, including an unknown one, shows as
        // online. presenceColor uses the same mapping.
        return switch (presence) {
            case "AFK" -> ClientTranslations.get("friends.presence.afk");
            case "BUSY" -> ClientTranslations.get("friends.presence.busy");
            case "DND" -> ClientTranslations.get("friends.presence.dnd");
            default -> ClientTranslations.get("friends.presence.online");
        };
    }

    private int presenceColor(String presence) {
        return switch (presence) {
            case "AFK" -> 0xFFFFD166;
            case "BUSY" -> 0xFFFF9F43;
            case "DND" -> 0xFFFF6868;
            default -> 0xFF75F0A6;
        };
    }

    private String chatKey(String playerName) {
        // Prefers the player's UUID as the conversation key. A null or blank result falls back to
        // ChatStorage's name-based key.
        String uuid = EmoteSelectClient.uuidForName(playerName);
        return uuid == null || uuid.isBlank() ? ChatStorage.keyForName(playerName) : uuid;
    }

    private void backspaceFocused() {
        // Only the focused field loses its last character. Editing the search also resets the list
        // scroll, as typing does.
        if (searchFocused && !search.isEmpty()) { search = search.substring(0, search.length() - 1); friendScrollOffset = 0; }
        else if (inputFocused && !input.isEmpty()) input = input.substring(0, input.length() - 1);
        else if (nicknameFocused && !nicknameDraft.isEmpty()) nicknameDraft = nicknameDraft.substring(0, nicknameDraft.length() - 1);
    }

    private void drawInputBox(GuiGraphicsExtractor g, int x, int y, int width, boolean active, String value, String placeholder, int accent) {
        g.fill(x, y, x + width, y + 18, 0xAA0B101A);
        g.outline(x, y, width, 18, active ? 0xFFFFFFFF : accent);
        // Placeholder text is shown in grey when the value is null or empty. The outline turns
        // white while the field has focus.
        String display = value == null || value.isEmpty() ? placeholder : value;
        drawText(g, trimToWidth(display, width - 12), x + 6, y + 5, value == null || value.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
    }

    private void drawSmallButton(GuiGraphicsExtractor g, int x, int y, int w, String label, int mx, int my, int accent) {
        // Buttons are always 18 pixels tall. Labels are trimmed to 6 pixels less than the width
        // and centred.
        boolean hover = inside(mx, my, x, y, w, 18);
        g.fill(x, y, x + w, y + 18, hover ? 0xCC252D43 : 0xAA0B101A);
        g.outline(x, y, w, 18, accent);
        g.centeredText(this.font, trimToWidth(label, w - 6), x + w / 2, y + 5, 0xFFFFFFFF);
    }

    private void drawTab(GuiGraphicsExtractor g, int x, int y, String label, boolean active, int mx, int my) {
        boolean hover = inside(mx, my, x, y, TAB_WIDTH, TAB_HEIGHT);
        g.fill(x + 3, y + 4, x + TAB_WIDTH + 3, y + TAB_HEIGHT + 4, 0x66000000);
        g.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, active ? 0xEE2B6BFF : hover ? 0xCC252D43 : 0xAA111520);
        g.outline(x, y, TAB_WIDTH, TAB_HEIGHT, active ? 0xFFFFFFFF : 0x663C4761);
        g.centeredText(this.font, label, x + TAB_WIDTH / 2, y + 8, 0xFFFFFFFF);
    }

    private void drawCard(GuiGraphicsExtractor g, int x, int y, int width, int height, boolean hover, int accent) {
        g.fill(x + 2, y + 3, x + width + 2, y + height + 3, 0x66000000);
        g.fill(x, y, x + width, y + height, hover ? 0xEE263246 : 0xDD171C29);
        g.outline(x, y, width, height, hover ? 0xFFE7F0FF : 0x884B5875);
        g.fill(x, y, x + 4, y + height, accent);
    }

    private void drawArrow(GuiGraphicsExtractor g, int x, int y, String label, boolean active, int mx, int my) {
        // A disabled arrow is dimmed and never shows hover.
        boolean hover = active && inside(mx, my, x, y, 18, 18);
        g.fill(x, y, x + 18, y + 18, active ? hover ? 0xEE2B6BFF : 0xCC171C29 : 0x66171C29);
        g.outline(x, y, 18, 18, active ? 0xFF65C7FF : 0x554B5875);
        g.centeredText(this.font, label, x + 9, y + 6, active ? 0xFFFFFFFF : 0xFF5C667A);
    }

    /**
     * Text wider than the limit is cut to the limit minus the width of "...", with at least 1 as
     * the limit passed to the font, and the ellipsis is appended.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) return text;
        return this.font.plainSubstrByWidth(text, Math.max(1, maxWidth - this.font.width("...")))
                + "...";
    }

    private void drawText(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.text(this.font, text, x, y, color);
    }

    private Layout layout() {
        // Example for a 640-pixel-wide screen: 640 - 78 - 32 = 530, capped at 430. totalWidth is
        // then 520, tabX is 60 and panelX is 150. The panel is never narrower than 320.
        int panelWidth = Math.min(PANEL_WIDTH, Math.max(320, this.width - TAB_WIDTH - 32));
        int totalWidth = panelWidth + TAB_WIDTH + 12;
        int tabX = Math.max(6, (this.width - totalWidth) / 2);
        int panelY = Math.max(8, (this.height - PANEL_HEIGHT) / 2);
        int panelX = tabX + TAB_WIDTH + 12;
        // At panelWidth 430, half minus 28 is 187, clamped to 178. contentX is 150 + 16 + 178 + 14
        // = 358, and contentWidth is 430 - 208 - 16 = 206.
        int listWidth = Math.max(130, Math.min(178, panelWidth / 2 - 28));
        int listX = panelX + 16;
        int contentX = listX + listWidth + 14;
        int contentWidth = Math.max(140, panelWidth - (contentX - panelX) - 16);
        // The profile and chat columns share contentX and contentWidth. Only chatY depends on the
        // mode, while inputY stays at panelY + 210.
        int chatY = chatOnlyMode ? panelY + 66 : panelY + 191;
        return new Layout(panelX, panelY, tabX, panelY + 10, panelWidth, listX, listWidth, contentX, contentWidth,
                contentX, contentWidth, chatY, panelY + 210);
    }

    private static boolean isAllowedInput(CharacterEvent event) {
        // Accepts whatever the chat character filter allows, and explicitly also German umlauts
        // and the sharp s.
        return event.isAllowedChatCharacter() || "äöüÄÖÜß".contains(event.codepointAsString());
    }

    private static boolean inside(double px, double py, int x, int y, int w, int h) {
        // Rectangles are half-open: the left and top edges count as inside, the right and bottom
        // edges do not.
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    private enum View { FRIENDS, CHAT, GAMES }
    /**
     * A snapshot of pixel positions for one frame or one input event. It is rebuilt whenever
     * chatOnlyMode may have changed.
     */
    private record Layout(int panelX, int panelY, int tabX, int tabY, int panelWidth,
                          int listX, int listWidth, int profileX, int profileWidth,
                          int chatX, int chatWidth, int chatY, int inputY) { }
    /**
     * Holds the message text already split into wrapped lines, so drawing and height measurement
     * use the same count.
     */
    private record MessageView(boolean incoming, String time, List<String> lines) { }
    /**
     * Built fresh on each friendRows call, with online and favorite read at that moment.
     */
    private record FriendRow(String name, String display, boolean online, boolean favorite) { }

    // ── Entfernen-Bestätigung ────────────────────────────────────────────────
    static final class RemoveFriendConfirmScreen extends Screen {
        /**
         * The screen reopened by Back, by key 41, or after removal.
         */
        private final Screen parent;
        private final String friend;

        RemoveFriendConfirmScreen(Screen parent, String friend) {
            super(Component.literal(ClientTranslations.get("friends.remove")));
            this.parent = parent;
            this.friend = friend;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            this.extractTransparentBackground(g);
            // The dialog is 220 by 94 pixels and centred. mouseClicked repeats the same
            // arithmetic, so its hit boxes line up with the buttons drawn at y + 60.
            int x = (this.width - 220) / 2;
            int y = (this.height - 94) / 2;
            g.fill(x + 4, y + 5, x + 224, y + 99, 0x88000000);
            g.fillGradient(x, y, x + 220, y + 94, 0xF0070A12, 0xF0182034);
            g.outline(x, y, 220, 94, 0xFFFF6868);
            g.centeredText(this.font, ClientTranslations.get("friends.remove_confirm", friend), x + 110, y + 18, 0xFFFFFFFF);
            g.centeredText(this.font, ClientTranslations.get("friends.remove_confirm_hint"), x + 110, y + 33, 0xFF9AA8C7);
            drawButton(g, x + 20, y + 60, 76, ClientTranslations.get("common.back"), mx, my, 0xFF65C7FF);
            drawButton(g, x + 124, y + 60, 76, ClientTranslations.get("friends.remove"), mx, my, 0xFFFF6868);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
            // Only button 1 is handled; other buttons and misses fall through to the default
            // handling.
            if (event.button() == 1) {
                int x = (this.width - 220) / 2;
                int y = (this.height - 94) / 2;
                if (inside(event.x(), event.y(), x + 20, y + 60, 76, 18)) {
                    Minecraft.getInstance().gui.setScreen(parent);
                    return true;
                }
                if (inside(event.x(), event.y(), x + 124, y + 60, 76, 18)) {
                    // After removal, the parent's selection is cleared when it is a
                    // FriendChatScreen. As a nested class, this dialog can write the parent's
                    // private fields, so the parent shows the empty profile on return.
                    EmoteSelectPreferences.removeFriend(friend);
                    if (parent instanceof FriendChatScreen chat) {
                        chat.targetName = "";
                        chat.targetChatKey = "";
                    }
                    Minecraft.getInstance().gui.setScreen(parent);
                    return true;
                }
            }
            return super.mouseClicked(event, repeated);
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Key 41 returns to the parent instead of closing the whole screen stack.
            if (event.key() == 41) {
                Minecraft.getInstance().gui.setScreen(parent);
                return true;
            }
            return super.keyPressed(event);
        }

        @Override public boolean isPauseScreen() { return false; }

        /**
         * Looks like the parent's small button, but the label is not trimmed to the width.
         */
        private void drawButton(GuiGraphicsExtractor g, int x, int y, int w, String label, int mx, int my, int accent) {
            boolean hover = inside(mx, my, x, y, w, 18);
            g.fill(x, y, x + w, y + 18, hover ? 0xCC252D43 : 0xAA0B101A);
            g.outline(x, y, w, 18, accent);
            g.centeredText(this.font, label, x + w / 2, y + 5, 0xFFFFFFFF);
        }
    }
}
