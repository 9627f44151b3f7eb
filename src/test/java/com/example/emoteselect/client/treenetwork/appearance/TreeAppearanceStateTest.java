/*
 * Checks that TreeAppearanceState accepts only plain namespaced ids and drops bad ones when built
 * directly. It also checks that a JSON row reads back with its stored pet id split at the colon,
 * and that the row gives null when its uuid does not parse.
 */
package com.example.emoteselect.client.treenetwork.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class TreeAppearanceStateTest {
	@Test
	void idsWithPathsOrSchemesAreRejected() {
		assertTrue(TreeAppearanceState.validId("minecraft:diamond"));
		// Each string fails for one reason: empty, a forward or back slash, a leading dot pair, a
		// scheme, a space, or 193 characters.
		for (String bad : new String[]{"", "a/b", "a\\b", "..x", "http://x", "a b", "x".repeat(193)}) {
			assertFalse(TreeAppearanceState.validId(bad), bad);
		}
		TreeAppearanceState state = new TreeAppearanceState(UUID.randomUUID(), List.of("ok", "../bad"), "a/b", "", "", "",
			true, "wolf", "ab", "", 1, null);
		assertEquals(List.of("ok"), state.cosmetics());
		assertEquals("", state.aura());
		// True is passed for the pet, yet with these arguments the built state reports it
		// disabled.
		assertFalse(state.petEnabled());
	}

	@Test
	void jsonRowReadsBackWithItsCombinedPetId() {
		UUID uuid = UUID.randomUUID();
		TreeAppearanceState state = TreeAppearanceState.fromJson(JsonParser.parseString("{\"minecraft_uuid\":\"" + uuid
			+ "\",\"cosmetic_ids\":[\"lava_wings\",\"x/y\"],\"pet_enabled\":true,\"pet_id\":\"wolf:spotted\",\"pet_name\":\" Rex \","
			+ "\"revision\":5,\"updated_at\":\"2026-01-02T03:04:05Z\"}").getAsJsonObject());
		assertEquals(uuid, state.minecraftUuid());
		assertEquals(List.of("lava_wings"), state.cosmetics());
		assertEquals("wolf", state.petId());
		assertEquals("spotted", state.petVariant());
		assertEquals("wolf:spotted", state.storedPetId());
		// The spaces around pet_name in the row are trimmed.
		assertEquals("Rex", state.petName());
		assertTrue(state.petEnabled());
		assertEquals(5, state.revision());
		assertNull(TreeAppearanceState.fromJson(JsonParser.parseString("{\"minecraft_uuid\":\"nope\"}").getAsJsonObject()));
	}
}
