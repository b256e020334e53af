/*
 * Registers the mod's ten entity types and their spawn eggs from static field initializers, so
 * they enter the built-in registries as soon as the class is initialized, before onInitialize
 * runs. onInitialize then loads the server config, hands suppliers for the config and for each
 * entity type to shared code, registers default attributes per type, adds the eggs to the
 * spawn-egg creative tab, and hooks a config reload on server start, the invasion tick and command
 * registration. The field order matters, because each egg initializer reads an entity type field
 * declared above it.
 */
package com.zalrerix.mongolians.fabric;

import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.command.MongoliansCommands;
import com.zalrerix.mongolians.entity.GenghisKhanEntity;
import com.zalrerix.mongolians.entity.MongolArcherEntity;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;
import com.zalrerix.mongolians.entity.MongolEntityTypes;
import com.zalrerix.mongolians.entity.MongolGuardEntity;
import com.zalrerix.mongolians.entity.MongolHorseEntity;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;
import com.zalrerix.mongolians.entity.MongolRaiderEntity;
import com.zalrerix.mongolians.entity.MongolTraderEntity;
import com.zalrerix.mongolians.entity.MongolVillageGolemEntity;
import com.zalrerix.mongolians.entity.MongolWarriorEntity;
import com.zalrerix.mongolians.world.InvasionManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

public final class MongoliansFabric implements ModInitializer {
    /**
     * Static initializers run in the order written; these five MONSTER-category types, plus
     * PRINCE, use the two-argument register.
     */
    public static final EntityType<MongolWarriorEntity> WARRIOR =
            register("mongol_warrior", MongolWarriorEntity::new);
    public static final EntityType<MongolArcherEntity> ARCHER =
            register("mongol_archer", MongolArcherEntity::new);
    public static final EntityType<MongolRaiderEntity> RAIDER =
            register("mongol_raider", MongolRaiderEntity::new);
    public static final EntityType<MongolGuardEntity> GUARD =
            register("mongol_guard", MongolGuardEntity::new);
    public static final EntityType<GenghisKhanEntity> GENGHIS =
            register("genghis_khan", GenghisKhanEntity::new);
    /**
     * The trader is registered as CREATURE rather than the MONSTER category the two-argument
     * overload uses.
     */
    public static final EntityType<MongolTraderEntity> TRADER =
            register("mongol_trader", MongolTraderEntity::new, MobCategory.CREATURE);
    /**
     * The civilian is built with noLootTable, unlike every other type here.
     */
    public static final EntityType<MongolCivilianEntity> CIVILIAN =
            registerNoLoot("mongol_civilian", MongolCivilianEntity::new, MobCategory.CREATURE);
    public static final EntityType<MongolVillageGolemEntity> VILLAGE_GOLEM =
            registerGolem("mongol_village_golem", MongolVillageGolemEntity::new);
    public static final EntityType<MongolHorseEntity> MONGOL_HORSE =
            registerHorse("mongol_horse", MongolHorseEntity::new);
    public static final EntityType<MongolPrinceEntity> PRINCE =
            register("mongol_prince", MongolPrinceEntity::new);

    /**
     * Each egg reads a type field that was set above; moving these lines before the types would
     * pass null to registerEgg.
     */
    public static final Item WARRIOR_SPAWN_EGG = registerEgg("mongol_warrior_spawn_egg", WARRIOR);
    public static final Item ARCHER_SPAWN_EGG = registerEgg("mongol_archer_spawn_egg", ARCHER);
    public static final Item RAIDER_SPAWN_EGG = registerEgg("mongol_raider_spawn_egg", RAIDER);
    public static final Item GUARD_SPAWN_EGG = registerEgg("mongol_guard_spawn_egg", GUARD);
    public static final Item GENGHIS_SPAWN_EGG = registerEgg("genghis_khan_spawn_egg", GENGHIS);
    public static final Item TRADER_SPAWN_EGG = registerEgg("mongol_trader_spawn_egg", TRADER);
    public static final Item CIVILIAN_SPAWN_EGG = registerEgg("mongol_civilian_spawn_egg", CIVILIAN);
    public static final Item VILLAGE_GOLEM_SPAWN_EGG =
            registerEgg("mongol_village_golem_spawn_egg", VILLAGE_GOLEM);
    public static final Item MONGOL_HORSE_SPAWN_EGG =
            registerEgg("mongol_horse_spawn_egg", MONGOL_HORSE);
    public static final Item PRINCE_SPAWN_EGG = registerEgg("mongol_prince_spawn_egg", PRINCE);

