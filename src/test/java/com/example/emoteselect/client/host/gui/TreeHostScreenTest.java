/*
 * Hosts the singleplayer world from the host screen, reads the port and join code off the printed
 * frame, and joins through the join screen with that code. Everything runs as text commands on a
 * StandInClient that writes its frames to out. The port is checked with a real loopback socket. An
 * invalid code, a code for a closed port and hosting without a world must each show their error
 * text.
 */
package com.example.emoteselect.client.host.gui;

import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.client.TestGame;
import com.example.emoteselect.client.host.TreeHostCode;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** Host (key H) and join (key J) screens in the stand-in client; the host panel's buttons sit at x 110 and 250, y 187 and 213. */
class TreeHostScreenTest {
	@TempDir
	Path dir;
	StandInClient client;
	Minecraft minecraft;
	/**
	 * The client prints into this stream, and frame(client, out) is given it to read the latest
	 * frame.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws Exception {
		TestGame.start(dir);
		client = new StandInClient(new PrintStream(out, true));
		client.start();
		minecraft = Minecraft.getInstance();
	}

	@Test
	void hostingOpensTheWorldOnAPortAndItsCodeJoinsIt() throws Exception {
		// The screen opens on the tick after the key, so each key command is followed by a tick.
		client.run("key 11");
		client.run("tick");
		assertInstanceOf(TreeHostScreen.class, minecraft.gui.screen());
		client.run("click 115 190");
		// Hosting starts after the click, so the test ticks until the frame reports Hosting and
		// uses the frame as the failure text.
		until(() -> frame(client, out).contains("Status: Hosting"), () -> client.run("tick"), () -> frame(client, out));
		String frame = frame(client, out);
		// (?s) lets . cross line ends, so the whole multi-line frame reduces to the digits after
		// Port:.
		int port = Integer.parseInt(frame.replaceAll("(?s).*Port: (\\d+).*", "$1"));
		assertTrue(frame.contains("Players: 1/8"));
		// Opening and closing a socket proves something listens on that port.
		new Socket(InetAddress.getLoopbackAddress(), port).close();
		// The button at 255,190 copies the code, which the test reads back from the clipboard and
		// finds in the frame.
		client.run("click 255 190");
		String code = minecraft.keyboardHandler.getClipboard();
		assertTrue(code.startsWith("TREE-") && frame(client, out).contains(code) && frame(client, out).contains("Code copied"));
		// The button at 115,218 stops hosting, which sets the status to Offline and the port to -.
		client.run("click 115 218");
		assertTrue(frame(client, out).contains("Status: Offline") && frame(client, out).contains("Port: -"));

		client.run("key 41");
		client.run("key 13");
		client.run("tick");
		assertInstanceOf(TreeHostJoinScreen.class, minecraft.gui.screen());
		client.run("click 120 130");
		client.run("type TREE-x");
		client.run("key 40");
		assertTrue(frame(client, out).contains("That code is not valid"));
		// Six key 42 presses clear TREE-x, which is six characters long, before the real code is
		// typed.
		for (int i = 0; i < 6; i++) client.run("key 42");
		client.run("type " + code);
		client.run("key 40");
		// A working code closes the join screen once connected, and the server address then ends
		// in the host's port.
		until(() -> minecraft.gui.screen() == null, () -> client.run("tick"), () -> frame(client, out));
		assertTrue(minecraft.getCurrentServer().ip.endsWith(":" + port));
		client.run("key 11");
		client.run("tick");
		assertTrue(frame(client, out).contains("Status: Connected"));

		// A code for a port where nothing listens does not connect.
		int dead;
		// Binding port 0 takes a free port from the system, and closing the socket at the end of
		// the try leaves nothing listening on it.
		try (ServerSocket closed = new ServerSocket(0)) {
			dead = closed.getLocalPort();
		}
		client.run("key 41");
		client.run("key 13");
		client.run("tick");
		client.run("click 120 130");
		// TreeHostCode encodes a well-formed code for loopback and the closed port, so the code
		// passes the check and the failure comes from connecting.
		client.run("type " + new TreeHostCode(InetAddress.getLoopbackAddress().getHostAddress(), dead).encode());
		client.run("key 40");
		until(() -> minecraft.gui.screen() == null, () -> client.run("tick"), () -> frame(client, out));
		client.run("key 11");
		client.run("tick");
		assertTrue(frame(client, out).contains("Status: Error") && frame(client, out).contains("The host could not be reached"));
	}

	@Test
	void withoutAWorldHostingFails() {
		// Without the integrated server the host button reports an error instead of opening a
		// port.
		minecraft.setSingleplayerServer(null);
		client.run("key 11");
		client.run("tick");
		client.run("click 115 190");
		assertTrue(frame(client, out).contains("Open a singleplayer world first"));
		assertTrue(frame(client, out).contains("Status: Error"));
	}
}
