/*
 * Drives a whole client started by TestGame and a StandInClient whose printed output is captured.
 * The test changes preferences through EmoteSelectPreferences, then runs ticks and frames and
 * checks that each service reacts. Full-bright sets gamma to 1.0 and puts back the earlier 0.3
 * when it is turned off. The keystrokes widget prints a W line, a chosen pet is spawned and then
 * removed, and the kill-message widget writes one chat line for a death. Every effect is checked
 * only after a run command, because services act on ticks and frames.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.client.Minecraft;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

class EmoteSelectClientTest {
	@TempDir
	Path dir;

	@Test
	void modStartedFromFabricModJsonRunsItsServicesEachTick() throws Exception {
		TestGame.start(dir);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The autoflushing PrintStream makes each frame's output readable through
		// output.toString() right after the run, with no flush.
		StandInClient client = new StandInClient(new PrintStream(output, true));
		client.start();
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.options.gamma().set(0.3D);
		EmoteSelectPreferences.toggleVisualEffect(VisualEffect.FULL_BRIGHT);
		client.run("tick 2");
		assertEquals(1.0D, minecraft.options.gamma().get());
		EmoteSelectPreferences.toggleVisualEffect(VisualEffect.FULL_BRIGHT);
		client.run("tick");
		assertEquals(0.3D, minecraft.options.gamma().get(), 1e-9);
		EmoteSelectPreferences.toggleUiWidget(UiWidget.KEYSTROKES.id());
		client.run("frame");
		assertTrue(output.toString().contains(": W"), output.toString());

		EmoteSelectPreferences.setPet("rabbit", "Hoppy", "gold");
		client.run("tick");
		// Searches the entities being rendered after the tick; orElseThrow fails the test if the
		// tick spawned no rabbit.
		Rabbit pet = (Rabbit) StreamSupport.stream(minecraft.level.entitiesForRendering().spliterator(), false)
			.filter(Rabbit.class::isInstance).findFirst().orElseThrow();
		assertEquals(Rabbit.Variant.GOLD, pet.getVariant());
		assertTrue(pet.isBaby());
		EmoteSelectPreferences.clearPet();
		client.run("tick");
		assertTrue(pet.isRemoved());

		EmoteSelectPreferences.toggleUiWidget(UiWidget.KILL_MESSAGE.id());
		Entity cow = EntityTypes.COW.create(minecraft.level, EntitySpawnReason.COMMAND);
		minecraft.level.addEntity(cow);
		// The same attack is fired once with the client level and once with a server level. The
		// assertion below still expects exactly one kill line, so seeing the kill from both sides
		// must not print it twice.
		AttackEntityCallback.EVENT.invoker().interact(minecraft.player, minecraft.level, InteractionHand.MAIN_HAND, cow, null);
		// In singleplayer the integrated server sees the same attack on its own cow.
		ServerLevel serverLevel = new ServerLevel(minecraft.getSingleplayerServer());
		AttackEntityCallback.EVENT.invoker().interact(minecraft.player, serverLevel, InteractionHand.MAIN_HAND, EntityTypes.COW.create(serverLevel, EntitySpawnReason.COMMAND), null);
		((LivingEntity) cow).setHealth(0.0F);
		client.run("tick 2");
		// Only chat lines containing killed are kept, so other chat messages cannot change the
		// comparison.
		assertEquals(List.of("Player killed entity.minecraft.cow"),
			minecraft.gui.hud.getChat().messages().stream().map(Component::getString).filter(line -> line.contains("killed")).toList());
	}
}
