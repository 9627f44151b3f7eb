/*
 * Exposes two private methods of the slime's nested move control: one sets a heading and an
 * aggressive flag, the other the wanted movement speed.
 */
package com.example.emoteselect.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Targeted by name because the slime's move control is a private nested class.
 */
@Mixin(targets = "net.minecraft.world.entity.monster.cubemob.Slime$CubeMobMoveControl")
public interface CubeMobMoveControlInvoker {
    @Invoker("setDirection")
    void emoteselect$setDirection(float yRot, boolean aggressive);

    @Invoker("setWantedMovement")
    void emoteselect$setWantedMovement(double speed);
}
