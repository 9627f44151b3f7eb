/*
 * Adds four HEAD injections to the container screen's mouse handlers, and each looks up the slot
 * under the event's own coordinates through the getHoveredSlot invoker. A shift plus right press
 * opens a drag session in the flag and slot set, mouseDragged consumes drag events only while that
 * session is open, and any right release closes it. Handlers that act set a return value of true,
 * which cancels the original method; otherwise the vanilla handler runs unchanged.
 */
package com.example.emoteselect.mixin;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mouse tweaks for container screens.
 *
 * Behaviour:
 *   • mouse button 3 on a filled slot → gather all matching items into the cursor (PICKUP_ALL)
 *   • shift + right-drag → quick-move each hovered slot once while the button is held
 *   • hover + scroll wheel → quick-move the hovered stack up to 8 times per scroll event
 */
@Mixin(AbstractContainerScreen.class)
public abstract class MouseTweaksContainerMixin<T extends AbstractContainerMenu> {

    @Shadow
    protected Slot hoveredSlot;

    /**
     * Slots already quick-moved in the current drag. Because add returns false for a duplicate,
     * each slot is moved at most once per session. The set is cleared when a session starts and
     * when the right button is released.
     */
    private final Set<Slot> emoteselect$quickMovedSlots = new HashSet<>();

    /**
     * True from a shift plus right press until the next right release; mouseDragged ignores every
     * drag while this is false.
     */
    private boolean emoteselect$quickMoveDragging;

    @Shadow
    protected abstract void slotClicked(Slot slot, int slotId, int button, ContainerInput containerInput);

    @Invoker("getHoveredSlot")
    abstract Slot emoteselect$getHoveredSlot(double mouseX, double mouseY);

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void emoteselect$collectMatchingItems(MouseButtonEvent event, boolean repeated,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // Only opens the session and returns without a result, so the original mouseClicked still
        // handles this press on the slot under the cursor.
        if (event.button() == 1 && event.hasShiftDown()) {
            emoteselect$quickMoveDragging = true;
            emoteselect$quickMovedSlots.clear();
            return;
        }
        Slot slot = emoteselect$getHoveredSlot(event.x(), event.y());
        // Button index 3 on an empty slot or outside any slot falls through to vanilla. The PICKUP
        // click runs first so the slot's stack is on the cursor before PICKUP_ALL gathers matching
        // items onto it.
        if (event.button() == 3 && slot != null && slot.hasItem()) {
            slotClicked(slot, slot.index, 0, ContainerInput.PICKUP);
            slotClicked(slot, slot.index, 0, ContainerInput.PICKUP_ALL);
            cir.setReturnValue(true);
            return;
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void emoteselect$quickMoveDraggedStacks(MouseButtonEvent event, double dragX, double dragY,
                                                    CallbackInfoReturnable<Boolean> cir) {
        Slot slot = emoteselect$getHoveredSlot(event.x(), event.y());
        // The set add comes last, so a slot is recorded only after every other check passes. An
        // empty slot is never recorded and can still be moved later in the same drag if it fills.
        if (!emoteselect$quickMoveDragging || event.button() != 1 || !event.hasShiftDown()
                || slot == null || !slot.hasItem() || !emoteselect$quickMovedSlots.add(slot)) {
            return;
        }
        slotClicked(slot, slot.index, 0, ContainerInput.QUICK_MOVE);
        cir.setReturnValue(true);
    }

    /**
     * This injection is not cancellable, so vanilla release handling always runs. Any right
     * release ends the session, even with shift no longer held.
     */
    @Inject(method = "mouseReleased", at = @At("HEAD"))
    private void emoteselect$finishQuickMoveDrag(MouseButtonEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (event.button() == 1) {
            emoteselect$quickMoveDragging = false;
            emoteselect$quickMovedSlots.clear();
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void emoteselect$quickMoveHoveredStack(double mouseX, double mouseY, double scrollX, double scrollY,
                                                   CallbackInfoReturnable<Boolean> cir) {
        Slot slot = emoteselect$getHoveredSlot(mouseX, mouseY);
        // A scroll with no vertical part (scrollY 0) is left to vanilla.
        if (slot == null || !slot.hasItem() || scrollY == 0.0D) {
            return;
        }
        // Only the size of the scroll counts, not its direction. For example, scrollY -2.7 gives 2
        // moves, 0.4 truncates to 0 and is raised to 1, and 15 is capped at 8.
        int moves = Math.min(8, Math.max(1, (int) Math.abs(scrollY)));
        // Stops early once the slot is empty, so later iterations don't click an empty slot.
        for (int i = 0; i < moves && slot.hasItem(); i++) {
            slotClicked(slot, slot.index, 0, ContainerInput.QUICK_MOVE);
        }
        cir.setReturnValue(true);
    }
}
