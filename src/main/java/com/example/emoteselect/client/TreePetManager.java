/*
 * Keeps one client-only pet entity per visible player whose pet selection is valid, and walks it
 * after that player every client tick. `tick` drives everything: it resolves each player's
 * selection (local preferences for the local player, network appearance state for others),
 * respawns the pet when the selection or entity changed, runs `follow`, then removes pets whose
 * owners are no longer listed. The static `PETS` map and `trackedLevel` are shared by all methods,
 * and `remove` relies on `trackedLevel` still being the level the entity was added to. `follow`
 * chooses a movement style by entity type: flying, hopping, bouncing, or path navigation.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceState;
import com.example.emoteselect.mixin.CubeMobMoveControlInvoker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/** Spawns client-side, child-scale pets that follow every visible player who has one selected. */
public final class TreePetManager {
    /**
     * Snapshot of what a player has chosen; a stored pet is compared against it field by field to
     * detect changes.
     */
    private record PetSelection(TreePetDefinition definition, String name, String variant) {}
    /**
     * Squared so it can be compared with `distanceToSqr` without a square root: following starts
     * at 5 blocks, stops at 2 blocks (4.0) and teleports at 12 blocks (144.0), giving a gap so the
     * pet does not toggle every tick.
     */
    private static final double FOLLOW_START_DISTANCE_SQUARED = 25.0D;
    private static final double FOLLOW_STOP_DISTANCE_SQUARED = 4.0D;
    private static final double TELEPORT_DISTANCE_SQUARED = 144.0D;
    private static final int PATH_RECALCULATION_TICKS = 10;
    private static final double FOLLOW_SPEED = 1.0D;
    /**
     * Counts downward from -20000, so pet ids are -20000, -20001 and so on; the selection screen's
     * preview id of -19999 never collides with them.
     */
    private static final AtomicInteger NEXT_ENTITY_ID = new AtomicInteger(-20000);
    /**
     * Keyed by owner UUID, so each player has at most one pet.
     */
    private static final Map<UUID, PetInstance> PETS = new HashMap<>();
    /**
     * Level the pets were added to; a level change means every stored entity belongs to a stale
     * level.
     */
    private static ClientLevel trackedLevel;

    private TreePetManager() {
    }

    /**
     * A missing client, level or player drops all pets rather than leaving them tracked.
     */
    public static void tick(Minecraft client) {
        if (client == null || client.level == null || client.player == null) {
            clear();
            return;
        }

        if (trackedLevel != client.level) {
            clear();
            trackedLevel = client.level;
        }

        // Collects owners that still have a valid selection this tick, so pets belonging to anyone
        // else are removed after the loop.
        final Set<UUID> visibleOwners = new HashSet<>();
        for (AbstractClientPlayer owner : client.level.players()) {
            final PetSelection selection = selection(client, owner);
            if (selection == null) {
                continue;
            }

            visibleOwners.add(owner.getUUID());
            PetInstance pet = PETS.get(owner.getUUID());
            // Definitions are compared by identity, and any changed name or variant or a removed
            // entity forces a full respawn, e.g. renaming a pet from "Oak" to "Elm" discards the
            // old entity and spawns a new one.
            if (pet == null || pet.definition() != selection.definition()
                    || !pet.name().equals(selection.name())
                    || !pet.variant().equals(selection.variant())
                    || pet.entity().isRemoved()) {
                // The old entity is removed before the replacement is spawned, so an owner never
                // has two pets at once.
                remove(owner.getUUID());
                pet = spawn(client.level, owner, selection);
                // When creation fails the owner is left without an entry, and spawning is
                // attempted again on the next tick.
                if (pet == null) {
                    continue;
                }
                PETS.put(owner.getUUID(), pet);
            }

            follow(client.level, owner, pet);
        }

        // Iterates over a copy of the keys because `remove` modifies `PETS` during the loop.
        for (UUID owner : new HashSet<>(PETS.keySet())) {
            if (!visibleOwners.contains(owner)) {
                remove(owner);
            }
        }
    }

