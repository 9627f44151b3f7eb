// Stand-in for Minecraft's Stat: a statistic type and its value, written from this mod's calls only; not Mojang's code.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
