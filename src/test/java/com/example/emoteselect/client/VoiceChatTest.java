/*
 * Starts a StandInClient with the standin.mods property set to voicechat, so the voice chat plugin
 * comes up from its entrypoint. The test then checks that VoiceChatIntegration follows the voice
 * API's connection, mute and push-to-talk state until the level is cleared.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.client.voice.VoiceChatIntegration;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** The voice chat plugin as the voice chat mod starts it from the "voicechat" entrypoint. */
class VoiceChatTest {
	@TempDir
	Path dir;

	@Test
	void theVoiceChatReportsConnectionMuteAndPushToTalkUntilTheWorldIsLeft() throws Exception {
		TestGame.start(dir);
		// The property is set before start() and cleared in finally, so later tests in the same
		// JVM start without the plugin.
		System.setProperty("standin.mods", "voicechat");
		StandInClient client = new StandInClient(new PrintStream(OutputStream.nullOutputStream()));
		try {
			client.start();
			assertTrue(VoiceChatIntegration.connected());
			assertFalse(VoiceChatIntegration.muted());
			client.voiceChat().api().setMuted(true);
			client.voiceChat().api().setPushToTalkKeyPressed(true);
			assertTrue(VoiceChatIntegration.muted());
			assertTrue(VoiceChatIntegration.pushToTalkPressed());

			// A null level and one tick count as leaving the world: the integration then reports
			// disconnected and not muted, even though the API was muted.
			Minecraft.getInstance().level = null;
			client.run("tick");
			assertFalse(VoiceChatIntegration.connected());
			assertFalse(VoiceChatIntegration.muted());
		} finally {
			System.clearProperty("standin.mods");
		}
	}
}
