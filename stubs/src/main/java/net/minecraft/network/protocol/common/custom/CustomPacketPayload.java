// Stand-in for Minecraft's CustomPacketPayload, written from this mod's calls only; not Mojang's code.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
	Type<? extends CustomPacketPayload> type();

	static <B, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamMemberEncoder<B, T> encoder, StreamDecoder<B, T> decoder) {
		return new StreamCodec<>() {
			@Override
			public T decode(B buffer) {
				return decoder.decode(buffer);
			}

			@Override
			public void encode(B buffer, T value) {
				encoder.encode(value, buffer);
			}
		};
	}

	record Type<T extends CustomPacketPayload>(Identifier id) {
	}
}
