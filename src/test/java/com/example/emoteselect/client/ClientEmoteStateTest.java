/*
 * Exercises ClientEmoteState directly: which cosmetics played on one entity id replace each other
 * and which stack, and on which tick a timed emote stops being returned by get.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.emoteselect.EmoteType;
import java.util.Set;
import org.junit.jupiter.api.Test;

class ClientEmoteStateTest {
	@Test
	void exclusiveGroupsKeepOneMemberWhileOthersStack() {
		// Each test uses its own entity ids, so state left in the shared ClientEmoteState does not
		// mix between tests.
		int id = 7001;
		ClientEmoteState.play(id, EmoteType.LAVA_WINGS, 0);
		ClientEmoteState.play(id, EmoteType.VOID_WING, 0);
		ClientEmoteState.play(id, EmoteType.SLIME_PET, 0);
		ClientEmoteState.play(id, EmoteType.KANINCHEN_PET, 0);
		ClientEmoteState.play(id, EmoteType.BEE_PET, 0);
		ClientEmoteState.play(id, EmoteType.NAMETAG_RAINBOW, 0);
		ClientEmoteState.play(id, EmoteType.NAMETAG_FLIPPING, 0);
		ClientEmoteState.play(id, EmoteType.NAMETAG_OUTLINE, 0);
		// The later play wins within the two wings, within the slime and Kaninchen pets, and
		// within rainbow and flipping; the bee pet and the outline stay alongside.
		assertEquals(Set.of(EmoteType.VOID_WING, EmoteType.KANINCHEN_PET, EmoteType.BEE_PET, EmoteType.NAMETAG_FLIPPING, EmoteType.NAMETAG_OUTLINE),
			ClientEmoteState.snapshot(id).cosmetics().keySet());
		ClientEmoteState.stop(id);
	}

	@Test
	void timedEmoteExpiresAfterItsDurationAndLoopingOneNever() {
		EmoteType timed = java.util.Arrays.stream(EmoteType.values())
			.filter(e -> !ClientEmoteState.isCosmetic(e) && !e.infinite()).findFirst().orElseThrow();
		int duration = EmoteSettings.load(timed).durationTicks();
		ClientEmoteState.play(7002, timed, 100);
		// Started at tick 100 with duration d, the emote is still returned at 100 + d and gone at
		// 101 + d, so the last tick is inclusive.
		assertNotNull(ClientEmoteState.get(7002, 100 + duration));
		assertNull(ClientEmoteState.get(7002, 101 + duration));
		ClientEmoteState.play(7003, EmoteType.T_POSE, 100);
		assertEquals(EmoteType.T_POSE, ClientEmoteState.get(7003, 1_000_000).type());
		ClientEmoteState.stop(7003);
	}
}
