// Stand-in for Minecraft's BlockPos, written from this mod's calls only; not Mojang's code.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return new BlockPos(x + dx, y + dy, z + dz);
	}

	public BlockPos below() {
		return offset(0, -1, 0);
	}

	public BlockPos subtract(BlockPos other) {
		return offset(-other.x, -other.y, -other.z);
	}
}
