package com.example.emoteselect.client;

import com.mojang.authlib.GameProfile;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemStack;

/** Input and frames for the game screens' tests: a frame also keeps the boxes, items and sprites drawn. */
final class GameScreens {
	record Box(int x1, int y1, int x2, int y2, int color) {
	}

	record Drawn(ItemStack stack, int x, int y) {
	}

	static final class Frame extends GuiGraphicsExtractor {
		final List<Box> fills = new ArrayList<>();
		final List<Box> sprites = new ArrayList<>();
		final List<Drawn> items = new ArrayList<>();

		Frame() {
			super(480, 270);
		}

		@Override
		public void fill(int x1, int y1, int x2, int y2, int color) {
			fills.add(new Box(x1, y1, x2, y2, color));
		}

		@Override
		public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
			sprites.add(new Box(x, y, x + width, y + height, color));
		}

		@Override
		public void item(ItemStack stack, int x, int y) {
			items.add(new Drawn(stack, x, y));
		}

		boolean shows(String text) {
			return texts().stream().anyMatch(t -> t.text().equals(text));
		}

		/** The rest of the first text drawn that starts with prefix, or null. */
		String after(String prefix) {
			return texts().stream().map(DrawnText::text).filter(t -> t.startsWith(prefix)).map(t -> t.substring(prefix.length())).findFirst().orElse(null);
		}
	}

	private GameScreens() {
	}

	static Frame frame(Screen screen) {
		Frame frame = new Frame();
		screen.extractRenderState(frame, 0, 0, 0F);
		return frame;
	}

	static void key(Screen screen, int key) {
		screen.keyPressed(new KeyEvent(key));
	}

	static void click(Screen screen, double x, double y) {
		screen.mouseClicked(new MouseButtonEvent(x, y, 1), false);
	}

	/** A new client in the same game folder, with the same player, as after a restart. */
	static Minecraft restart(Path dir, Minecraft old) {
		UUID id = old.player.getUUID();
		Minecraft client = TestGame.start(dir);
		client.player = new LocalPlayer(client.level, new GameProfile(id, "Tester"));
		return client;
	}
}
