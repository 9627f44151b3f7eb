// Stand-in for authlib's GameProfile record, written from this mod's calls only.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
