// Stand-in for Mojang's RenderTarget (a type in the mod's signatures only), written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
