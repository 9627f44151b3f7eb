// Stand-in for Minecraft's Util (the platform keeps the paths and links it was asked to open), written from this mod's calls only; not Mojang's code.
package net.minecraft.util;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Util {
	private Util() {
	}

	public enum OS {
		STANDIN;

		/** What was opened in the system's file manager or browser, oldest first. */
		public static final List<String> OPENED = new CopyOnWriteArrayList<>();

		public void openPath(Path path) {
			OPENED.add(path.toString());
		}

		public void openUri(URI uri) {
			OPENED.add(uri.toString());
		}
	}

	public static OS getPlatform() {
		return OS.STANDIN;
	}

	public static long getMillis() {
		return System.nanoTime() / 1_000_000L;
	}
}
