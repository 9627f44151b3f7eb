/*
 * Lists the pets the client can create, each with a string id and an entity type, and builds and
 * customises the entity for one. byId turns a stored id back into a constant, normalizeVariant
 * maps a stored variant string to a valid one, applyVariant sets it on an entity through the mixin
 * invokers, and create makes a silent, invulnerable entity. Only RABBIT and WOLF have variants:
 * the lists give display order and the first-entry default, and the maps translate the same
 * strings into game values.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.mixin.RabbitVariantInvoker;
import com.example.emoteselect.mixin.WolfVariantInvoker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.animal.wolf.WolfVariant;
import net.minecraft.world.entity.animal.wolf.WolfVariants;
import net.minecraft.world.entity.monster.cubemob.Slime;

public enum TreePetDefinition {
    WOLF("wolf", EntityTypes.WOLF),
    CAT("cat", EntityTypes.CAT),
    COW("cow", EntityTypes.COW),
    PIG("pig", EntityTypes.PIG),
    CHICKEN("chicken", EntityTypes.CHICKEN),
    BEE("bee", EntityTypes.BEE),
    FOX("fox", EntityTypes.FOX),
    PANDA("panda", EntityTypes.PANDA),
    GOAT("goat", EntityTypes.GOAT),
    CAMEL("camel", EntityTypes.CAMEL),
    RABBIT("rabbit", EntityTypes.RABBIT),
    SNIFFER("sniffer", EntityTypes.SNIFFER),
    SLIME("slime", EntityTypes.SLIME);

    private final String id;
    private final EntityType<? extends Entity> type;

    /**
     * The first entry is the default that normalizeVariant falls back to; a string here without a
     * key in the matching map below is skipped by applyVariant.
     */
    private static final List<String> RABBIT_VARIANTS = List.of("brown", "white", "black", "white_splotched", "gold", "salt", "evil");
    private static final List<String> WOLF_VARIANTS = List.of("pale", "spotted", "snowy", "black", "ashen", "rusty", "woods", "chestnut", "striped");
    private static final Map<String, Rabbit.Variant> RABBIT_VARIANT_VALUES = Map.of(
            "brown", Rabbit.Variant.BROWN,
            "white", Rabbit.Variant.WHITE,
            "black", Rabbit.Variant.BLACK,
            "white_splotched", Rabbit.Variant.WHITE_SPLOTCHED,
            "gold", Rabbit.Variant.GOLD,
            "salt", Rabbit.Variant.SALT,
            "evil", Rabbit.Variant.EVIL
    );
    private static final Map<String, ResourceKey<WolfVariant>> WOLF_VARIANT_KEYS = Map.of(
            "pale", WolfVariants.PALE,
            "spotted", WolfVariants.SPOTTED,
            "snowy", WolfVariants.SNOWY,
            "black", WolfVariants.BLACK,
            "ashen", WolfVariants.ASHEN,
            "rusty", WolfVariants.RUSTY,
            "woods", WolfVariants.WOODS,
            "chestnut", WolfVariants.CHESTNUT,
            "striped", WolfVariants.STRIPED
    );

    TreePetDefinition(String id, EntityType<? extends Entity> type) {
        this.id = id;
        this.type = type;
    }

    public String id() {
        return id;
    }

    public String label() {
        // The translation key is pet.<id>, for example pet.wolf.
        return ClientTranslations.get("pet." + id);
    }

    public List<String> variants() {
        return this == RABBIT ? RABBIT_VARIANTS : this == WOLF ? WOLF_VARIANTS : List.of();
    }

    public boolean hasVariants() {
        return !variants().isEmpty();
    }

    public String normalizeVariant(String variant) {
        List<String> available = variants();
        // Keeps a listed variant and replaces anything else with the first listed one; pets
        // without variants always get an empty string. Example: WOLF with "foo" gives "pale".
        return available.contains(variant) ? variant : available.isEmpty() ? "" : available.getFirst();
    }

    public String variantLabel(String variant) {
        String normalized = normalizeVariant(variant);
        // Empty for pets without variants; otherwise key pet.variant.<id>.<variant>, for example
        // pet.variant.rabbit.gold.
        return normalized.isEmpty() ? "" : ClientTranslations.get("pet.variant." + id + "." + normalized);
    }

    public void applyVariant(LivingEntity entity, String variant) {
        String normalized = normalizeVariant(variant);
        // Acts only when this constant and the entity's class agree, so passing a wolf to RABBIT
        // does nothing.
        if (this == RABBIT && entity instanceof Rabbit rabbit) {
            Rabbit.Variant value = RABBIT_VARIANT_VALUES.get(normalized);
            if (value != null) {
                ((RabbitVariantInvoker) rabbit).emoteselect$setVariant(value);
            }
        } else if (this == WOLF && entity instanceof Wolf wolf) {
            ResourceKey<WolfVariant> key = WOLF_VARIANT_KEYS.get(normalized);
            if (key != null) {
                // Wolf variants are registry entries, so the key is resolved through the entity's
                // level; lookupOrThrow throws if the registry is absent, and a key missing from it
                // is skipped.
                wolf.level().registryAccess().lookupOrThrow(Registries.WOLF_VARIANT).get(key)
                        .ifPresent(holder -> ((WolfVariantInvoker) wolf).emoteselect$setVariant(holder));
            }
        }
    }

    public LivingEntity create(ClientLevel level) {
        // Returns null without a level, or when the type does not produce a living entity.
        if (level == null) {
            return null;
        }
        Entity entity = this.type.create(level, EntitySpawnReason.COMMAND);
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        // Ageable pets start as babies and slimes at size 1; AI, gravity and collision stay on,
        // while the entity is made silent and permanently invulnerable.
        if (living instanceof AgeableMob ageable) {
            ageable.setBaby(true);
        }
        if (living instanceof Slime slime) {
            slime.setSize(1, false);
        }
        if (living instanceof Mob mob) {
            mob.setNoAi(false);
        }
        living.setNoGravity(false);
        living.setSilent(true);
        living.setPermanentlyInvulnerable(true);
        living.noPhysics = false;
        return living;
    }

    public static TreePetDefinition byId(String id) {
        // Null or blank gives null; otherwise an exact, case-sensitive match on id, or null when
        // nothing matches.
        if (id == null || id.isBlank()) {
            return null;
        }
        return Arrays.stream(values()).filter(pet -> pet.id.equals(id)).findFirst().orElse(null);
    }
}
