// Stand-in for Minecraft's PlayerModelType, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
	SLIM("slim"),
	WIDE("wide");

	private final String name;

	PlayerModelType(String name) {
		this.name = name;
	}

	public String getSerializedName() {
		return name;
	}
}
