/*
 * Keeps suppliers for ten entity types behind static accessors, so entity code such as civilian
 * breeding can fetch registered types without touching the registration itself. bind must run
 * before any accessor is called. Until then the fields are null and each accessor throws
 * NullPointerException. Each accessor calls get on its supplier every time, so a supplier that
 * resolves late still works once it is ready.
 */
package com.zalrerix.mongolians.entity;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;

public final class MongolEntityTypes {
    private static Supplier<EntityType<MongolWarriorEntity>> warrior;
    private static Supplier<EntityType<MongolArcherEntity>> archer;
    private static Supplier<EntityType<MongolRaiderEntity>> raider;
    private static Supplier<EntityType<MongolGuardEntity>> guard;
    private static Supplier<EntityType<GenghisKhanEntity>> genghis;
    private static Supplier<EntityType<MongolTraderEntity>> trader;
    private static Supplier<EntityType<MongolCivilianEntity>> civilian;
    private static Supplier<EntityType<MongolVillageGolemEntity>> villageGolem;
    private static Supplier<EntityType<MongolHorseEntity>> horse;
    private static Supplier<EntityType<MongolPrinceEntity>> prince;

    /**
     * Static holder only; no instances can be made.
     */
    private MongolEntityTypes() {
    }

    /**
     * Null suppliers are rejected with NullPointerException. A later call replaces all ten
     * bindings.
     */
    public static void bind(
            Supplier<EntityType<MongolWarriorEntity>> warrior,
            Supplier<EntityType<MongolArcherEntity>> archer,
            Supplier<EntityType<MongolRaiderEntity>> raider,
            Supplier<EntityType<MongolGuardEntity>> guard,
            Supplier<EntityType<GenghisKhanEntity>> genghis,
            Supplier<EntityType<MongolTraderEntity>> trader,
            Supplier<EntityType<MongolCivilianEntity>> civilian,
            Supplier<EntityType<MongolVillageGolemEntity>> villageGolem,
            Supplier<EntityType<MongolHorseEntity>> horse,
            Supplier<EntityType<MongolPrinceEntity>> prince
    ) {
        MongolEntityTypes.warrior = Objects.requireNonNull(warrior);
        MongolEntityTypes.archer = Objects.requireNonNull(archer);
        MongolEntityTypes.raider = Objects.requireNonNull(raider);
        MongolEntityTypes.guard = Objects.requireNonNull(guard);
        MongolEntityTypes.genghis = Objects.requireNonNull(genghis);
        MongolEntityTypes.trader = Objects.requireNonNull(trader);
        MongolEntityTypes.civilian = Objects.requireNonNull(civilian);
        MongolEntityTypes.villageGolem = Objects.requireNonNull(villageGolem);
        MongolEntityTypes.horse = Objects.requireNonNull(horse);
        MongolEntityTypes.prince = Objects.requireNonNull(prince);
    }

    /**
     * Calls the supplier on each request rather than caching the result.
     */
    public static EntityType<MongolWarriorEntity> warrior() {
        return warrior.get();
    }

    public static EntityType<MongolArcherEntity> archer() {
        return archer.get();
    }

    public static EntityType<MongolRaiderEntity> raider() {
        return raider.get();
    }

    public static EntityType<MongolGuardEntity> guard() {
        return guard.get();
    }

    public static EntityType<GenghisKhanEntity> genghis() {
        return genghis.get();
    }

    public static EntityType<MongolTraderEntity> trader() {
        return trader.get();
    }

    /**
     * Used by MongolCivilianEntity.getBreedOffspring to create children.
     */
    public static EntityType<MongolCivilianEntity> civilian() {
        return civilian.get();
    }

    public static EntityType<MongolVillageGolemEntity> villageGolem() {
        return villageGolem.get();
    }

    public static EntityType<MongolHorseEntity> horse() {
        return horse.get();
    }

    public static EntityType<MongolPrinceEntity> prince() {
        return prince.get();
    }
}
