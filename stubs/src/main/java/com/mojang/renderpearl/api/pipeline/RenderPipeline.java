// Stand-in for Minecraft's renderpearl's RenderPipeline (a name only), written from this mod's calls only; not Mojang's code.
package com.mojang.renderpearl.api.pipeline;

public record RenderPipeline(String name) {
}
