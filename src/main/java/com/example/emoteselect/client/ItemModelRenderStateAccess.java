/*
 * Accessor methods that attach an item identifier, a display context and a hotbar flag to a render
 * state, with one setter and three getters.
 */
package com.example.emoteselect.client;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

public interface ItemModelRenderStateAccess {
    void emoteselect$setItem(Identifier item, ItemDisplayContext context, boolean hotbar);

    Identifier emoteselect$item();

    ItemDisplayContext emoteselect$context();

    boolean emoteselect$hotbar();
}
