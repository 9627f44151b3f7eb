/*
 * Both getters run update before reading, so the counts only move while a CPS or combo line is
 * being drawn. All fields are static and shared by the two readers. update samples the attack key,
 * the crosshair target, the game tick and the player's hurt time.
 */
package com.example.emoteselect.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;

/**
 * The counts behind the CPS and Combo Counter lines, read from the attack key in each frame that
 * draws one of them: presses in the last second, and hits on entities in a row.
 */
final class CombatCounters {
    /** A combo ends 60 ticks (3 s) after its last hit. */
    private static final long COMBO_TICKS = 60L;
    /**
     * Press times in wall-clock milliseconds, oldest first. A press at 0 ms still counts at 999 ms
     * and is dropped at 1000 ms.
     */
    private static final Deque<Long> CLICKS = new ArrayDeque<>();
    private static boolean attackDown;
    private static int combo;
    private static long lastHitTick;
    private static int lastHurtTime;

    private CombatCounters() {
    }

    static int clicksPerSecond(Minecraft client) {
        update(client);
        return CLICKS.size();
    }

    static int combo(Minecraft client) {
        update(client);
        return combo;
    }

    /**
     * A press counts in the frame it is first seen down, so holding the key counts once. With an
     * entity under the crosshair the press is a hit, as the game attacks what the crosshair
     * targets. The combo ends when the player is hurt (its hurt time rises) or COMBO_TICKS after
     * the last hit. A second call in the same state changes nothing, so both lines can read it.
     */
    private static void update(Minecraft client) {
        long now = System.currentTimeMillis();
        // The level and the player must both be set, since they are read without a check.
        long tick = client.level.getGameTime();
        // This check runs before the new press is counted. With the last hit at tick 100, a hit at
        // tick 161 resets the combo and then makes it 1; at tick 160 it would make it 2.
        if (client.player.hurtTime > lastHurtTime || tick - lastHitTick > COMBO_TICKS) combo = 0;
        lastHurtTime = client.player.hurtTime;
        boolean down = client.options.keyAttack.isDown();
        if (down && !attackDown) {
            CLICKS.addLast(now);
            if (client.hitResult != null && client.hitResult.getType() == HitResult.Type.ENTITY) {
                combo++;
                lastHitTick = tick;
            }
        }
        attackDown = down;
        while (!CLICKS.isEmpty() && now - CLICKS.peekFirst() >= 1000L) CLICKS.removeFirst();
    }
}
