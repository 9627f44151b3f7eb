// Stand-in for the outside web services the mod calls besides Supabase (MineSkin's public listing, Modrinth's search,
// the Minecraft services skin endpoints), over the files of the stand-in's folder; written from this mod's calls,
// not those services' code. Every other path is served as a file by WebServices.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

final class OutsideServices {
	private final Path files;
	/** The signed-in account's profile (with its active skins) by access token. */
	final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();

	OutsideServices(Path files) {
		this.files = files;
	}

	/** False when the path is not one of these services' endpoints. */
	boolean handle(HttpExchange exchange, String path, List<String[]> query, byte[] body) throws IOException {
		String method = exchange.getRequestMethod();
		if (path.equals("/api.mineskin.org/v2/skins") && method.equals("GET")) {
			reply(exchange, 200, skinPage(WebServices.param(query, "after"), Integer.parseInt(WebServices.param(query, "size"))));
		} else if (path.equals("/api.modrinth.com/v2/search") && method.equals("GET")) {
			reply(exchange, 200, search(query));
		} else if (path.startsWith("/api.minecraftservices.com/minecraft/profile/skins")) {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String token = authorization == null || !authorization.startsWith("Bearer ") ? "" : authorization.substring(7).trim();
			// Any non-empty bearer token counts as signed in here, and each new token gets a fresh
			// profile, whereas the real services check the token.
			if (token.isEmpty()) {
				reply(exchange, 401, WebServices.json("path", path, "errorMessage", "Unauthorized"));
			} else if (method.equals("DELETE") && path.endsWith("/skins/active")) {
				reply(exchange, 200, profile(token, null, null));
			} else if (method.equals("POST")) {
				uploadSkin(exchange, token, body);
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/** The listing in file name order; a page ends after `size` skins and names the last one as the next cursor. */
	private JsonObject skinPage(String after, int size) throws IOException {
		List<JsonObject> skins = jsonFiles(files.resolve("api.mineskin.org").resolve("skins"));
		int start = 0;
		for (int i = 0; after != null && i < skins.size(); i++) {
			if (skins.get(i).get("uuid").getAsString().equals(after)) start = i + 1;
		}
		JsonArray page = new JsonArray();
		skins.subList(start, Math.min(skins.size(), start + size)).forEach(page::add);
		JsonObject pagination = new JsonObject();
		if (start + size < skins.size()) pagination.add("next", WebServices.json("after", skins.get(start + size - 1).get("uuid").getAsString()));
		return WebServices.json("skins", page, "pagination", pagination);
	}

	/**
	 * Projects match every facet group (any one "key:value" of a group) and contain every word of
	 * the query in their title, slug, author, description or type.
	 */
	private JsonObject search(List<String[]> query) throws IOException {
		String text = WebServices.param(query, "query");
		String facets = WebServices.param(query, "facets");
		int offset = Integer.parseInt(WebServices.param(query, "offset"));
		int limit = Integer.parseInt(WebServices.param(query, "limit"));
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject project : jsonFiles(files.resolve("api.modrinth.com").resolve("projects"))) {
			boolean match = true;
			for (JsonElement group : facets == null ? new JsonArray() : JsonParser.parseString(facets).getAsJsonArray()) {
				boolean any = false;
				for (JsonElement facet : group.getAsJsonArray()) {
					String[] pair = facet.getAsString().split(":", 2);
					any |= project.has(pair[0]) && project.get(pair[0]).getAsString().equals(pair[1]);
				}
				match &= any;
			}
			String haystack = Stream.of("title", "slug", "author", "description", "project_type")
					.map(key -> project.has(key) ? project.get(key).getAsString() : "").reduce("", (a, b) -> a + " " + b).toLowerCase(Locale.ROOT);
			for (String word : text == null ? new String[0] : text.replace('+', ' ').trim().toLowerCase(Locale.ROOT).split("\\s+")) match &= haystack.contains(word);
			if (match) hits.add(project);
		}
		// Hits stay in file name order, where Modrinth ranks them by relevance.
		JsonArray page = new JsonArray();
		hits.subList(Math.min(offset, hits.size()), Math.min(hits.size(), offset + limit)).forEach(page::add);
		return WebServices.json("hits", page, "offset", offset, "limit", limit, "total_hits", hits.size());
	}

	/** A 64x64 or 64x32 PNG becomes the active skin, served from textures.minecraft.net/texture/<sha-256>. */
	private void uploadSkin(HttpExchange exchange, String token, byte[] body) throws IOException {
		// Only a multipart upload of the file is read, so a JSON body naming a skin url, which the
		// real endpoint also takes, gets the 400 below.
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? "" : type.replaceFirst(".*boundary=", "");
		String variant = "classic";
		byte[] png = null;
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.contains("name=\"variant\"")) variant = content;
			if (part.contains("name=\"file\"")) png = content.getBytes(StandardCharsets.ISO_8859_1);
		}
		BufferedImage image = png == null ? null : ImageIO.read(new ByteArrayInputStream(png));
		if (image == null || image.getWidth() != 64 || (image.getHeight() != 64 && image.getHeight() != 32)) {
			reply(exchange, 400, WebServices.json("path", "/minecraft/profile/skins", "errorMessage", "Could not validate image data."));
			return;
		}
		String hash;
		try {
			hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
		} catch (Exception error) {
			throw new IOException(error);
		}
		Path texture = files.resolve("textures.minecraft.net").resolve("texture").resolve(hash);
		Files.createDirectories(texture.getParent());
		Files.write(texture, png);
		reply(exchange, 200, profile(token, hash, variant.toUpperCase(Locale.ROOT)));
	}

	/** Sets (or with a null hash, clears) the account's active skin and returns the profile. */
	private JsonObject profile(String token, String hash, String variant) {
		JsonArray skins = new JsonArray();
		if (hash != null) skins.add(WebServices.json("id", hash, "state", "ACTIVE", "url", "https://textures.minecraft.net/texture/" + hash, "variant", variant));
		// The profile holds only skins and capes, without the id and name that the real profile
		// response carries.
		JsonObject profile = WebServices.json("skins", skins, "capes", new JsonArray());
		profiles.put(token, profile);
		return profile;
	}

	private static List<JsonObject> jsonFiles(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) return List.of();
		try (Stream<Path> listed = Files.list(dir)) {
			List<JsonObject> result = new ArrayList<>();
			for (Path file : listed.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
				result.add(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
			}
			return result;
		}
	}

	private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
		byte[] bytes = WebServices.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
