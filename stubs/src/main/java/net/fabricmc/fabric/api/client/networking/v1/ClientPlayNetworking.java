// Stand-in for Fabric API's ClientPlayNetworking: keeps the receivers and what was sent; receive() delivers a
// payload from the server. Written from this mod's calls only; not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
	public record Context(Minecraft client, LocalPlayer player) {
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/** Payloads sent to the server, oldest first, as the server decodes them. */
	public static final List<CustomPacketPayload> SENT = new CopyOnWriteArrayList<>();
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** In a world whose server (this mod's server part, running in the same process) takes the type. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return Minecraft.getInstance().player != null && ServerPlayNetworking.canReceive(type);
	}

	public static void send(CustomPacketPayload payload) {
		SENT.add(PayloadTypeRegistry.playC2S().transfer(payload, new RegistryFriendlyByteBuf()));
	}

	public static boolean canReceive(CustomPacketPayload.Type<?> type) {
		return RECEIVERS.containsKey(type);
	}

	/** A payload from the server arrives; the receiver runs on the client thread. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(T payload) {
		// The handler runs at once on the calling thread, while Fabric hands it to the client
		// thread.
		Minecraft client = Minecraft.getInstance();
		T arrived = PayloadTypeRegistry.playS2C().transfer(payload, new RegistryFriendlyByteBuf());
		((PlayPayloadHandler<T>) RECEIVERS.get(payload.type())).receive(arrived, new Context(client, client.player));
	}
}
