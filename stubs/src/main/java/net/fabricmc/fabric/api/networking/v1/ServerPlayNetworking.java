// Stand-in for Fabric API's ServerPlayNetworking: keeps the receivers and what was sent to each player; receive()
// does the server's part when a client's payload arrives. Written from this mod's calls only; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	public record Context(MinecraftServer server, ServerPlayer player) {
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Sent(ServerPlayer player, CustomPacketPayload payload) {
	}

	/** Payloads sent to players, oldest first, as their clients decode them. */
	public static final List<Sent> SENT = new CopyOnWriteArrayList<>();
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ServerPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** Every player here runs this client, so it can take what its receivers take. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return ClientPlayNetworking.canReceive(type);
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		SENT.add(new Sent(player, PayloadTypeRegistry.playS2C().transfer(payload, new RegistryFriendlyByteBuf())));
	}

	public static boolean canReceive(CustomPacketPayload.Type<?> type) {
		return RECEIVERS.containsKey(type);
	}

	/** A payload from the player's client arrives at the server. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(MinecraftServer server, ServerPlayer player, T payload) {
		// The handler runs at once on the calling thread, while Fabric runs it on the server
		// thread.
		T arrived = PayloadTypeRegistry.playC2S().transfer(payload, new RegistryFriendlyByteBuf());
		((PlayPayloadHandler<T>) RECEIVERS.get(payload.type())).receive(arrived, new Context(server, player));
	}
}
