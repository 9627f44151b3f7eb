// Stand-in for Minecraft's TransferState (only passed as null by this mod), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer;

public final class TransferState {
}
