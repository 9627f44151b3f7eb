// Stand-in for Minecraft's StatsCounter: the values the server last sent, written from this mod's calls only; not Mojang's code.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
	private final Map<Stat<?>, Integer> values = new HashMap<>();

	public int getValue(Stat<?> stat) {
		return values.getOrDefault(stat, 0);
	}

	public void setValue(Stat<?> stat, int value) {
		values.put(stat, value);
	}
}
