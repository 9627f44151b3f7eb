// Stand-in for Minecraft's blaze3d RenderPipeline (a name only), written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