    /**
     * Removes every pet except the one owned by `localPlayer`; a null argument removes all of
     * them. `trackedLevel` is left as is.
     */
    public static void clearRemote(UUID localPlayer) {
        for (UUID owner : new HashSet<>(PETS.keySet())) {
            if (localPlayer == null || !owner.equals(localPlayer)) {
                remove(owner);
            }
        }
    }

    /**
     * A linear scan that compares entities by identity, so it matches only the exact instances
     * this manager spawned.
     */
    public static boolean isPetEntity(final Entity entity) {
        return entity != null && PETS.values().stream().anyMatch(pet -> pet.entity() == entity);
    }

    public static void clear() {
        for (UUID owner : new HashSet<>(PETS.keySet())) {
            remove(owner);
        }
        trackedLevel = null;
    }

    /**
     * Returns null when the pet is disabled, the id is unknown, or `validPetName` rejects the
     * name; otherwise the variant is normalized by the definition before being compared or
     * applied.
     */
    private static PetSelection selection(Minecraft client, AbstractClientPlayer owner) {
        if (owner == client.player) {
            final TreePetDefinition definition = EmoteSelectPreferences.petEnabled()
                    ? TreePetDefinition.byId(EmoteSelectPreferences.petId()) : null;
            final String name = EmoteSelectPreferences.petName();
            return definition != null && TreeAppearanceState.validPetName(name)
                    ? new PetSelection(definition, name,
                    definition.normalizeVariant(EmoteSelectPreferences.petVariant())) : null;
        }
        // Remote players are read from the appearance state received over the network; a player
        // with no state gets no pet.
        final TreeAppearanceState state = TreeNetworkManager.instance().appearance(owner.getUUID());
        final TreePetDefinition definition = state == null || !state.petEnabled()
                ? null : TreePetDefinition.byId(state.petId());
        return definition == null || !TreeAppearanceState.validPetName(state.petName()) ? null
                : new PetSelection(definition, state.petName(), definition.normalizeVariant(state.petVariant()));
    }

    /**
     * The entity is given a negative id from the shared counter, a random UUID and a visible
     * custom name, placed at the owner's feet, and added to the client level directly.
     */
    private static PetInstance spawn(ClientLevel level, AbstractClientPlayer owner, PetSelection selection) {
        final LivingEntity entity = selection.definition().create(level);
        if (entity == null) {
            return null;
        }
        entity.setId(NEXT_ENTITY_ID.getAndDecrement());
        selection.definition().applyVariant(entity, selection.variant());
        entity.setUUID(UUID.randomUUID());
        entity.setCustomName(Component.literal(selection.name()));
        entity.setCustomNameVisible(true);
        entity.setPos(owner.getX(), owner.getY(), owner.getZ());
        level.addEntity(entity);
        return new PetInstance(selection.definition(), selection.name(), selection.variant(), entity);
    }

