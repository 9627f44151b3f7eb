/*
 * Checks the per-item model settings from two sides. The settings screen edits them and writes
 * config/treeclient/item-models.json, and the mixins apply them to the pose while items render.
 * The screen test clicks and types at the layout given in the class comment, then reads back both
 * the preferences and the file. The render test calls the mixin handlers through hook in the order
 * the game would. The resolver tags the render state with the item and its context, apply and
 * restore bracket the draw, and the hotbar handlers mark which GUI items belong to the hotbar.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.hook;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.mixin.HudHotbarMixin;
import com.example.emoteselect.mixin.ItemModelResolverMixin;
import com.example.emoteselect.mixin.ItemStackRenderStateMixin;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 480x270: search box at (22, 57), item rows from y 83 every 23 px; sliders from x 184, 272 px wide, bars at y 105 + 39 * i. */
class ItemModelSettingsScreenTest {
	@TempDir
	Path dir;

	@Test
	void searchSelectSlideAndResetRewriteTheItemFile() throws Exception {
		Minecraft client = TestGame.start(dir);
		Path file = client.gameDirectory.toPath().resolve("config/treeclient/item-models.json");
		ClientSettingsScreen parent = new ClientSettingsScreen();
		ItemModelSettingsScreen screen = new ItemModelSettingsScreen(parent);
		client.gui.setScreen(screen);
		assertTrue(frame(screen).shows("blaze_powder"));

		// Inside the search box at (22, 57), which then takes the typed text.
		click(screen, 50, 65);
		type(screen, "sword");
		// Rows are drawn at x 45.
		assertEquals(List.of("copper_sword", "diamond_sword", "golden_sword", "iron_sword", "netherite_sword", "stone_sword", "wooden_sword"),
			frame(screen).texts().stream().filter(t -> t.x() == 45).map(GuiGraphicsExtractor.DrawnText::text).toList());
		// y 111 falls in the second row, which runs from 83 + 23 = 106 to 129, so the second
		// match, diamond_sword, is chosen.
		click(screen, 60, 111);
		assertTrue(frame(screen).shows("diamond_sword"));

		Identifier sword = Identifier.withDefaultNamespace("diamond_sword");
		// Bar 0 at y 105 is the hotbar scale. x 320 is 136 px into the 272 px slider, which is its
		// midpoint, and that reads 2.75.
		CrosshairSettingsScreenTest.drag(screen, 200, 320, 106);
		assertEquals(2.75F, ItemModelPreferences.get(sword).hotbarScale(), 1e-4);
		// y 145 is bar 1 (105 + 39), the ground scale. x 500 is past the slider's right end at
		// 456, so the value pins at the top, 5.00.
		CrosshairSettingsScreenTest.drag(screen, 300, 500, 145);
		assertEquals(5.0F, ItemModelPreferences.get(sword).groundScale(), 1e-4);
		assertTrue(frame(screen).shows("5.00x"));
		// Changes are written at once, keyed by the namespaced id.
		assertTrue(Files.readString(file).contains("minecraft:diamond_sword"));

		// Reset puts the item back to defaults and removes its entry from the file instead of
		// writing default values.
		click(screen, 420, 60);
		assertEquals(ItemModelPreferences.Settings.DEFAULT, ItemModelPreferences.get(sword));
		assertFalse(Files.readString(file).contains("diamond_sword"));
		// Back returns the same parent instance.
		click(screen, 410, 25);
		assertSame(parent, client.gui.screen());
	}

	@Test
	void itemSettingsMoveTurnAndScaleTheItemInHandAndScaleItInTheHotbar() throws Exception {
		TestGame.start(dir);
		EmoteSelectPreferences.toggleUiWidget(UiWidget.ITEM_MODEL.id());
		// The expected matrices below show the effect. In the hand the item moves 0.5 on x, turns
		// 90 degrees about y and scales by 2; in the hotbar it scales by 3.
		ItemModelPreferences.set(Identifier.withDefaultNamespace("diamond_sword"), new ItemModelPreferences.Settings(3, 1, 2, 0.5F, 0, 0, 0, 90, 0));
		// The render state as the game has it with the mixin applied: filled by the resolver, then submitted.
		ItemStackRenderStateMixin merged = new ItemStackRenderStateMixin() {
		};
		// Forwards the access interface to merged, so the tag the resolver writes is what merged
		// reads when it applies the transform.
		class State extends ItemStackRenderState implements ItemModelRenderStateAccess {
			public void emoteselect$setItem(Identifier item, ItemDisplayContext context, boolean hotbar) {
				merged.emoteselect$setItem(item, context, hotbar);
			}

			public Identifier emoteselect$item() {
				return merged.emoteselect$item();
			}

			public ItemDisplayContext emoteselect$context() {
				return merged.emoteselect$context();
			}

			public boolean emoteselect$hotbar() {
				return merged.emoteselect$hotbar();
			}
		}
		ItemModelResolverMixin resolver = new ItemModelResolverMixin() {
		};
		ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
		PoseStack pose = new PoseStack();
		// The trailing null, null, 0 fill the handler's remaining parameters; hook appends the
		// callback info itself.
		hook(ItemModelResolver.class, resolver, "emoteselect$tagItem", new State(), sword, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, null, null, 0);
		hook(ItemStackRenderState.class, merged, "emoteselect$applyModelTransform", pose, null, 0, 0, -1);
		// The expected matrix is built as translate, then rotate, then scale.
		assertTrue(pose.last().pose().equals(new Matrix4f().translate(0.5F, 0, 0).rotateY((float) Math.toRadians(90)).scale(2), 1e-5F), pose.last().pose().toString());
		hook(ItemStackRenderState.class, merged, "emoteselect$restoreModelTransform", pose, null, 0, 0, -1);
		// Restore undoes apply and leaves the identity, so the next check starts from a clean
		// pose.
		assertEquals(new Matrix4f(), pose.last().pose());

		HudHotbarMixin hud = new HudHotbarMixin() {
		};
		// Items tagged between start and end count as hotbar items.
		hook(Hud.class, hud, "emoteselect$startHotbar", null, DeltaTracker.ONE);
		hook(ItemModelResolver.class, resolver, "emoteselect$tagItem", new State(), sword, ItemDisplayContext.GUI, null, null, 0);
		hook(Hud.class, hud, "emoteselect$endHotbar", null, DeltaTracker.ONE);
		hook(ItemStackRenderState.class, merged, "emoteselect$applyModelTransform", pose, null, 0, 0, -1);
		// A GUI item inside the hotbar gets only the hotbar scale of 3, not the in-hand transform.
		assertEquals(new Matrix4f().scale(3), pose.last().pose());
		hook(ItemStackRenderState.class, merged, "emoteselect$restoreModelTransform", pose, null, 0, 0, -1);
		// The same item in any other GUI slot keeps its size.
		hook(ItemModelResolver.class, resolver, "emoteselect$tagItem", new State(), sword, ItemDisplayContext.GUI, null, null, 0);
		hook(ItemStackRenderState.class, merged, "emoteselect$applyModelTransform", pose, null, 0, 0, -1);
		// Tagged outside the start/end bracket, the GUI item is left untouched.
		assertEquals(new Matrix4f(), pose.last().pose());
	}
}
