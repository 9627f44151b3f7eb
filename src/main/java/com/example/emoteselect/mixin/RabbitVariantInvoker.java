/*
 * Exposes Rabbit's setVariant through this interface, so other code can set a rabbit's variant
 * directly.
 */
package com.example.emoteselect.mixin;

import net.minecraft.world.entity.animal.rabbit.Rabbit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Rabbit.class)
public interface RabbitVariantInvoker {
    @Invoker("setVariant")
    void emoteselect$setVariant(Rabbit.Variant variant);
}
