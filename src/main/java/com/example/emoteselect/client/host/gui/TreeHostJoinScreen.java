/*
 * Shows a centered 300×150 panel where the user types a tree host code, then either joins or goes
 * back to the parent screen. init places the text field from the same centered origin that
 * extractRenderState and mouseClicked recompute on each call, so the field, the drawn buttons and
 * their hit boxes stay aligned after a resize. join checks the typed text with TreeHostCode.decode
 * before passing it to TreeHostManager.join. A failed decode stores a message in error, which the
 * next frame draws under the field. The back button, the back key and onClose all return to
 * parent.
 */
package com.example.emoteselect.client.host.gui;

import com.example.emoteselect.client.ClientTranslations;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.MenuTheme;
import com.example.emoteselect.client.host.TreeHostCode;
import com.example.emoteselect.client.host.TreeHostManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Screen for joining a tree host by entering its code manually. */
public final class TreeHostJoinScreen extends Screen {
    /**
     * Panel size shared by init, drawing and hit testing; every offset below is added to the
     * centered origin these produce, so changing them moves all three together.
     */
    private static final int WIDTH = 300;
    private static final int HEIGHT = 150;

    private final Screen parent;
    private EditBox codeInput;
    /**
     * A blank value means no message is drawn; only a failed join attempt sets it.
     */
    private String error = "";

    public TreeHostJoinScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("tree_host.join_title")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // For example, a screen width of 854 gives left = (854 - 300) / 2 = 277.
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        // Offset 22 plus width 256 leaves 22 pixels on the right, so the field is centered inside
        // the 300-wide panel.
        codeInput = new EditBox(font, left + 22, top + 66, 256, 18,
                Component.literal(ClientTranslations.get("tree_host.code_placeholder")));
        codeInput.setMaxLength(256);
        addRenderableWidget(codeInput);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();

        // Drawn first and offset by 5 and 6 pixels, so only its right and bottom edges show past
        // the gradient panel, as a shadow.
        graphics.fill(left + 5, top + 6, left + WIDTH + 5, top + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(left, top, left + WIDTH, top + HEIGHT,
                theme.panelTop(), theme.panelBottom());
        graphics.outline(left, top, WIDTH, HEIGHT, theme.accent());
        // Header band covers the top 42 pixels; the accent strip on the next line overdraws its
        // last two rows as a divider.
        graphics.fill(left, top, left + WIDTH, top + 42, 0xee1a2438);
        graphics.fill(left, top + 40, left + WIDTH, top + 42, theme.accent());
        graphics.text(font, ClientTranslations.get("tree_host.join_title"), left + 18, top + 12, 0xffffffff);
        graphics.text(font, ClientTranslations.get("tree_host.enter_code"), left + 22, top + 50, 0xffb8c7e6);
        if (!error.isBlank()) {
            // Trimmed to 260 pixels so the message stays 20 pixels inside each panel edge.
            graphics.centeredText(font, trim(error, WIDTH - 40), left + WIDTH / 2, top + 90, 0xffff6868);
        }
        // These rectangles must match the ones tested in mouseClicked, because the buttons are
        // only drawn and are not widgets.
        button(graphics, left + 22, top + 118, 118, ClientTranslations.get("tree_host.join"), mouseX, mouseY, 0xff75f0a6);
        button(graphics, left + WIDTH - 140, top + 118, 118, ClientTranslations.get("common.back"), mouseX, mouseY, 0xff65c7ff);
        // Called last so the registered edit box draws on top of the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button index 1 is checked against the two drawn buttons; other buttons, and clicks
        // outside them, go to super, which routes them to the edit box.
        if (event.button() == 1) {
            int left = (width - WIDTH) / 2;
            int top = (height - HEIGHT) / 2;
            if (inside(event.x(), event.y(), left + 22, top + 118, 118, 18)) {
                join();
                return true;
            }
            if (inside(event.x(), event.y(), left + WIDTH - 140, top + 118, 118, 18)) {
                Minecraft.getInstance().gui.setScreen(parent);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key codes 40 and 41 are consumed here; every other key goes to super so the focused edit
        // box still receives typing.
        if (event.key() == 40) {
            join();
            return true;
        }
        if (event.key() == 41) {
            Minecraft.getInstance().gui.setScreen(parent);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void join() {
        // Treats a field that does not exist yet, before init, as an empty code.
        String value = codeInput == null ? "" : codeInput.getValue();
        // The decode result is only tested for emptiness; the raw typed text, not the decoded
        // value, is what gets passed on.
        if (TreeHostCode.decode(value).isEmpty()) {
            error = ClientTranslations.get("tree_host.invalid_code");
            return;
        }
        TreeHostManager.join(parent, value);
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label,
            int mouseX, int mouseY, int accent) {
        // Hover affects only the colours here; clicks are resolved separately in mouseClicked.
        boolean hovered = inside(mouseX, mouseY, x, y, width, 18);
        graphics.fill(x, y, x + width, y + 18, hovered ? 0xee263246 : 0xcc171c29);
        graphics.outline(x, y, width, 18, hovered ? 0xffffffff : accent);
        graphics.centeredText(font, trim(label, width - 8), x + width / 2, y + 5, 0xffffffff);
    }

    private String trim(String text, int maxWidth) {
        // If the text is too wide, it is cut to maxWidth minus the width of "..." and then the
        // dots are appended, so the result still fits within maxWidth.
        return font.width(text) <= maxWidth ? text : font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open test: with x = 299 and width 118, a point counts as inside from 299 up to but
        // not including 417.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
