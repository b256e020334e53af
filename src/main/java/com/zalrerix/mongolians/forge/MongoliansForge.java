/*
 * Forge entry point for the mod. Its static fields queue ten entity types and ten matching spawn
 * eggs on two deferred registers; the registry objects behind the lambdas are created later, when
 * the registries are filled. The constructor attaches both registers and the attribute and
 * creative-tab listeners to the mod event bus. It also registers the server config and passes the
 * config snapshot supplier to Mongolians. The server tick and command listeners go on the game
 * event bus, and all ten entity registry objects go to MongolEntityTypes. On every tick's END
 * phase, control passes to InvasionManager.
 */
package com.zalrerix.mongolians.forge;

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

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mod entry point. The id "mongolians" matches the namespace of both deferred registers and of
 * every Identifier built here.
 */
@Mod("mongolians")
public final class MongoliansForge {
    /**
     * Entries queued here are created only once this register is attached to the mod bus in the
     * constructor. Without that call, none of the types below would exist.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
                    "mongolians");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "mongolians");

    /**
     * Through the two-argument build, this type is MONSTER with a 0.6 × 1.8 box; ARCHER, RAIDER,
     * GUARD, GENGHIS and PRINCE use the same defaults.
     */
    public static final RegistryObject<EntityType<MongolWarriorEntity>> WARRIOR =
            ENTITY_TYPES.register("mongol_warrior", () -> build(
                    MongolWarriorEntity::new, "mongol_warrior"));
    public static final RegistryObject<EntityType<MongolArcherEntity>> ARCHER =
            ENTITY_TYPES.register("mongol_archer", () -> build(
                    MongolArcherEntity::new, "mongol_archer"));
    public static final RegistryObject<EntityType<MongolRaiderEntity>> RAIDER =
            ENTITY_TYPES.register("mongol_raider", () -> build(
                    MongolRaiderEntity::new, "mongol_raider"));
    public static final RegistryObject<EntityType<MongolGuardEntity>> GUARD =
            ENTITY_TYPES.register("mongol_guard", () -> build(
                    MongolGuardEntity::new, "mongol_guard"));
    public static final RegistryObject<EntityType<GenghisKhanEntity>> GENGHIS =
            ENTITY_TYPES.register("genghis_khan", () -> build(
                    GenghisKhanEntity::new, "genghis_khan"));
    /**
     * Uses the three-argument build so the trader is a CREATURE rather than a MONSTER, keeping the
     * default 0.6 × 1.8 size.
     */
    public static final RegistryObject<EntityType<MongolTraderEntity>> TRADER =
            ENTITY_TYPES.register("mongol_trader", () -> build(
                    MongolTraderEntity::new, "mongol_trader",
                    MobCategory.CREATURE));
    public static final RegistryObject<EntityType<MongolCivilianEntity>> CIVILIAN =
            ENTITY_TYPES.register("mongol_civilian", () -> build(
                    MongolCivilianEntity::new, "mongol_civilian",
                    MobCategory.CREATURE));
    /**
     * Built directly instead of through build, because it needs MISC and a larger 1.4 × 2.7 box.
     * The Identifier path must match the name passed to register.
     */
    public static final RegistryObject<EntityType<MongolVillageGolemEntity>> VILLAGE_GOLEM =
            ENTITY_TYPES.register("mongol_village_golem", () ->
                    EntityType.Builder.of(MongolVillageGolemEntity::new,
                                    MobCategory.MISC)
                            .sized(1.4F, 2.7F).clientTrackingRange(10)
                            .updateInterval(3).build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(
                                    "mongolians",
                                    "mongol_village_golem"))));
    /**
     * Also built directly, because it needs a horse-sized box of 1.3964844 × 1.6 plus the
     * eye-height and passenger-attachment values that build never sets.
     */
    public static final RegistryObject<EntityType<MongolHorseEntity>> MONGOL_HORSE =
            ENTITY_TYPES.register("mongol_horse", () ->
                    EntityType.Builder.of(MongolHorseEntity::new,
                                    MobCategory.CREATURE)
                            .sized(1.3964844F, 1.6F).eyeHeight(1.52F).passengerAttachments(1.44375F).clientTrackingRange(10)
                            .updateInterval(3).build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(
                                    "mongolians",
                                    "mongol_horse"))));
    public static final RegistryObject<EntityType<MongolPrinceEntity>> PRINCE =
            ENTITY_TYPES.register("mongol_prince", () ->
                    build(MongolPrinceEntity::new, "mongol_prince"));

    /**
     * The egg lambdas also run only at item registration. Each egg receives the RegistryObject
     * itself as a Supplier, so the entity type is looked up when needed rather than while these
     * fields are set up.
     */
    public static final RegistryObject<Item> WARRIOR_SPAWN_EGG =
            ITEMS.register("mongol_warrior_spawn_egg",
                    () -> egg(WARRIOR, 10186823, 8008240));
    public static final RegistryObject<Item> ARCHER_SPAWN_EGG =
            ITEMS.register("mongol_archer_spawn_egg",
                    () -> egg(ARCHER, 5269879, 12892048));
    public static final RegistryObject<Item> RAIDER_SPAWN_EGG =
            ITEMS.register("mongol_raider_spawn_egg",
                    () -> egg(RAIDER, 7877679, 5988964));
    public static final RegistryObject<Item> GUARD_SPAWN_EGG =
            ITEMS.register("mongol_guard_spawn_egg",
                    () -> egg(GUARD, 4414286, 10847557));
    public static final RegistryObject<Item> GENGHIS_SPAWN_EGG =
            ITEMS.register("genghis_khan_spawn_egg",
                    () -> egg(GENGHIS, 14207396, 7022892));
    public static final RegistryObject<Item> TRADER_SPAWN_EGG =
            ITEMS.register("mongol_trader_spawn_egg",
                    () -> egg(TRADER, 3107442, 7686701));
    public static final RegistryObject<Item> CIVILIAN_SPAWN_EGG =
            ITEMS.register("mongol_civilian_spawn_egg",
                    () -> egg(CIVILIAN, 7314065, 14206884));
    public static final RegistryObject<Item> VILLAGE_GOLEM_SPAWN_EGG =
            ITEMS.register("mongol_village_golem_spawn_egg",
                    () -> egg(VILLAGE_GOLEM, 13482904, 2382433));
    public static final RegistryObject<Item> MONGOL_HORSE_SPAWN_EGG =
            ITEMS.register("mongol_horse_spawn_egg",
                    () -> egg(MONGOL_HORSE, 6965555, 12032617));
    public static final RegistryObject<Item> PRINCE_SPAWN_EGG =
            ITEMS.register("mongol_prince_spawn_egg",
                    () -> egg(PRINCE, 5002086, 13673295));

    /**
     * Order matters only in that everything must be attached here, during mod construction. The
     * deferred registers and mod-bus listeners have to be in place before Forge fires the
     * registration and setup events they handle.
     */
    public MongoliansForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(MongoliansForge::registerAttributes);
        modBus.addListener(MongoliansForge::addCreativeItems);
        // Registers SPEC under the SERVER type with the file name "mongolians-server.toml". This
        // is the spec whose values ForgeServerConfig.snapshot reads.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                ForgeServerConfig.SPEC, "mongolians-server.toml");
        // Passes snapshot as a method reference, so no config value is read here. It is called
        // only when Mongolians invokes the supplier.
        Mongolians.bindConfig(ForgeServerConfig::snapshot);
        // The tick and command listeners go on MinecraftForge.EVENT_BUS, unlike the mod-bus
        // listeners above, because those events are fired on the game bus.
        MinecraftForge.EVENT_BUS.addListener(MongoliansForge::serverTick);
        MinecraftForge.EVENT_BUS.addListener(MongoliansForge::registerCommands);
        // Hands over the RegistryObjects rather than the built types, since the types do not exist
        // yet while this constructor runs.
        MongolEntityTypes.bind(WARRIOR, ARCHER, RAIDER, GUARD, GENGHIS, TRADER,
                CIVILIAN, VILLAGE_GOLEM, MONGOL_HORSE, PRINCE);
    }

    /**
     * Shorthand used by every humanoid type that does not name a category: it defaults to MONSTER.
     */
    private static <T extends Entity>
    EntityType<T> build(EntityType.EntityFactory<T> factory, String id) {
        return build(factory, id, MobCategory.MONSTER);
    }

    private static <T extends Entity>
    EntityType<T> build(EntityType.EntityFactory<T> factory, String id,
                        MobCategory category) {
        // Every type from this helper shares the 0.6 × 1.8 box, tracking range 10 and update
        // interval 3. Its key is "mongolians" plus the given id, so each caller must pass the same
        // string it registered under.
        return EntityType.Builder.of(factory, category)
                .sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(3)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("mongolians", id)));
    }

    /**
     * The bounds on the Supplier's type let any RegistryObject of a Mob subtype be passed straight
     * in.
     */
    private static Item egg(Supplier<? extends EntityType<? extends Mob>> type,
                            int baseColor, int spotColor) {
        return new ForgeSpawnEggItem(type, baseColor, spotColor,
                new Item.Properties());
    }

    /**
     * Fires once per creative tab, so any other tab returns before anything is added. Only the
     * spawn-egg tab receives the ten eggs.
     */
    private static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabs.SPAWN_EGGS) return;
        event.accept(WARRIOR_SPAWN_EGG.get());
        event.accept(ARCHER_SPAWN_EGG.get());
        event.accept(RAIDER_SPAWN_EGG.get());
        event.accept(GUARD_SPAWN_EGG.get());
        event.accept(GENGHIS_SPAWN_EGG.get());
        event.accept(TRADER_SPAWN_EGG.get());
        event.accept(CIVILIAN_SPAWN_EGG.get());
        event.accept(VILLAGE_GOLEM_SPAWN_EGG.get());
        event.accept(MONGOL_HORSE_SPAWN_EGG.get());
        event.accept(PRINCE_SPAWN_EGG.get());
    }

    /**
     * Each of the ten registered types gets its attribute map here. A new entity type added above
     * needs its own put in this method.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(WARRIOR.get(), MongolWarriorEntity.attributes().build());
        event.put(ARCHER.get(), MongolArcherEntity.attributes().build());
        event.put(RAIDER.get(), MongolRaiderEntity.attributes().build());
        event.put(GUARD.get(), MongolGuardEntity.attributes().build());
        event.put(GENGHIS.get(), GenghisKhanEntity.attributes().build());
        event.put(TRADER.get(), MongolTraderEntity.attributes().build());
        event.put(CIVILIAN.get(),
                MongolCivilianEntity.attributes().build());
        event.put(VILLAGE_GOLEM.get(),
                MongolVillageGolemEntity.attributes().build());
        event.put(MONGOL_HORSE.get(),
                MongolHorseEntity.attributes().build());
        event.put(PRINCE.get(), MongolPrinceEntity.attributes().build());
    }

    /**
     * ServerTickEvent fires in both START and END phases every tick. Filtering on END makes
     * InvasionManager run once per tick, after that tick's world update.
     */
    private static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            InvasionManager.onServerTick(event.getServer());
        }
    }

    /**
     * Runs whenever Forge builds the command dispatcher and passes that dispatcher to
     * MongoliansCommands.register.
     */
    private static void registerCommands(RegisterCommandsEvent event) {
        MongoliansCommands.register(event.getDispatcher());
    }
}
