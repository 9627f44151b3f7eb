package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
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
	}
}
