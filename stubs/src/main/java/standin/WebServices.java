// Stand-in for Supabase (auth, REST, realtime) and, with a folder, the other web services (files as <folder>/<HOST>/<PATH>,
// the rest in OutsideServices) on 127.0.0.1, written from this mod's calls, not those services' code.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * One base URL for auth, REST, realtime and files: a front socket reads each connection's
 * request head and pipes the connection to the internal HTTP server or, for a websocket
 * upgrade, to the internal realtime server.
 */
public final class WebServices {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final String PUBLIC_KEY = "sb_publishable_tree_standin";
	private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	private final ServerSocket front;
	private final HttpServer http;
	private final Realtime realtime;
	private final RestStore store;
	private final Path files;
	private final OutsideServices outside;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final Set<Socket> webSockets = ConcurrentHashMap.newKeySet();
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, Token> accessTokens = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	private volatile long expiresIn = Long.getLong("standin.tokenLifetime", 3600);
	private volatile boolean paused;

	private record Token(String userId, long expiresAt) {
	}

	record Reply(int status, JsonElement body) {
	}

	private WebServices(int port, Path files) throws IOException {
		this.files = files == null ? null : files.toAbsolutePath().normalize();
		outside = new OutsideServices(this.files);
		try (InputStream schema = WebServices.class.getResourceAsStream("/tree-network-schema.sql")) {
			store = new RestStore(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
		}
		front = new ServerSocket(port, 50, LOCAL);
		http = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
		http.start();
		realtime = new Realtime(new InetSocketAddress(LOCAL, 0), this::accepts);
		realtime.startAndWait();
		Thread accept = new Thread(this::acceptLoop, "standin-front");
		accept.setDaemon(true);
		accept.start();
	}

	public static WebServices start(int port) throws IOException {
		return new WebServices(port, null);
	}

	public static WebServices start(int port, Path files) throws IOException {
		return new WebServices(port, files);
	}

	public int port() {
		return front.getLocalPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public String realtimeUrl() {
		return "ws://127.0.0.1:" + port() + "/realtime/v1/websocket";
	}

	public String publicKey() {
		return PUBLIC_KEY;
	}

	/** Lifetime of new access tokens, in seconds. */
	public void expiresIn(long seconds) {
		expiresIn = seconds;
	}

	/** Whether an access token was handed out here and has not expired. */
	public boolean accepts(String accessToken) {
		return userFor(accessToken) != null;
	}

	/** Copies of the rows a table holds now. */
	public List<JsonObject> rows(String table) {
		synchronized (store) {
			return store.rows(table);
		}
	}

	/** The Minecraft account profile (its active skins) for an access token, or null before any skin change. */
	public JsonObject accountProfile(String token) {
		return outside.profiles.get(token);
	}

	/** Closes every realtime connection without a close frame. */
	public void dropConnections() {
		for (Socket socket : List.copyOf(webSockets)) close(socket);
	}

	/** Answers no more, as a server that is down: every connection is closed, new ones as they come, until {@link #resume()}; the data stays. */
	public void pause() {
		paused = true;
		for (Socket socket : List.copyOf(sockets)) close(socket);
	}

	public void resume() {
		paused = false;
	}

	public void stop() {
		close(front);
		pause();
		http.stop(0);
		try {
			realtime.stop(1000);
		} catch (InterruptedException error) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 54321;
		WebServices server = start(port, args.length > 1 ? Path.of(args[1]) : null);
		System.out.println("Supabase stand-in: " + server.url() + "  realtime: " + server.realtimeUrl());
		System.out.println("-Dtree.supabase.url=" + server.url() + " -Dtree.supabase.public_key=" + server.publicKey());
		if (server.files != null) System.out.println("files from " + server.files);
		// "pause" and "resume" on standard input take the server down and up again.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.equals("pause")) server.pause();
			if (line.equals("resume")) server.resume();
		}
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!front.isClosed()) {
			try {
				Socket socket = front.accept();
				Thread.ofVirtual().start(() -> route(socket));
			} catch (IOException error) {
				return;
			}
		}
	}

