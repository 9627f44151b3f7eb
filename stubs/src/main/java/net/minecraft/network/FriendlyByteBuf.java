// Stand-in for Minecraft's FriendlyByteBuf: bytes written then read back in order, written from this mod's calls only; not Mojang's code.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

public class FriendlyByteBuf {
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private ByteBuffer reading;

	public void writeUUID(UUID id) {
		writeLong(id.getMostSignificantBits());
		writeLong(id.getLeastSignificantBits());
	}

	public UUID readUUID() {
		return new UUID(read().getLong(), read().getLong());
	}

	/** A length (an int here) and the bytes. */
	public void writeByteArray(byte[] bytes) {
		written.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
		written.writeBytes(bytes);
	}

	public byte[] readByteArray() {
		byte[] bytes = new byte[read().getInt()];
		read().get(bytes);
		return bytes;
	}

	public void writeBoolean(boolean value) {
		written.write(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return read().get() != 0;
	}

	private void writeLong(long value) {
		written.writeBytes(ByteBuffer.allocate(8).putLong(value).array());
	}

	private ByteBuffer read() {
		// Reading starts from a snapshot taken at the first read, so bytes written after that are
		// never seen; a Minecraft buffer keeps reading from the same growing buffer.
		if (reading == null) {
			reading = ByteBuffer.wrap(written.toByteArray());
		}
		return reading;
	}
}
