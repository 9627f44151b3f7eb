/*
 * Searches a remote v2 content API for packs and shaders and downloads one file of a chosen
 * project into a local folder. Both calls run asynchronously on one shared HttpClient that follows
 * redirects. search builds a query URL from the Type and turns the JSON "hits" into Entry records.
 * download takes such an Entry, fetches the project's version list, picks one file with
 * choosePrimaryFile and passes the bytes to writeDownloadedFile. Once a request is sent, HTTP
 * errors and exceptions complete the future with an empty list or an unsuccessful DownloadResult
 * instead of failing it.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class TreeContentService {
	private static final Gson GSON = new Gson();
	private static final HttpClient HTTP = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

	public enum Type {
		RESOURCE_PACK, DATA_PACK, SHADER
	}

	/**
	 * String fields come from the hit's keys, with "" for missing or JSON-null keys; type is the
	 * Type that was requested, not a value read from the response.
	 */
	public record Entry(String projectId, String slug, String title, String author, String description, int downloads, Type type) {
	}

	/**
	 * fileName is the name actually written after sanitizing and the ".zip" suffix, and is "" on
	 * any failure.
	 */
	public record DownloadResult(boolean success, String fileName) {
	}

	private TreeContentService() {
	}

	public static CompletableFuture<List<Entry>> search(Type type, String query, int offset, int limit) {
		String projectType = switch (type) {
			case RESOURCE_PACK -> "resourcepack";
			case DATA_PACK -> "datapack";
			case SHADER -> "shader";
		};
		// A null or blank query falls back to the type word, so SHADER with "" searches for
		// "shader"; the facet still limits results to that type.
		String q = query == null || query.isBlank() ? projectType : query.trim();
		String facets = URLEncoder.encode("[[\"project_type:" + projectType + "\"]]", StandardCharsets.UTF_8);
		// limit is raised to at least 1 and offset to at least 0, so limit 0 becomes 1 and offset
		// -5 becomes 0.
		String url = "https://api.modrinth.com/v2/search?limit=" + Math.max(1, limit) + "&offset=" + Math.max(0, offset)
				+ "&query=" + URLEncoder.encode(q, StandardCharsets.UTF_8) + "&facets=" + facets;
		HttpRequest request = HttpRequest.newBuilder(URI.create(TreeWebBase.url(url)))
				.GET()
				.header("Accept", "application/json")
				.header("User-Agent", "TreeClient/1.0 content-browser")
				.build();
		return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.thenApply(response -> {
					// A non-200 status or an empty body yields an empty list rather than an error.
					if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) {
						return List.<Entry>of();
					}
					JsonObject root = GSON.fromJson(response.body(), JsonObject.class);
					JsonArray hits = root != null && root.has("hits") ? root.getAsJsonArray("hits") : new JsonArray();
					List<Entry> entries = new ArrayList<>();
					for (JsonElement element : hits) {
						// Non-object hits are skipped so one malformed element does not drop the
						// whole page.
						if (!element.isJsonObject()) {
							continue;
						}
						JsonObject hit = element.getAsJsonObject();
						entries.add(new Entry(
								get(hit, "project_id"),
								get(hit, "slug"),
								get(hit, "title"),
								get(hit, "author"),
								get(hit, "description"),
								hit.has("downloads") ? hit.get("downloads").getAsInt() : 0,
								type));
					}
					return entries;
				})
				.exceptionally(ignored -> List.of());
	}

	public static CompletableFuture<DownloadResult> download(Entry entry, Path targetDirectory) {
		// A null entry or blank id returns a failed result without any network request.
		if (entry == null || entry.projectId().isBlank()) {
			return CompletableFuture.completedFuture(new DownloadResult(false, ""));
		}
		HttpRequest versionsRequest = HttpRequest.newBuilder(URI.create(TreeWebBase.url("https://api.modrinth.com/v2/project/" + entry.projectId() + "/version")))
				.GET()
				.header("Accept", "application/json")
				.header("User-Agent", "TreeClient/1.0 content-browser")
				.build();
		return HTTP.sendAsync(versionsRequest, HttpResponse.BodyHandlers.ofString())
				.thenCompose(response -> {
					if (response.statusCode() != 200 || response.body() == null || response.body().isBlank()) {
						return CompletableFuture.completedFuture(new DownloadResult(false, ""));
					}
					JsonArray versions = GSON.fromJson(response.body(), JsonArray.class);
					FileChoice choice = choosePrimaryFile(versions);
					if (choice == null) {
						return CompletableFuture.completedFuture(new DownloadResult(false, ""));
					}
					HttpRequest fileRequest = HttpRequest.newBuilder(URI.create(TreeWebBase.url(choice.url())))
							.GET()
							.header("User-Agent", "TreeClient/1.0 content-browser")
							.build();
					return HTTP.sendAsync(fileRequest, HttpResponse.BodyHandlers.ofByteArray())
							.thenApply(fileResponse -> writeDownloadedFile(fileResponse, targetDirectory, choice.fileName()));
				})
				.exceptionally(ignored -> new DownloadResult(false, ""));
	}

	/**
	 * Succeeds only for a 200 response with at least one byte. The name is forced to end in
	 * ".zip", case-insensitively, so "pack" becomes "pack.zip" and "Pack.ZIP" is left as is.
	 */
	private static DownloadResult writeDownloadedFile(HttpResponse<byte[]> response, Path targetDirectory, String fileName) {
		try {
			if (response.statusCode() != 200 || response.body() == null || response.body().length == 0) {
				return new DownloadResult(false, "");
			}
			Files.createDirectories(targetDirectory);
			String safeName = sanitizeFileName(fileName);
			if (!safeName.toLowerCase().endsWith(".zip")) {
				safeName = safeName + ".zip";
			}
			// Both paths are made absolute and normalized before startsWith, so any name that
			// still resolves outside targetDirectory is refused rather than written.
			Path target = targetDirectory.resolve(safeName).toAbsolutePath().normalize();
			Path root = targetDirectory.toAbsolutePath().normalize();
			if (!target.startsWith(root)) {
				return new DownloadResult(false, "");
			}
			// Files.write creates the file or truncates and overwrites one with the same name.
			Files.write(target, response.body());
			return new DownloadResult(true, target.getFileName().toString());
		} catch (Exception exception) {
			System.err.println("[TreeClient] Content download failed: " + exception);
			return new DownloadResult(false, "");
		}
	}

	/**
	 * Flattens every version's files in response order. The reversed boolean comparator puts files
	 * with "primary" true first, and the stable sort keeps response order within each group. The
	 * first entry with a non-blank url and a filename wins. For example, v1 [a] and v2 [b primary]
	 * picks b; with no primary file, a is picked.
	 */
	private static FileChoice choosePrimaryFile(JsonArray versions) {
		if (versions == null || versions.isEmpty()) {
			return null;
		}
		List<JsonObject> candidatesByRecency = new ArrayList<>();
		for (JsonElement versionElement : versions) {
			if (!versionElement.isJsonObject()) {
				continue;
			}
			JsonObject version = versionElement.getAsJsonObject();
			JsonArray files = version.has("files") ? version.getAsJsonArray("files") : new JsonArray();
			for (JsonElement fileElement : files) {
				if (fileElement.isJsonObject()) {
					candidatesByRecency.add(fileElement.getAsJsonObject());
				}
			}
		}
		return candidatesByRecency.stream()
				.sorted(Comparator.comparing((JsonObject file) -> file.has("primary") && file.get("primary").getAsBoolean()).reversed())
				.map(file -> file.has("url") && file.has("filename")
						? new FileChoice(file.get("url").getAsString(), file.get("filename").getAsString()) : null)
				.filter(choice -> choice != null && !choice.url().isBlank())
				.findFirst()
				.orElse(null);
	}

	private static String sanitizeFileName(String name) {
		// Separators and ".." become '_'. Tracing "../x.zip": '/' gives ".._x.zip", then ".."
		// gives "__x.zip". A null or blank name becomes "tree-content.zip".
		String cleaned = name == null ? "tree-content.zip" : name.replace('\\', '_').replace('/', '_').replace("..", "_").trim();
		return cleaned.isBlank() ? "tree-content.zip" : cleaned;
	}

	private static String get(JsonObject json, String key) {
		// Returns "" for a missing or JSON-null key; a non-primitive value makes getAsString
		// throw, which search turns into an empty list.
		return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}

	private record FileChoice(String url, String fileName) {
	}
}
