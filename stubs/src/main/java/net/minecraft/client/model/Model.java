// Stand-in for Minecraft's Model: what a render layer submits to be drawn (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.model;

public abstract class Model<S> {
}
