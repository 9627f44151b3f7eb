/*
 * Lets callers invoke Wolf's setVariant directly by casting a Wolf to this interface and passing a
 * WolfVariant holder.
 */
package com.example.emoteselect.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Wolf.class)
public interface WolfVariantInvoker {
	@Invoker("setVariant")
	void emoteselect$setVariant(Holder<WolfVariant> variant);
}