    private static void follow(ClientLevel level, AbstractClientPlayer owner, PetInstance pet) {
        final LivingEntity entity = pet.entity();
        // Forced on every tick, so an ageable pet stays child-sized even if something clears its
        // baby flag.
        if (entity instanceof AgeableMob ageable && !ageable.isBaby()) { ageable.setBaby(true); }
        // Entities that are not Mobs and owners in spectator mode never move toward the owner,
        // although they are still forced to child size.
        if (!(entity instanceof Mob mob) || owner.isSpectator()) { return; }

        final double distanceSquared = entity.distanceToSqr(owner);
        // Beyond 12 blocks the pet teleports instead of walking; a failed attempt leaves it where
        // it is, and the teleport is retried on the next tick.
        if (distanceSquared >= TELEPORT_DISTANCE_SQUARED) {
            if (tryTeleportToOwner(level, owner, mob)) {
                pet.following = false;
                pet.pathRecalculationTicks = 0;
            }
            return;
        }
        // Hysteresis: an idle pet stays idle until the owner is at least 5 blocks away, and a
        // following pet keeps going until within 2 blocks, when its navigation and horizontal
        // motion are zeroed.
        if (!pet.following) {
            if (distanceSquared < FOLLOW_START_DISTANCE_SQUARED) { return; }
            pet.following = true;
            // Resetting to 0 makes the first countdown below reach -1 and request a path on the
            // very first following tick.
            pet.pathRecalculationTicks = 0;
        } else if (distanceSquared <= FOLLOW_STOP_DISTANCE_SQUARED) {
            pet.following = false;
            mob.getNavigation().stop();
            mob.setDeltaMovement(0.0D, mob.getDeltaMovement().y, 0.0D);
            return;
        }

        mob.getLookControl().setLookAt(owner, 10.0F, mob.getMaxHeadXRot());
        if (mob instanceof Bee bee) {
            followByFlying(owner, bee);
            return;
        }

        if (mob instanceof Rabbit rabbit) {
            followByHopping(owner, rabbit, pet);
            return;
        }

        if (mob instanceof Slime slime) {
            followByBouncing(owner, slime);
            return;
        }

        // Requests a new path to the owner once every 10 ticks; the navigation, move and look
        // controls are ticked on every call.
        pet.pathRecalculationTicks -= 1;
        if (pet.pathRecalculationTicks <= 0) {
            pet.pathRecalculationTicks = PATH_RECALCULATION_TICKS;
            mob.getNavigation().moveTo(owner, FOLLOW_SPEED);
        }
        mob.getNavigation().tick();
        mob.getMoveControl().tick();
        mob.getLookControl().tick();
        dampenGroundSlide(mob);
    }

    private static void followByFlying(AbstractClientPlayer owner, Bee bee) {
        bee.setNoGravity(true);
        final double deltaX = owner.getX() - bee.getX();
        final double deltaZ = owner.getZ() - bee.getZ();
        // Skips turning when horizontally within 0.01 blocks of the owner, where the angle from
        // `atan2` would be unstable.
        if (deltaX * deltaX + deltaZ * deltaZ > 1.0E-4D) {
            // radians to degrees (float precision factor)
            final float targetYaw = (float) (Math.atan2(deltaZ, deltaX) * 57.2957763671875D) - 90.0F;
            bee.setYRot(targetYaw);
            bee.setYBodyRot(targetYaw);
            bee.setYHeadRot(targetYaw);
        }

        // Aims one block above the owner's feet, and gravity is turned off so the bee can hover
        // there.
        bee.getMoveControl().setWantedPosition(owner.getX(), owner.getY() + 1.0D, owner.getZ(), FOLLOW_SPEED);
        bee.getMoveControl().tick();
    }

    private static void followByHopping(
            AbstractClientPlayer owner,
            Rabbit rabbit,
            PetInstance pet
    ) {
        rabbit.getMoveControl().setWantedPosition(owner.getX(), owner.getY(), owner.getZ(), FOLLOW_SPEED);
        // Allows at most one jump every 10 ticks and only while the rabbit is on the ground, e.g.
        // after a jump the next one comes at least 10 ticks later.
        if (pet.jumpDelayTicks > 0) {
            pet.jumpDelayTicks -= 1;
        }
        if (rabbit.onGround() && pet.jumpDelayTicks <= 0) {
            rabbit.getJumpControl().jump();
            pet.jumpDelayTicks = PATH_RECALCULATION_TICKS;
        }
        rabbit.getMoveControl().tick();
        rabbit.getJumpControl().tick();
        rabbit.getLookControl().tick();
        dampenGroundSlide(rabbit);
    }

    private static void followByBouncing(AbstractClientPlayer owner, Slime slime) {
        final double deltaX = owner.getX() - slime.getX();
        final double deltaZ = owner.getZ() - slime.getZ();
        // radians to degrees (float precision factor)
        final float targetYaw = (float) (Math.atan2(deltaZ, deltaX) * 57.2957763671875D) - 90.0F;
        // Steering needs the accessor mixin on the move control; without it the slime is not moved
        // at all.
        if (slime.getMoveControl() instanceof CubeMobMoveControlInvoker moveControl) {
            moveControl.emoteselect$setDirection(targetYaw, false);
            moveControl.emoteselect$setWantedMovement(FOLLOW_SPEED);
            slime.getMoveControl().tick();
            slime.getJumpControl().tick();
            dampenGroundSlide(slime);
        }
    }

