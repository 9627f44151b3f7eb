// Stand-in for Minecraft's CharacterEvent, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
	public boolean isAllowedChatCharacter() {
		return codepoint >= 32 && codepoint != 127 && codepoint != 167;
	}

	public String codepointAsString() {
		return Character.toString(codepoint);
	}
}
