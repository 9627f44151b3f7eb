/*
 * Posts a local chat message when the living entity the player last attacked dies within five
 * seconds. attacked records one target at a time, replacing any earlier one, and tick checks it;
 * the target is dropped when the level changes, the time runs out or the entity can no longer be
 * found as a living one.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class KillMessageTracker {
	private static int targetId = -1;
	private static long attackedAt;
	/**
	 * Kept only for a reference comparison with the client's current level.
	 */
	private static Object level;

	private KillMessageTracker() {
	}

	public static void attacked(Entity target) {
		if (!EmoteSelectPreferences.isUiWidgetEnabled("kill_message") || !(target instanceof LivingEntity)) return;
		targetId = target.getId();
		attackedAt = System.currentTimeMillis();
		level = target.level();
	}

	public static void tick(Minecraft client) {
		if (targetId < 0) return;
		if (client.level == null || client.player == null || client.level != level || System.currentTimeMillis() - attackedAt > 5_000L) {
			clear();
			return;
		}
		Entity entity = client.level.getEntity(targetId);
		if (!(entity instanceof LivingEntity living)) {
			clear();
			return;
		}
		// A living target stays watched until it dies or the five seconds pass.
		if (!living.isDeadOrDying()) return;
		// Checked again because the widget may be switched off after the attack was recorded; the
		// target is cleared either way.
		if (EmoteSelectPreferences.isUiWidgetEnabled("kill_message")) {
			client.gui.hud.getChat().addClientSystemMessage(Component.translatable("emoteselect.kill_message.local", client.player.getName(), living.getType().getDescription()));
		}
		clear();
	}

	private static void clear() {
		targetId = -1;
		level = null;
	}
}
