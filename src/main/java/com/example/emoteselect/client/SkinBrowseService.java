/*
 * Finds skins online and saves them as local PNG files. A blank query pages through a public skin
 * listing using its cursor. Any other query turns into a list of names, looks each one up on a
 * profile endpoint and then resolves its texture from a session profile endpoint. Saving downloads
 * the skin bytes through RemoteImageTextureCache, normalizes the image into a file named by its
 * SHA-256 hash, and writes metadata through TreeSkinLibrary. Deleting reads that metadata back so
 * the cached remote image can be invalidated. Network and parse failures become empty pages, null
 * results or ERROR values rather than exceptions.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class SkinBrowseService {
	private static final Gson GSON = new Gson();
	/**
	 * Shared by every request in the class; redirects are followed so texture and profile URLs
	 * that bounce still resolve.
	 */
	private static final HttpClient HTTP = HttpClient.newBuilder()
			.followRedirects(HttpClient.Redirect.NORMAL)
			.build();
	/**
	 * Fixed names that a query is matched against in namesFor.
	 */
	private static final List<String> DEFAULT_NAMES = List.of(
			"Notch", "jeb_", "Dinnerbone", "Grumm", "Technoblade",
			"Dream", "CaptainSparklez", "Philza", "TommyInnit", "Tubbo",
			"Ranboo", "Sapnap", "GeorgeNotFound", "BadBoyHalo", "Skeppy",
			"AntVenom", "Stampy", "DanTDM", "iBallisticSquid", "PrestonPlayz",
			"Unspeakable", "MumboJumbo", "Grian", "SmallishBeans", "EthosLab",
			"BdoubleO100", "xisumavoid", "GoodTimesWithScar", "PearlescentMoon", "GeminiTay",
			"ImpulseSV", "Keralis", "Docm77", "VintageBeef", "Hypixel",
			"Mineplex", "Wynncraft", "Purpled", "TapL", "Fruitberries",
			"IlluminaHD", "Quig", "PeteZahHutt", "HBomb94", "Vikkstar123",
			"Lachlan", "JeromeASF", "BajanCanadian"
	);

	private SkinBrowseService() {
	}

	/**
	 * Only the first page of names is looked up and the cursor is ignored, so a non-blank query
	 * always returns an empty next cursor and hasMore() is false. The lookups run in parallel;
	 * null results and results with a blank uuid are dropped, so a page can hold fewer than
	 * pageSize entries.
	 */
	public static CompletableFuture<SearchPage> search(String query, String after, int pageSize) {
		if (query == null || query.isBlank()) {
			return browsePublicSkins(after, pageSize);
		}
		List<String> allNames = namesFor(query);
		int start = 0;
		// A pageSize of zero or less still looks up one name, because Math.max(1, 0) is 1.
		int end = Math.min(allNames.size(), start + Math.max(1, pageSize));
		if (start >= allNames.size()) {
			return CompletableFuture.completedFuture(new SearchPage(List.of(), ""));
		}
		List<CompletableFuture<SkinResult>> futures = allNames.subList(start, end).stream()
				.map(SkinBrowseService::lookup)
				.toList();
		// allOf only signals completion; join then reads each result in the original name order,
		// and cannot throw because lookup turns failures into null.
		return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
				.thenApply(ignored -> new SearchPage(futures.stream()
						.map(CompletableFuture::join)
						.filter(result -> result != null && result.uuid() != null && !result.uuid().isBlank())
						.toList(), ""));
	}

	private static CompletableFuture<SearchPage> browsePublicSkins(String after, int pageSize) {
		// Clamps the page size to 1..64, so 0 becomes 1 and 100 becomes 64.
		int size = Math.max(1, Math.min(64, pageSize));
		// Strips the cursor to letters, digits, underscore and hyphen before it goes into the
		// query string.
		String cursor = after == null ? "" : after.replaceAll("[^A-Za-z0-9_-]", "");
		String url = "https://api.mineskin.org/v2/skins?size=" + size + (cursor.isBlank() ? "" : "&after=" + URLEncoder.encode(cursor, StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(TreeWebBase.url(url)))
				.GET()
				.header("Accept", "application/json")
				.header("User-Agent", "TreeClient/2.0 skin-browser")
				.build();
		return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.thenApply(response -> {
					if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) {
						return new SearchPage(List.of(), "");
					}
					JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
					// A body without a "skins" array yields an empty page that may still carry a
					// next cursor.
					JsonArray skins = json != null && json.has("skins") ? json.getAsJsonArray("skins") : new JsonArray();
					List<SkinResult> results = new ArrayList<>();
					for (JsonElement element : skins) {
						if (!element.isJsonObject()) {
							continue;
						}
						JsonObject skin = element.getAsJsonObject();
						String uuid = string(skin, "uuid");
						String shortId = string(skin, "shortId");
						String texture = string(skin, "texture");
						// Entries lacking a uuid or texture hash are skipped, since neither the
						// result nor its texture URL could be built.
						if (uuid.isBlank() || texture.isBlank()) {
							continue;
						}
						String name = string(skin, "name");
						if (name.isBlank()) {
							// An unnamed skin takes its shortId, or else the first eight
							// characters of its uuid; uuid "abcdef0123" gives "Skin abcdef01".
							name = "Skin " + (shortId.isBlank() ? uuid.substring(0, Math.min(8, uuid.length())) : shortId);
						}
						String textureUrl = "https://textures.minecraft.net/texture/" + texture;
						// The texture URL serves as both preview and skin URL, and the model is
						// always CLASSIC because this listing is not asked for it.
						results.add(new SkinResult(name, uuid, textureUrl, textureUrl, "CLASSIC"));
					}
					String next = "";
					if (json != null && json.has("pagination")) {
						JsonObject pagination = json.getAsJsonObject("pagination");
						if (pagination.has("next") && pagination.get("next").isJsonObject()) {
							// The next cursor is taken from pagination.next.after; when it is
							// absent the page reports no more results.
							next = string(pagination.getAsJsonObject("next"), "after");
						}
					}
					return new SearchPage(results, next);
				})
				.exceptionally(ignored -> new SearchPage(List.of(), ""));
	}

	/**
	 * Returns "" for a null object, a missing key or a JSON null, so callers can test with isBlank
	 * instead of null.
	 */
	private static String string(JsonObject json, String key) {
		return json == null || !json.has(key) || json.get(key).isJsonNull() ? "" : json.get(key).getAsString();
	}

	/**
	 * Completes with null when the name cleans to nothing, the profile request fails or returns
	 * anything but 200, or the body has no "id". The stored name comes from the response when it
	 * has one, else from the cleaned input.
	 */
	public static CompletableFuture<SkinResult> lookup(String username) {
		String clean = sanitizeName(username);
		if (clean.isBlank()) {
			return CompletableFuture.completedFuture(null);
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(TreeWebBase.url("https://api.mojang.com/users/profiles/minecraft/" + URLEncoder.encode(clean, StandardCharsets.UTF_8))))
				.GET()
				.header("Accept", "application/json")
				.build();
		return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.thenCompose(response -> {
					if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) {
						return CompletableFuture.completedFuture(null);
					}
					JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
					if (json == null || !json.has("id")) {
						return CompletableFuture.completedFuture(null);
					}
					String uuid = json.get("id").getAsString();
					String name = json.has("name") ? json.get("name").getAsString() : clean;
					String previewUrl = "https://crafatar.com/renders/body/" + uuid + "?overlay&scale=6";
					// The texture lookup never fails, since resolveSkin falls back to a default
					// URL, so a found profile always produces a result.
					return resolveSkin(uuid).thenApply(skin -> new SkinResult(name, uuid, previewUrl, skin.url(), skin.model()));
				})
				.exceptionally(ignored -> null);
	}

	public static CompletableFuture<SaveResult> saveSkin(SkinResult result, Path directory) {
		// Uses the result's own name as the display name; a null result passes "" and then fails
		// fast with ERROR in the overload below.
		return saveSkin(result, directory, result == null ? "" : result.name());
	}

	public static CompletableFuture<SaveResult> saveSkin(SkinResult result, Path directory, String displayName) {
		if (result == null || result.skinUrl() == null || result.skinUrl().isBlank()) {
			return CompletableFuture.completedFuture(SaveResult.ERROR);
		}
		// The file check, hashing and disk write run asynchronously after the download instead of
		// on the thread that completes the download.
		return RemoteImageTextureCache.bytes(result.skinUrl())
				.thenApplyAsync(bytes -> {
					if (!isPng(bytes)) {
						System.err.println("[TreeClient] Skin save failed because downloaded data is not a PNG: " + result.skinUrl());
						return SaveResult.ERROR;
					}
					try {
						Files.createDirectories(directory);
						String hash = sha256(bytes);
						String baseName = sanitizeFileName(hash);
						// The file name comes from the content hash: a hash starting "ab12cd34"
						// gives "<full hash>-ab12cd34.png". Identical bytes therefore always map
						// to the same file, which is how duplicates are detected.
						Path target = directory.resolve(baseName.toLowerCase() + "-" + hash.substring(0, 8) + ".png").normalize();
						// Rejects a target that normalizes outside the directory.
						if (!target.startsWith(directory.normalize())) {
							return SaveResult.ERROR;
						}
						// A duplicate is still rewritten and its metadata refreshed, so a new
						// display name replaces the old one; only the returned value differs.
						if (Files.exists(target)) {
							writeSkinPng(target, bytes);
							TreeSkinLibrary.writeSavedMetadata(target, result, displayName, hash);
							return SaveResult.DUPLICATE;
						}
						writeSkinPng(target, bytes);
						TreeSkinLibrary.writeSavedMetadata(target, result, displayName, hash);
						return SaveResult.SAVED;
					} catch (Exception exception) {
						System.err.println("[TreeClient] Skin save failed for " + result.name() + ": " + exception);
						return SaveResult.ERROR;
					}
				})
				.exceptionally(throwable -> {
					System.err.println("[TreeClient] Skin save failed for " + result.name() + ": " + String.valueOf(throwable));
					return SaveResult.ERROR;
				});
	}

	public static DeleteResult deleteLocalSkin(Path skin, Path directory) {
		try {
			Path root = directory.toAbsolutePath().normalize();
			Path target = skin == null ? null : skin.toAbsolutePath().normalize();
			// Only an existing regular .png file under the directory can be deleted; a null path
			// or anything else returns ERROR without touching disk.
			if (target == null || !target.startsWith(root) || !Files.isRegularFile(target) || !target.getFileName().toString().toLowerCase().endsWith(".png")) {
				return DeleteResult.ERROR;
			}
			// The metadata file shares the PNG's name with a .json extension, for example "x.png"
			// becomes "x.json".
			Path metadata = root.resolve(target.getFileName().toString().replaceFirst("\\.png$", ".json")).normalize();
			// The source URL must be read before the metadata file is deleted, otherwise the
			// remote image cache entry could no longer be found. It is "" when the metadata is
			// missing or unreadable.
			String sourceUrl = readSourceUrl(metadata, root);
			Files.deleteIfExists(target);
			if (metadata.startsWith(root) && Files.isRegularFile(metadata)) {
				Files.deleteIfExists(metadata);
			}
			RemoteImageTextureCache.invalidate(sourceUrl);
			return DeleteResult.DELETED;
		} catch (Exception exception) {
			System.err.println("[TreeClient] Skin delete failed: " + exception);
			return DeleteResult.ERROR;
		}
	}

	/**
	 * Looks through the profile's properties for the one named "textures", Base64-decodes its
	 * value as JSON and takes textures.SKIN.url. The model is SLIM only when metadata.model equals
	 * "slim" ignoring case. Any miss, non-200 reply or exception falls back to the uuid-based URL
	 * with CLASSIC.
	 */
	private static CompletableFuture<SkinTexture> resolveSkin(String uuid) {
		String fallback = "https://crafatar.com/skins/" + uuid;
		HttpRequest request = HttpRequest.newBuilder(URI.create(TreeWebBase.url("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid)))
				.GET()
				.header("Accept", "application/json")
				.build();
		return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.thenApply(response -> {
					if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) {
						return new SkinTexture(fallback, "CLASSIC");
					}
					JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
					if (json == null || !json.has("properties")) {
						return new SkinTexture(fallback, "CLASSIC");
					}
					JsonArray properties = json.getAsJsonArray("properties");
					for (JsonElement element : properties) {
						if (!element.isJsonObject()) {
							continue;
						}
						JsonObject property = element.getAsJsonObject();
						if (!"textures".equals(property.has("name") ? property.get("name").getAsString() : "") || !property.has("value")) {
							continue;
						}
						JsonObject textures = GSON.fromJson(new String(Base64.getDecoder().decode(property.get("value").getAsString()), StandardCharsets.UTF_8), JsonObject.class);
						JsonObject skin = textures != null && textures.has("textures") ? textures.getAsJsonObject("textures").getAsJsonObject("SKIN") : null;
						if (skin == null || !skin.has("url")) {
							continue;
						}
						String model = "CLASSIC";
						if (skin.has("metadata")) {
							JsonObject metadata = skin.getAsJsonObject("metadata");
							if (metadata.has("model") && "slim".equalsIgnoreCase(metadata.get("model").getAsString())) {
								model = "SLIM";
							}
						}
						return new SkinTexture(skin.get("url").getAsString(), model);
					}
					return new SkinTexture(fallback, "CLASSIC");
				})
				.exceptionally(throwable -> {
					System.err.println("[TreeClient] Failed to resolve Mojang skin texture for " + uuid + ": " + String.valueOf(throwable));
					return new SkinTexture(fallback, "CLASSIC");
				});
	}

	/**
	 * Writes nothing when the file already exists, so earlier metadata is kept; write errors are
	 * logged and swallowed.
	 */
	private static void writeMetadataIfMissing(SkinResult result, Path metadata, String hash) {
		if (Files.exists(metadata)) {
			return;
		}
		try {
			JsonObject json = new JsonObject();
			json.addProperty("name", result.name());
			json.addProperty("uuid", result.uuid());
			json.addProperty("model", result.model());
			json.addProperty("sourceUrl", result.skinUrl());
			json.addProperty("sha256", hash);
			json.addProperty("savedAt", Instant.now().toString());
			Files.writeString(metadata, GSON.toJson(json), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			System.err.println("[TreeClient] Skin metadata write failed for " + result.name() + ": " + exception);
		}
	}

	/**
	 * Returns "" when the metadata path leaves the root, is not a regular file, cannot be parsed
	 * or has no sourceUrl.
	 */
	private static String readSourceUrl(Path metadata, Path root) {
		try {
			Path normalized = metadata.toAbsolutePath().normalize();
			if (!normalized.startsWith(root) || !Files.isRegularFile(normalized)) {
				return "";
			}
			JsonObject json = GSON.fromJson(Files.readString(normalized, StandardCharsets.UTF_8), JsonObject.class);
			return json != null && json.has("sourceUrl") ? json.get("sourceUrl").getAsString() : "";
		} catch (Exception ignored) {
			return "";
		}
	}

	/**
	 * Keeps the listed names that contain the query ignoring case, then puts the cleaned query
	 * first unless it already equals one of them. Query "a b!" contributes "ab" at the front, so a
	 * typed name is always tried even when nothing in the list matches.
	 */
	private static List<String> namesFor(String query) {
		String clean = query == null ? "" : query.trim();
		if (clean.isBlank()) {
			return DEFAULT_NAMES;
		}
		String lower = clean.toLowerCase();
		List<String> matches = new ArrayList<>();
		for (String name : DEFAULT_NAMES) {
			if (name.toLowerCase().contains(lower)) {
				matches.add(name);
			}
		}
		String exact = sanitizeName(clean);
		if (!exact.isBlank() && matches.stream().noneMatch(existing -> existing.equalsIgnoreCase(exact))) {
			matches.add(0, exact);
		}
		return matches;
	}

	private static String sha256(byte[] bytes) throws Exception {
		// Produces 64 lowercase hex characters.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
	}

	private static String sanitizeName(String name) {
		// Keeps only ASCII letters, digits and underscore; null gives "".
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9_]", "");
	}

	private static String sanitizeFileName(String name) {
		String clean = sanitizeName(name);
		// Falls back to "skin" when nothing survives cleaning.
		return clean.isBlank() ? "skin" : clean;
	}

	private static boolean isPng(byte[] bytes) {
		// Checks the eight-byte PNG signature and requires at least one byte after it.
		return bytes != null
				&& bytes.length > 8
				&& (bytes[0] & 0xFF) == 0x89
				&& bytes[1] == 'P'
				&& bytes[2] == 'N'
				&& bytes[3] == 'G'
				&& bytes[4] == 0x0D
				&& bytes[5] == 0x0A
				&& bytes[6] == 0x1A
				&& bytes[7] == 0x0A;
	}

	private static void writeSkinPng(Path target, byte[] bytes) throws Exception {
		// Decodes and normalizes the image before writing; try-with-resources closes the native
		// image even when writing throws.
		try (NativeImage image = TreeSkinImageNormalizer.normalize(NativeImage.read(new ByteArrayInputStream(bytes)), target.toString())) {
			image.writeToFile(target);
		}
		// Invalidated after the write so the next load reads the new file rather than a stale
		// texture.
		LocalSkinTextureCache.invalidate(target);
	}

	public enum SaveResult {
		SAVED,
		DUPLICATE,
		ERROR
	}

	public enum DeleteResult {
		DELETED,
		ERROR
	}

	public record SkinResult(String name, String uuid, String previewUrl, String skinUrl, String model) {
	}

	public record SearchPage(List<SkinResult> results, String nextCursor) {
		/**
		 * True only when the listing supplied a non-blank cursor for the following page.
		 */
		public boolean hasMore() {
			return nextCursor != null && !nextCursor.isBlank();
		}
	}

	private record SkinTexture(String url, String model) {
	}
}
