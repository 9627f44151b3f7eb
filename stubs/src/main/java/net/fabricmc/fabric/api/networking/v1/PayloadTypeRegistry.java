// Stand-in for Fabric API's PayloadTypeRegistry: keeps each direction's codecs, written from this mod's calls only; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B> {
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_C2S = new PayloadTypeRegistry<>();
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_S2C = new PayloadTypeRegistry<>();
	private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
		return PLAY_C2S;
	}

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
		return PLAY_S2C;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
		// Registering a type twice replaces its codec here, while Fabric throws
		// IllegalArgumentException.
		codecs.put(type, codec);
	}

	/** The payload as the other side gets it: written with the registered codec and read back. */
	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> T transfer(T payload, B buffer) {
		StreamCodec<B, T> codec = (StreamCodec<B, T>) codecs.get(payload.type());
		if (codec == null) {
			throw new IllegalStateException("Payload type not registered: " + payload.type());
		}
		codec.encode(buffer, payload);
		return codec.decode(buffer);
	}
}
