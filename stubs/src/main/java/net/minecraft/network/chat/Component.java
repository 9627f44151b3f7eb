// Stand-in for Minecraft's text component: a literal, or a key with arguments resolved through the game's language files (en_us.json on the class path), written from this mod's calls only; not Mojang's code.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.FormattedCharSequence;

public class Component {
	private static Map<String, String> language;
	private final String text;
	private final String key;
	private final Object[] args;

	private Component(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	public static Component literal(String text) {
		return new Component(text, null, new Object[0]);
	}

	public static Component translatable(String key, Object... args) {
		return new Component(null, key, args);
	}

	public String getString() {
		if (key == null) {
			return text;
		}
		Object[] plain = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			plain[i] = args[i] instanceof Component component ? component.getString() : args[i];
		}
		String pattern = language().get(key);
		return pattern == null ? key : String.format(pattern, plain);
	}

	public FormattedCharSequence getVisualOrderText() {
		String text = getString();
		return () -> text;
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			// Only this mod's English file is read, so keys from the game or other mods come back
			// as the key itself; Minecraft uses the selected language from all loaded packs.
			try (InputStream input = Component.class.getResourceAsStream("/assets/emoteselect/lang/en_us.json")) {
				if (input != null) {
					language.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
				}
			} catch (Exception ignored) {
			}
		}
		return language;
	}
}
