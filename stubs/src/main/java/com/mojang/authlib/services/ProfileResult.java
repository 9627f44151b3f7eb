// Stand-in for authlib's ProfileResult, written from this mod's calls only; not Mojang's code.
package com.mojang.authlib.services;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
