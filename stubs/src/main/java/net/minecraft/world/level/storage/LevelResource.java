// Stand-in for Minecraft's LevelResource, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
	public static final LevelResource ROOT = new LevelResource(".");
	public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
}
