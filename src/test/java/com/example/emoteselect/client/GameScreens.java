/*
 * Drives client screens for the tests and records what they draw. A Frame is a 480x270
 * GuiGraphicsExtractor that a screen renders into through frame(Screen). It keeps fills, sprites
 * and items as plain records instead of drawing them, and passes text on to the base class while
 * noting where each text ends. The input helpers build one event per call and hand it straight to
 * the screen, so each call takes effect at once. until polls a condition between steps against a
 * fixed deadline, and hook calls a mixin handler directly after checking the mixin config and the
 * handler's target.
 */
package com.example.emoteselect.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector2f;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import standin.StandInClient;

/** Input, frames and waits for the tests: a frame also keeps the boxes, items and sprites drawn. */
public final class GameScreens {
	/**
	 * For blitSprite, x2 and y2 are x + width and y + height, so a Box from either list spans the
	 * same kind of rectangle as a fill.
	 */
	record Box(int x1, int y1, int x2, int y2, int color) {
	}

	record Drawn(ItemStack stack, int x, int y) {
	}

	public static final class Frame extends GuiGraphicsExtractor {
		/**
		 * Only the overrides below feed these lists; fill, blitSprite and item do not call super,
		 * so the lists are the only record of those calls.
		 */
		final List<Box> fills = new ArrayList<>();
		final List<Box> sprites = new ArrayList<>();
		final List<Drawn> items = new ArrayList<>();
		/** The x where each text drawn ends, after the pose's scale. */
		final Map<String, Float> ends = new HashMap<>();

		Frame() {
			super(480, 270);
		}

		@Override
		public void text(Font font, String text, int x, int y, int color, boolean shadow) {
			// Calling super keeps the text in texts(), which shows and after read.
			super.text(font, text, x, y, color, shadow);
			// Maps the right edge through the current pose, so under a scale of 2 a 40 px wide
			// text at x 10 ends at 100; a text drawn twice keeps the end of its last drawing.
			ends.put(text, pose().transformPosition(x + font.width(text), y, new Vector2f()).x);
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

		/**
		 * Matches the whole text exactly; a longer text that merely contains it does not count.
		 */
		public boolean shows(String text) {
			return texts().stream().anyMatch(t -> t.text().equals(text));
		}

		/** The rest of the first text drawn that starts with prefix, or null. */
		String after(String prefix) {
			// Texts are searched in drawing order; for the prefix "Time: " and a text "Time:
			// 0:01.250" this gives "0:01.250".
			return texts().stream().map(DrawnText::text).filter(t -> t.startsWith(prefix)).map(t -> t.substring(prefix.length())).findFirst().orElse(null);
		}
	}

	private GameScreens() {
	}

	public static Frame frame(Screen screen) {
		Frame frame = new Frame();
		// Each call builds a fresh Frame, so frames taken before and after an input never share
		// records.
		screen.extractRenderState(frame, 0, 0, 0F);
		return frame;
	}

	/** The texts the stand-in client prints for a new frame. */
	public static String frame(StandInClient game, ByteArrayOutputStream out) {
		// Clearing first leaves only this frame's output; out must be the stream the client prints
		// to.
		out.reset();
		game.run("frame");
		return out.toString();
	}

	public static void type(Screen screen, String text) {
		// One event per code point, so a character outside the basic plane arrives whole rather
		// than as two halves.
		text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
	}

	/**
	 * Runs step until done, at most 90 s: a lost realtime connection may be noticed only by its
	 * heartbeat, two 25 s periods. What tells the failure message what was awaited.
	 */
	public static void until(BooleanSupplier done, Runnable step, Supplier<Object> what) {
		// Wall-clock deadline; done is tested before each step, so no step runs once it already
		// holds.
		long deadline = System.currentTimeMillis() + 90_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting; " + what.get());
			step.run();
			try {
				// The short pause keeps polling from spinning; an interrupt fails the test instead
				// of ending the wait quietly.
				Thread.sleep(10);
			} catch (InterruptedException error) {
				throw new AssertionError(error);
			}
		}
	}

	public static void key(Screen screen, int key) {
		screen.keyPressed(new KeyEvent(key));
	}

	public static void click(Screen screen, double x, double y) {
		screen.mouseClicked(new MouseButtonEvent(x, y, 1), false);
	}

	/**
	 * Calls a mixin's handler as the game does once the mixin is applied (the mixin object stands
	 * for the target), after checking that emoteselect.mixins.json lists the mixin and that target
	 * has the method its @Inject names, with the handler's parameters before the callback info.
	 * Returns that callback info, cancellable as the @Inject says.
	 */
	public static CallbackInfo hook(Class<?> target, Object mixin, String handler, Object... args) {
		try {
			Class<?> type = mixin.getClass();
			while (!type.getPackageName().equals("com.example.emoteselect.mixin")) type = type.getSuperclass();
			try (InputStream config = GameScreens.class.getResourceAsStream("/emoteselect.mixins.json")) {
				// A plain text search for the quoted simple name, so any JSON string equal to that
				// name passes.
				if (!new String(config.readAllBytes(), StandardCharsets.UTF_8).contains('"' + type.getSimpleName() + '"')) throw new AssertionError(type + " not listed");
			}
			// The first declared method with that name is taken, so overloads of a handler are not
			// told apart.
			Method method = Arrays.stream(type.getDeclaredMethods()).filter(m -> m.getName().equals(handler)).findFirst().orElseThrow();
			Inject inject = method.getAnnotation(Inject.class);
			// Only the first target of the @Inject counts, and its descriptor is cut at the
			// parenthesis, so "render(F)V" gives "render".
			String name = inject.method()[0].split("\\(")[0];
			// Throws NoSuchMethodException, reported as an AssertionError, when target lacks a
			// method with that name and the handler's parameters minus the trailing callback info.
			target.getDeclaredMethod(name, Arrays.copyOf(method.getParameterTypes(), method.getParameterCount() - 1));
			// args must match the handler's parameters in order; the extra last slot takes the
			// callback info.
			Object[] call = Arrays.copyOf(args, args.length + 1);
			// Made here and returned so the caller can check whether the handler cancelled it.
			CallbackInfo info = new CallbackInfo(name, inject.cancellable());
			call[args.length] = info;
			// Handlers may be private, and invoke would refuse them without this.
			method.setAccessible(true);
			method.invoke(mixin, call);
			return info;
		} catch (ReflectiveOperationException | IOException error) {
			throw new AssertionError(error);
		}
	}

	/** A new client in the same game folder, with the same player, as after a restart. */
	static Minecraft restart(Path dir, Minecraft old) {
		// Read from the old client before the new one starts, so the player's identity carries
		// over.
		UUID id = old.player.getUUID();
		Minecraft client = TestGame.start(dir);
		// Same UUID with a fixed name, so data kept per player UUID lines up with the old client's
		// player.
		client.player = new LocalPlayer(client.level, new GameProfile(id, "Tester"));
		return client;
	}
}
