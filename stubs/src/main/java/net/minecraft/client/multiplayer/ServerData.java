// Stand-in for Minecraft's ServerData, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer;

public class ServerData {
	public String name;
	public String ip;

	public ServerData(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}
}
