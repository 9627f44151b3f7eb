/*
 * Draws the host control panel, reading status, port, transport, code and last error from
 * TreeHostManager again on every frame rather than caching them. The only local state is notice, a
 * one-line message that takes priority over the error line. TreeHostManager.active() decides which
 * of the four buttons (start, copy, stop, back) are drawn as enabled. mouseClicked reads it again
 * at click time and applies the same rule, so a disabled button ignores clicks. Leaving by the
 * back button, key 41 or onClose always shows parent again.
 */
package com.example.emoteselect.client.host.gui;

import com.example.emoteselect.client.ClientTranslations;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.MenuTheme;
import com.example.emoteselect.client.host.TreeHostManager;
import com.example.emoteselect.client.host.TreeHostState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Host controls. */
public final class TreeHostScreen extends Screen {
    private static final int WIDTH = 300;
    /**
     * Tall enough for the lowest button row, which ends at 184 + 18 = 202.
     */
    private static final int HEIGHT = 212;

    private final Screen parent;
    /**
     * Set to the copied message after a copy and cleared by start and stop. While it is non-blank
     * it replaces the error line.
     */
    private String notice = "";

    public TreeHostScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("tree_host.title")));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();

        graphics.fill(left + 5, top + 6, left + WIDTH + 5, top + HEIGHT + 6, 0x99000000);
        graphics.fillGradient(left, top, left + WIDTH, top + HEIGHT,
                theme.panelTop(), theme.panelBottom());
        graphics.outline(left, top, WIDTH, HEIGHT, theme.accent());
        graphics.fill(left, top, left + WIDTH, top + 44, 0xee1a2438);
        graphics.fill(left, top + 42, left + WIDTH, top + 44, theme.accent());
        graphics.text(font, ClientTranslations.get("tree_host.title"), left + 18, top + 13, 0xffffffff);

        // Read once per frame and used for the status colour, the dash placeholders and the
        // enabled state of each button.
        boolean active = TreeHostManager.active();
        graphics.text(font, ClientTranslations.get("tree_host.status", statusLabel()), left + 20, top + 58,
                active ? 0xff75f0a6 : 0xffffd166);
        graphics.text(font, ClientTranslations.get("tree_host.port", active ? String.valueOf(TreeHostManager.port()) : "-"),
                left + 20, top + 78, 0xffb8c7e6);
        graphics.text(font, ClientTranslations.get("tree_host.transport", TreeHostManager.transportName()),
                left + 144, top + 78, 0xffb8c7e6);
        // The player values are fixed: "1" while active, otherwise "0", with "8" as the second
        // argument. They are not read from the manager.
        graphics.text(font, ClientTranslations.get("tree_host.players", active ? "1" : "0", "8"),
                left + 20, top + 96, 0xffb8c7e6);
        graphics.text(font, ClientTranslations.get("tree_host.code"), left + 20, top + 114, 0xffb8c7e6);
        // Code box 260 pixels wide and 22 tall; the code text starts 8 pixels inside it and is
        // trimmed to 248 pixels, so it ends at left + 276, before the box edge at left + 280.
        graphics.fill(left + 20, top + 128, left + WIDTH - 20, top + 150, 0xaa0a0d14);
        graphics.outline(left + 20, top + 128, WIDTH - 40, 22, 0x884b5875);
        graphics.text(font, trim(active ? TreeHostManager.code() : "-", WIDTH - 52),
                left + 28, top + 135, 0xffffffff);
        // notice and the error text share the same row at top + 154, so at most one of them is
        // shown.
        if (!notice.isBlank()) {
            graphics.centeredText(font, trim(notice, WIDTH - 40), left + WIDTH / 2, top + 154, 0xffffd166);
        } else if (TreeHostManager.state() == TreeHostState.ERROR) {
            graphics.centeredText(font, errorLabel(), left + WIDTH / 2, top + 154, 0xffff6868);
        }

        // Start is enabled only while inactive, copy and stop only while active, and back always.
        // mouseClicked repeats these same conditions.
        button(graphics, left + 20, top + 158, 120, ClientTranslations.get("tree_host.start"), !active, mouseX, mouseY, 0xff75f0a6);
        button(graphics, left + WIDTH - 140, top + 158, 120, ClientTranslations.get("tree_host.copy"), active, mouseX, mouseY, 0xff65c7ff);
        button(graphics, left + 20, top + 184, 120, ClientTranslations.get("tree_host.stop"), active, mouseX, mouseY, 0xffff6868);
        button(graphics, left + WIDTH - 140, top + 184, 120, ClientTranslations.get("common.back"), true, mouseX, mouseY, 0xff65c7ff);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any button other than index 1 skips the panel buttons entirely.
        if (event.button() != 1) {
            return super.mouseClicked(event, doubleClick);
        }
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        boolean active = TreeHostManager.active();
        // Each branch pairs the drawn rectangle with the same active condition, so a click on a
        // disabled button matches nothing and falls through to super.
        if (!active && inside(event.x(), event.y(), left + 20, top + 158, 120, 18)) {
            TreeHostManager.startHosting(Minecraft.getInstance());
            // Cleared so an earlier copied message does not stay on screen next to the new state.
            notice = "";
            return true;
        }
        if (active && inside(event.x(), event.y(), left + WIDTH - 140, top + 158, 120, 18)) {
            TreeHostManager.copyCode(Minecraft.getInstance());
            // Set right after the call, without checking whether the copy succeeded.
            notice = ClientTranslations.get("tree_host.copied");
            return true;
        }
        if (active && inside(event.x(), event.y(), left + 20, top + 184, 120, 18)) {
            TreeHostManager.stopHosting(Minecraft.getInstance());
            notice = "";
            return true;
        }
        // Back has no active condition, matching its always-enabled drawing.
        if (inside(event.x(), event.y(), left + WIDTH - 140, top + 184, 120, 18)) {
            Minecraft.getInstance().gui.setScreen(parent);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only key 41 is handled here; unlike the join screen, no key starts or stops hosting.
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

    private String statusLabel() {
        // Any state without its own case, including ones added to the enum later, is shown with
        // the offline label.
        return switch (TreeHostManager.state()) {
            case HOSTING -> ClientTranslations.get("tree_host.state.hosting");
            case STARTING -> ClientTranslations.get("tree_host.state.starting");
            case DISCOVERING_NETWORK -> ClientTranslations.get("tree_host.state.discovering_network");
            case CONNECTING -> ClientTranslations.get("tree_host.state.connecting");
            case CONNECTED -> ClientTranslations.get("tree_host.state.connected");
            case STOPPING -> ClientTranslations.get("tree_host.state.stopping");
            case ERROR -> ClientTranslations.get("tree_host.state.error");
            default -> ClientTranslations.get("tree_host.state.offline");
        };
    }

    private String errorLabel() {
        // Only called while the state is ERROR; error kinds without a case fall back to the
        // generic error text.
        return switch (TreeHostManager.lastError()) {
            case TREE_HOST_PORT_FAILED -> ClientTranslations.get("tree_host.error.port_failed");
            case NO_INTEGRATED_SERVER -> ClientTranslations.get("tree_host.error.no_world");
            case SERVER_PUBLISH_FAILED -> ClientTranslations.get("tree_host.error.publish_failed");
            case CONNECT_FAILED -> ClientTranslations.get("tree_host.error.connect_failed");
            default -> ClientTranslations.get("tree_host.error");
        };
    }

    private void button(GuiGraphicsExtractor graphics, int x, int y, int width, String label,
            boolean enabled, int mouseX, int mouseY, int accent) {
        // A disabled button never counts as hovered, so it keeps its dim fill under the cursor.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, 18);
        // Nested choice: enabled and hovered, then enabled and not hovered, then disabled.
        graphics.fill(x, y, x + width, y + 18, enabled ? hovered ? 0xee263246 : 0xcc171c29 : 0x66171c29);
        graphics.outline(x, y, width, 18, enabled ? accent : 0x554b5875);
        graphics.centeredText(font, trim(label, width - 8), x + width / 2, y + 5,
                enabled ? 0xffffffff : 0xff6f7b93);
    }

    private String trim(String text, int maxWidth) {
        return font.width(text) <= maxWidth ? text : font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
