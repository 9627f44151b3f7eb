// Stand-in for Minecraft's FormattedCharSequence: here only the plain text it orders, written from this mod's calls only;
// not Mojang's code.
package net.minecraft.util;

public interface FormattedCharSequence {
	String text();
}
