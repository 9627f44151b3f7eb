// Stand-in for Minecraft's TrackedWaypoint: a player (UUID) or named waypoint, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.waypoints;

import com.mojang.datafixers.util.Either;
import java.util.UUID;

public record TrackedWaypoint(Either<UUID, String> id) {
}
