// Stand-in for Supabase Realtime (Phoenix v1.0.0 JSON channels: broadcast and presence), written from this mod's calls, not Supabase's code.
package standin;

import static standin.WebServices.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

final class Realtime extends WebSocketServer {
	private final CountDownLatch started = new CountDownLatch(1);
	private final List<Member> members = new ArrayList<>();
	private final Predicate<String> accepted;

	private static final class Member {
		final WebSocket socket;
		final String topic;
		final JsonElement joinRef;
		final String key;
		JsonObject meta;

		Member(WebSocket socket, String topic, JsonElement joinRef, JsonObject config) {
			this.socket = socket;
			this.topic = topic;
			this.joinRef = joinRef;
			String presenceKey = RestStore.text(object(config, "presence").get("key"));
			this.key = presenceKey.isEmpty() ? UUID.randomUUID().toString() : presenceKey;
		}
	}

	/** A join with an access token that {@code accepted} refuses is answered with an error. */
	Realtime(InetSocketAddress address, Predicate<String> accepted) {
		super(address);
		this.accepted = accepted;
		setDaemon(true);
	}

	void startAndWait() {
		start();
		try {
			started.await();
		} catch (InterruptedException error) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket socket, Draft draft, ClientHandshake request) throws InvalidDataException {
		String target = request.getResourceDescriptor();
		int question = target.indexOf('?');
		String path = question < 0 ? target : target.substring(0, question);
		String apikey = question < 0 ? null : WebServices.param(WebServices.query(target.substring(question + 1)), "apikey");
		// Any non-blank apikey is let in, where Supabase checks it against the project's keys.
		if (!path.equals("/realtime/v1/websocket") || WebServices.blank(apikey)) {
			throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "expected /realtime/v1/websocket?apikey=...");
		}
		return super.onWebsocketHandshakeReceivedAsServer(socket, draft, request);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket socket, ClientHandshake handshake) {
	}

	@Override
	public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
		for (Member member : List.copyOf(members)) if (member.socket == socket) leave(member);
	}

	@Override
	public void onError(WebSocket socket, Exception error) {
		if (socket == null) error.printStackTrace();
	}

	@Override
	public synchronized void onMessage(WebSocket socket, String text) {
		JsonObject message = JsonParser.parseString(text).getAsJsonObject();
		String topic = RestStore.text(message.get("topic"));
		String event = RestStore.text(message.get("event"));
		JsonElement ref = message.has("ref") ? message.get("ref") : JsonNull.INSTANCE;
		JsonObject payload = object(message, "payload");
		Member member = members.stream().filter(m -> m.socket == socket && m.topic.equals(topic)).findFirst().orElse(null);
		if (event.equals("heartbeat")) {
			reply(socket, topic, ref, JsonNull.INSTANCE, "ok", new JsonObject());
			return;
		}
		if (event.equals("phx_join")) {
			if (member != null) leave(member);
			JsonElement joinRef = message.has("join_ref") && !message.get("join_ref").isJsonNull() ? message.get("join_ref") : ref;
			String token = RestStore.text(payload.get("access_token"));
			if (!token.isEmpty() && !accepted.test(token)) {
				reply(socket, topic, ref, joinRef, "error", json("reason", "access token expired or unknown"));
				return;
			}
			// Only presence.key is read from the config; postgres_changes and private are ignored,
			// so no database change events are ever sent, unlike Supabase.
			member = new Member(socket, topic, joinRef, object(payload, "config"));
			members.add(member);
			reply(socket, topic, ref, joinRef, "ok", new JsonObject());
			send(socket, topic, "presence_state", state(topic), JsonNull.INSTANCE, joinRef);
			return;
		}
		if (member == null) {
			reply(socket, topic, ref, JsonNull.INSTANCE, "error", json("reason", "unmatched topic"));
			return;
		}
		switch (event) {
			case "phx_leave" -> {
				leave(member);
				reply(socket, topic, ref, member.joinRef, "ok", new JsonObject());
				send(socket, topic, "phx_close", new JsonObject(), member.joinRef, member.joinRef);
			}
			case "broadcast" -> {
				for (Member other : members) {
					// The sender never gets its own broadcast, even with broadcast.self set, and
					// gets no ack reply, which Supabase sends when broadcast.ack is set.
					if (other.topic.equals(topic) && other != member) send(other.socket, topic, "broadcast", payload, JsonNull.INSTANCE, other.joinRef);
				}
			}
			case "presence" -> {
				JsonObject old = member.meta;
				member.meta = object(payload, "payload").deepCopy();
				member.meta.addProperty("phx_ref", UUID.randomUUID().toString());
				reply(socket, topic, ref, member.joinRef, "ok", new JsonObject());
				diff(topic, member.key, member.meta, old);
			}
			// Other events, such as access_token with a refreshed token, are answered ok without
			// the token being checked, where Supabase validates it.
			default -> reply(socket, topic, ref, member.joinRef, "ok", new JsonObject());
		}
	}

	/** Removes a channel member and tells the others that its presence left. */
	private void leave(Member member) {
		members.remove(member);
		if (member.meta != null) diff(member.topic, member.key, null, member.meta);
	}

	private void diff(String topic, String key, JsonObject joined, JsonObject left) {
		JsonObject payload = json("joins", presences(key, joined), "leaves", presences(key, left));
		for (Member other : members) if (other.topic.equals(topic)) send(other.socket, topic, "presence_diff", payload, JsonNull.INSTANCE, other.joinRef);
	}

	private static JsonObject presences(String key, JsonObject meta) {
		if (meta == null) return new JsonObject();
		JsonArray metas = new JsonArray();
		metas.add(meta);
		return json(key, json("metas", metas));
	}

	private JsonObject state(String topic) {
		JsonObject state = new JsonObject();
		for (Member member : members) {
			if (!member.topic.equals(topic) || member.meta == null) continue;
			if (!state.has(member.key)) state.add(member.key, json("metas", new JsonArray()));
			state.getAsJsonObject(member.key).getAsJsonArray("metas").add(member.meta);
		}
		return state;
	}

	private static void reply(WebSocket socket, String topic, JsonElement ref, JsonElement joinRef, String status, JsonObject response) {
		send(socket, topic, "phx_reply", json("status", status, "response", response), ref, joinRef);
	}

	private static void send(WebSocket socket, String topic, String event, JsonObject payload, JsonElement ref, JsonElement joinRef) {
		try {
			socket.send(WebServices.GSON.toJson(json("topic", topic, "event", event, "payload", payload, "ref", ref, "join_ref", joinRef)));
		} catch (WebsocketNotConnectedException ignored) {
		}
	}

	private static JsonObject object(JsonObject parent, String name) {
		JsonElement value = parent == null ? null : parent.get(name);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
	}
}