    private static void dampenGroundSlide(final LivingEntity entity) {
        // On the ground each tick keeps 65% of horizontal speed, e.g. 0.4 becomes 0.26 and then
        // 0.169, so pets stop instead of sliding; vertical motion is left untouched.
        if (!entity.onGround()) { return; }
        final Vec3 movement = entity.getDeltaMovement();
        entity.setDeltaMovement(movement.x * 0.65D, movement.y, movement.z * 0.65D);
    }

    private static boolean tryTeleportToOwner(ClientLevel level, AbstractClientPlayer owner, Mob mob) {
        final BlockPos ownerPosition = owner.blockPosition();
        // Tries at most 10 random spots (reusing the path interval constant as the attempt count),
        // with X and Z within 3 blocks and Y within 1.
        for (int attempt = 0; attempt < PATH_RECALCULATION_TICKS; attempt += 1) {
            final int offsetX = mob.getRandom().nextIntBetweenInclusive(-3, 3);
            final int offsetZ = mob.getRandom().nextIntBetweenInclusive(-3, 3);
            // Skips spots where both horizontal offsets are below 2, so the pet lands at least 2
            // blocks out on one axis rather than inside or next to the owner.
            if (Math.abs(offsetX) < 2 && Math.abs(offsetZ) < 2) {
                continue;
            }

            final int offsetY = mob.getRandom().nextIntBetweenInclusive(-1, 1);
            final BlockPos destination = ownerPosition.offset(offsetX, offsetY, offsetZ);
            // The spot must be walkable and must not stand on leaves.
            if (WalkNodeEvaluator.getPathTypeStatic(mob, destination) != PathType.WALKABLE) {
                continue;
            }

            if (level.getBlockState(destination.below()).getBlock() instanceof LeavesBlock) {
                continue;
            }

            // Moves the bounding box by the whole-block difference between the two positions and
            // checks it for collisions there before committing.
            final BlockPos movement = destination.subtract(mob.blockPosition());
            if (!level.noCollision(mob, mob.getBoundingBox().move(movement))) {
                continue;
            }

            // Centers the pet on the destination block, keeping its current rotation.
            mob.snapTo(
                    destination.getX() + 0.5D,
                    destination.getY(),
                    destination.getZ() + 0.5D,
                    mob.getYRot(),
                    mob.getXRot());
            mob.getNavigation().stop();
            mob.setDeltaMovement(0.0D, 0.0D, 0.0D);
            return true;
        }

        return false;
    }

    private static void remove(UUID owner) {
        final PetInstance instance = PETS.remove(owner);
        if (instance == null) { return; }
        final LivingEntity entity = instance.entity();
        // Removes through the level only when the level still holds this exact entity under its
        // id; otherwise the entity is just discarded.
        if (trackedLevel != null && trackedLevel.getEntity(entity.getId()) == entity) {
            trackedLevel.removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
        } else { entity.discard(); }
    }

    /**
     * Pairs the spawned entity with the selection it was created from, plus per-pet movement state
     * that persists between ticks.
     */
    private static final class PetInstance {
        private final TreePetDefinition definition;
        private final String name;
        private final String variant;
        private final LivingEntity entity;
        /**
         * True between reaching the 5-block start distance and the 2-block stop distance.
         */
        private boolean following;
        /**
         * Countdown until the next path request in the generic follow mode.
         */
        private int pathRecalculationTicks;
        /**
         * Countdown until a hopping pet may jump again.
         */
        private int jumpDelayTicks;

        private PetInstance(
                final TreePetDefinition definition,
                final String name,
                final String variant,
                final LivingEntity entity) {
            this.definition = definition;
            this.name = name;
            this.variant = variant;
            this.entity = entity;
        }

        private TreePetDefinition definition() { return definition; }
        private String name() { return name; }
        private String variant() { return variant; }
        private LivingEntity entity() { return entity; }
    }
}