	private void route(Socket client) {
		sockets.add(client);
		if (paused) {
			close(client);
			return;
		}
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			String end = "\r\n\r\n";
			int matched = 0;
			while (matched < 4) {
				int b = in.read();
				if (b < 0) {
					close(client);
					return;
				}
				head.write(b);
				matched = b == end.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
			}
			boolean upgrade = UPGRADE.matcher(head.toString(StandardCharsets.ISO_8859_1)).find();
			Socket backend = new Socket(LOCAL, upgrade ? realtime.getPort() : http.getAddress().getPort());
			sockets.add(backend);
			if (upgrade) webSockets.add(client);
			OutputStream toBackend = backend.getOutputStream();
			toBackend.write(head.toByteArray());
			Thread.ofVirtual().start(() -> pipe(backend, client, backendIn(backend)));
			pipe(client, backend, in);
		} catch (IOException error) {
			close(client);
		}
	}

	private static InputStream backendIn(Socket backend) {
		try {
			return backend.getInputStream();
		} catch (IOException error) {
			return InputStream.nullInputStream();
		}
	}

	private void pipe(Socket from, Socket to, InputStream in) {
		try {
			in.transferTo(to.getOutputStream());
		} catch (IOException ignored) {
		}
		close(from);
		close(to);
	}

	private void close(java.io.Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
		if (closeable instanceof Socket socket) {
			sockets.remove(socket);
			webSockets.remove(socket);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath();
			List<String[]> query = query(exchange.getRequestURI().getRawQuery());
			byte[] raw = exchange.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.UTF_8);
			if (!path.startsWith("/auth/v1/") && !path.startsWith("/rest/v1/")) {
				if (files == null || !outside.handle(exchange, path, query, raw)) serveFile(exchange, path);
				return;
			}
			String apikey = exchange.getRequestHeaders().getFirst("apikey");
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String bearer = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : null;
			// Any non-blank apikey is accepted here and the key from publicKey is never compared,
			// unlike Supabase, which answers 401 when the key does not belong to the project.
			if (blank(apikey)) {
				reply = new Reply(401, json("message", "No API key found in request", "hint", "No `apikey` request header or url param was found."));
			} else if (path.startsWith("/auth/v1/")) {
				reply = auth(exchange.getRequestMethod(), path.substring(9), query, body);
			} else {
				reply = rest(exchange, path.substring(9), query, body, bearer);
			}
		} catch (RuntimeException error) {
			reply = new Reply(400, json("code", "PGRST100", "details", null, "hint", null, "message", String.valueOf(error.getMessage())));
		}
		byte[] bytes = reply.body() == null ? new byte[0] : GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 0) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		Path file = files == null ? null : files.resolve(path.substring(1)).normalize();
		if (file == null || !file.startsWith(files) || !Files.isRegularFile(file) || !exchange.getRequestMethod().equals("GET")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String type = Files.probeContentType(file);
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	private synchronized Reply auth(String method, String route, List<String[]> query, String body) {
		// The body is ignored and every signup makes an anonymous user, unlike Supabase, which
		// signs up an email or phone user when the body names one.
		if (method.equals("POST") && route.equals("signup")) {
			String id = UUID.randomUUID().toString();
			users.put(id, json("id", id, "aud", "authenticated", "role", "authenticated", "is_anonymous", true, "created_at", RestStore.now()));
			return new Reply(200, session(id));
		}
		if (method.equals("POST") && route.equals("token") && "refresh_token".equals(param(query, "grant_type"))) {
			JsonElement token = body.isBlank() ? null : JsonParser.parseString(body).getAsJsonObject().get("refresh_token");
			// A refresh token is removed on first use, so a second use fails at once, whereas
			// Supabase still accepts a rotated refresh token within a short reuse interval.
			String userId = token == null || token.isJsonNull() ? null : refreshTokens.remove(token.getAsString());
			if (userId == null) return new Reply(400, json("code", 400, "error_code", "refresh_token_not_found", "msg", "Invalid Refresh Token: Refresh Token Not Found"));
			return new Reply(200, session(userId));
		}
		// Every other auth route, such as logout or fetching the current user, gets 404 in this
		// stub, though Supabase's auth server serves them.
		return new Reply(404, json("code", 404, "error_code", "not_found", "msg", "Not found"));
	}

	private JsonObject session(String userId) {
		// Access tokens here are random URL-safe strings, not the signed JWTs Supabase issues, so
		// a client cannot read a user id or expiry out of the token itself.
		String access = randomToken();
		String refresh = randomToken();
		long expiresAt = Instant.now().getEpochSecond() + expiresIn;
		accessTokens.put(access, new Token(userId, expiresAt));
		refreshTokens.put(refresh, userId);
		return json("access_token", access, "token_type", "bearer", "expires_in", expiresIn, "expires_at", expiresAt,
				"refresh_token", refresh, "user", users.get(userId));
	}

	private synchronized String userFor(String bearer) {
		Token token = bearer == null ? null : accessTokens.get(bearer);
		return token == null || token.expiresAt() <= Instant.now().getEpochSecond() ? null : token.userId();
	}

	private synchronized boolean expired(String bearer) {
		Token token = accessTokens.get(bearer);
		return token != null && token.expiresAt() <= Instant.now().getEpochSecond();
	}

	private Reply rest(HttpExchange exchange, String table, List<String[]> query, String body, String bearer) {
		String userId = null;
		if (bearer != null) {
			userId = userFor(bearer);
			if (userId == null) {
				return new Reply(401, expired(bearer)
						? json("code", "PGRST303", "details", null, "hint", null, "message", "JWT expired")
						: json("code", "PGRST301", "details", null, "hint", null, "message", "JWSError JWSInvalidSignature"));
			}
		}
		String prefer = String.join(",", exchange.getRequestHeaders().getOrDefault("Prefer", List.of())).toLowerCase();
		synchronized (store) {
			return store.handle(exchange.getRequestMethod(), table, query, body, prefer, userId);
		}
	}

	static List<String[]> query(String raw) {
		List<String[]> result = new ArrayList<>();
		if (raw == null || raw.isEmpty()) return result;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			result.add(new String[]{decode(key), decode(value)});
		}
		return result;
	}

	private static String decode(String value) {
		return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	static String param(List<String[]> query, String key) {
		for (String[] pair : query) if (pair[0].equals(key)) return pair[1];
		return null;
	}

	static boolean blank(String value) {
		return value == null || value.isBlank();
	}

	private static String randomToken() {
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/** Builds a JSON object from name/value pairs. */
	static JsonObject json(Object... pairs) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			object.add((String) pairs[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement element ? element : GSON.toJsonTree(value));
		}
		return object;
	}
}
