// Stand-in for Minecraft's ConfirmLinkScreen: shows the link; Enter opens it through the platform, Esc goes back.
// Written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.screens;

import java.net.URI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Unlike the game's link screen, this one has no buttons, so it offers no way to copy the link to
 * the clipboard.
 */
public class ConfirmLinkScreen extends Screen {
	private final Screen lastScreen;
	private final URI uri;

	private ConfirmLinkScreen(Screen lastScreen, URI uri) {
		super(Component.literal("Open link?"));
		this.lastScreen = lastScreen;
		this.uri = uri;
	}

	public static void confirmLinkNow(Screen lastScreen, URI uri) {
		Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(lastScreen, uri));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(font, getTitle().getString(), width / 2, 100, 0xFFFFFFFF);
		graphics.centeredText(font, uri.toString(), width / 2, 120, 0xFFFFFFFF);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == 40) {
			Util.getPlatform().openUri(uri);
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		Minecraft.getInstance().gui.setScreen(lastScreen);
	}
}