    @Override
    public void onInitialize() {
        // The config is loaded before shared code is bound to it; the method reference reads the
        // volatile field on each call, so the reload at server start takes effect without binding
        // again.
        FabricServerConfig.load();
        Mongolians.bindConfig(FabricServerConfig::current);
        // The suppliers return the already-assigned static fields, since the class's static
        // initialization has finished before onInitialize is called.
        MongolEntityTypes.bind(() -> WARRIOR, () -> ARCHER, () -> RAIDER, () -> GUARD,
                () -> GENGHIS, () -> TRADER, () -> CIVILIAN, () -> VILLAGE_GOLEM,
                () -> MONGOL_HORSE, () -> PRINCE);

        // One attribute registration per entity type, ten in all, matching the ten types above; a
        // new type needs its own line here.
        FabricDefaultAttributeRegistry.register(WARRIOR, MongolWarriorEntity.attributes());
        FabricDefaultAttributeRegistry.register(ARCHER, MongolArcherEntity.attributes());
        FabricDefaultAttributeRegistry.register(RAIDER, MongolRaiderEntity.attributes());
        FabricDefaultAttributeRegistry.register(GUARD, MongolGuardEntity.attributes());
        FabricDefaultAttributeRegistry.register(GENGHIS, GenghisKhanEntity.attributes());
        FabricDefaultAttributeRegistry.register(TRADER, MongolTraderEntity.attributes());
        FabricDefaultAttributeRegistry.register(CIVILIAN, MongolCivilianEntity.attributes());
        FabricDefaultAttributeRegistry.register(VILLAGE_GOLEM, MongolVillageGolemEntity.attributes());
        FabricDefaultAttributeRegistry.register(MONGOL_HORSE, MongolHorseEntity.attributes());
        FabricDefaultAttributeRegistry.register(PRINCE, MongolPrinceEntity.attributes());

        // The callback runs when the spawn-egg tab's contents are built and appends the ten eggs
        // in this order.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.SPAWN_EGGS).register(entries -> {
            entries.accept(WARRIOR_SPAWN_EGG);
            entries.accept(ARCHER_SPAWN_EGG);
            entries.accept(RAIDER_SPAWN_EGG);
            entries.accept(GUARD_SPAWN_EGG);
            entries.accept(GENGHIS_SPAWN_EGG);
            entries.accept(TRADER_SPAWN_EGG);
            entries.accept(CIVILIAN_SPAWN_EGG);
            entries.accept(VILLAGE_GOLEM_SPAWN_EGG);
            entries.accept(MONGOL_HORSE_SPAWN_EGG);
            entries.accept(PRINCE_SPAWN_EGG);
        });

        // Reloading on every server start picks up file edits the next time a server starts,
        // without restarting the game process.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> FabricServerConfig.load());
        // InvasionManager.onServerTick runs at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(InvasionManager::onServerTick);
        // Only the dispatcher is passed on; the build context and environment are unused.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) ->
                MongoliansCommands.register(dispatcher));
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityType.EntityFactory<T> factory) {
        // Types registered through this overload get MobCategory.MONSTER.
        return register(path, factory, MobCategory.MONSTER);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> register(String path, EntityType.EntityFactory<T> factory,
                                                             MobCategory category) {
        // All ids share the "mongolians" namespace; the same key is passed to build and to
        // Registry.register.
        Identifier id = Identifier.fromNamespaceAndPath("mongolians", path);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // A 0.6 by 1.8 hitbox, tracking range 10 and an update interval of 3 ticks, shared by all
        // humanoid types.
        EntityType<T> type = EntityType.Builder.of(factory, category)
                .sized(0.6F, 1.8F).clientTrackingRange(10)
                .updateInterval(3).build(key);
        return (EntityType<T>) Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> registerNoLoot(String path, EntityType.EntityFactory<T> factory,
                                                                   MobCategory category) {
        // Same as the three-argument register except for noLootTable.
        Identifier id = Identifier.fromNamespaceAndPath("mongolians", path);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        EntityType<T> type = EntityType.Builder.of(factory, category)
                .noLootTable()
                .sized(0.6F, 1.8F).clientTrackingRange(10)
                .updateInterval(3).build(key);
        return (EntityType<T>) Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }

    @SuppressWarnings("unchecked")
    private static EntityType<MongolVillageGolemEntity> registerGolem(String path,
                                                                      EntityType.EntityFactory<MongolVillageGolemEntity> factory) {
        Identifier id = Identifier.fromNamespaceAndPath("mongolians", path);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // The golem is always CREATURE with a larger 1.4 by 2.7 hitbox; the tracking and update
        // settings match the humanoids.
        EntityType<MongolVillageGolemEntity> type =
                EntityType.Builder.of(factory, MobCategory.CREATURE)
                        .sized(1.4F, 2.7F)
                        .clientTrackingRange(10)
                        .updateInterval(3)
                        .build(key);
        return (EntityType<MongolVillageGolemEntity>) Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }

    @SuppressWarnings("unchecked")
    private static EntityType<MongolHorseEntity> registerHorse(String path,
                                                               EntityType.EntityFactory<MongolHorseEntity> factory) {
        Identifier id = Identifier.fromNamespaceAndPath("mongolians", path);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // The horse has its own hitbox and eye height, plus a single passenger attachment point at
        // height 1.44375, which places one rider.
        EntityType<MongolHorseEntity> type =
                EntityType.Builder.of(factory, MobCategory.CREATURE)
                        .sized(1.3964844F, 1.6F)
                        .eyeHeight(1.52F)
                        .passengerAttachments(new float[] {1.44375F})
                        .clientTrackingRange(10)
                        .updateInterval(3)
                        .build(key);
        return (EntityType<MongolHorseEntity>) Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }

    private static Item registerEgg(String path, EntityType<?> type) {
        Identifier id = Identifier.fromNamespaceAndPath("mongolians", path);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        // The item id is set on the properties before the item is constructed, and spawnEgg ties
        // the egg to the given entity type.
        SpawnEggItem item = new SpawnEggItem(new Item.Properties().setId(key).spawnEgg(type));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
