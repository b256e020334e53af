/*
 * Registers this mod's ten entity types and their spawn eggs with NeoForge, and connects loader
 * events to the shared gameplay code. The deferred registers and holders are created when the
 * class loads, but each holder only resolves after the registers have been attached to the mod bus
 * and the registry events have run. The constructor does that attaching. It also adds the mod-bus
 * listeners for attributes and creative tabs, registers the server config, and hands the config
 * snapshot supplier and the entity holders to the shared classes. Game-bus listeners then forward
 * every server tick and the command registration event to InvasionManager and MongoliansCommands.
 */
package com.zalrerix.mongolians.neoforge;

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

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The id here is the same "mongolians" namespace used by both deferred registers, the client
 * subscriber and the texture paths, so all of them must change together.
 */
@Mod("mongolians")
public final class MongoliansNeoForge {
	/**
	 * Every entity type below is added to this register, and every spawn egg is added to ITEMS, so
	 * neither exists in the game until the constructor calls register(modBus).
	 */
	public static final DeferredRegister.Entities ENTITY_TYPES = DeferredRegister.createEntities("mongolians");
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mongolians");
	/**
	 * Humanoid types use a hitbox 0.6 blocks wide and 1.8 blocks tall. They are tracked by clients
	 * within 10 chunks and send position updates every 3 ticks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MongolWarriorEntity>> WARRIOR = ENTITY_TYPES.registerEntityType("mongol_warrior", MongolWarriorEntity::new, MobCategory.MONSTER, builder -> builder.sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	public static final DeferredHolder<EntityType<?>, EntityType<MongolArcherEntity>> ARCHER = ENTITY_TYPES.registerEntityType("mongol_archer", MongolArcherEntity::new, MobCategory.MONSTER, builder -> builder.sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	public static final DeferredHolder<EntityType<?>, EntityType<MongolRaiderEntity>> RAIDER = ENTITY_TYPES.registerEntityType("mongol_raider", MongolRaiderEntity::new, MobCategory.MONSTER, builder -> builder.sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	public static final DeferredHolder<EntityType<?>, EntityType<MongolGuardEntity>> GUARD = ENTITY_TYPES.registerEntityType("mongol_guard", MongolGuardEntity::new, MobCategory.MONSTER, builder -> builder.sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	public static final DeferredHolder<EntityType<?>, EntityType<GenghisKhanEntity>> GENGHIS = ENTITY_TYPES.registerEntityType("genghis_khan", GenghisKhanEntity::new, MobCategory.MONSTER, builder -> builder.sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	/**
	 * The trader is registered under CREATURE rather than MONSTER. MobCategory is what groups mobs
	 * for spawn caps, so the trader counts against a different cap than the fighting types.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MongolTraderEntity>> TRADER = ENTITY_TYPES.registerEntityType("mongol_trader", MongolTraderEntity::new, MobCategory.CREATURE, builder -> builder.sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	/**
	 * The civilian is the only type built with noLootTable(), so it has no loot table key at all.
	 * Every other type gets the default key derived from its id.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MongolCivilianEntity>> CIVILIAN = ENTITY_TYPES.registerEntityType("mongol_civilian", MongolCivilianEntity::new, MobCategory.CREATURE, builder -> builder.noLootTable().sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	/**
	 * The golem uses the vanilla iron golem hitbox of 1.4 by 2.7 instead of the humanoid size.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MongolVillageGolemEntity>> VILLAGE_GOLEM = ENTITY_TYPES.registerEntityType("mongol_village_golem", MongolVillageGolemEntity::new, MobCategory.CREATURE, builder -> builder.sized(1.4f, 2.7f).clientTrackingRange(10).updateInterval(3));
	/**
	 * These are the vanilla horse dimensions, eye height and rider seat height, so a rider sits
	 * where it would on a normal horse.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MongolHorseEntity>> MONGOL_HORSE = ENTITY_TYPES.registerEntityType("mongol_horse", MongolHorseEntity::new, MobCategory.CREATURE,
			builder -> builder.sized(1.3964844f, 1.6f).eyeHeight(1.52f).passengerAttachments(1.44375f).clientTrackingRange(10).updateInterval(3));
	public static final DeferredHolder<EntityType<?>, EntityType<MongolPrinceEntity>> PRINCE = ENTITY_TYPES.registerEntityType("mongol_prince", MongolPrinceEntity::new, MobCategory.MONSTER, builder -> builder.sized(0.6f, 1.8f).clientTrackingRange(10).updateInterval(3));
	/**
	 * The holder's get() runs inside the properties lambda, which executes when the item is
	 * created during registration. Calling it while this class initialises would fail, because the
	 * holder is not bound yet.
	 */
	public static final DeferredItem<SpawnEggItem> WARRIOR_SPAWN_EGG = ITEMS.registerItem("mongol_warrior_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(WARRIOR.get()));
	public static final DeferredItem<SpawnEggItem> ARCHER_SPAWN_EGG = ITEMS.registerItem("mongol_archer_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(ARCHER.get()));
	public static final DeferredItem<SpawnEggItem> RAIDER_SPAWN_EGG = ITEMS.registerItem("mongol_raider_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(RAIDER.get()));
	public static final DeferredItem<SpawnEggItem> GUARD_SPAWN_EGG = ITEMS.registerItem("mongol_guard_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(GUARD.get()));
	public static final DeferredItem<SpawnEggItem> GENGHIS_SPAWN_EGG = ITEMS.registerItem("genghis_khan_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(GENGHIS.get()));
	public static final DeferredItem<SpawnEggItem> TRADER_SPAWN_EGG = ITEMS.registerItem("mongol_trader_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(TRADER.get()));
	public static final DeferredItem<SpawnEggItem> CIVILIAN_SPAWN_EGG = ITEMS.registerItem("mongol_civilian_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(CIVILIAN.get()));
	public static final DeferredItem<SpawnEggItem> VILLAGE_GOLEM_SPAWN_EGG = ITEMS.registerItem("mongol_village_golem_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(VILLAGE_GOLEM.get()));
	public static final DeferredItem<SpawnEggItem> MONGOL_HORSE_SPAWN_EGG = ITEMS.registerItem("mongol_horse_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(MONGOL_HORSE.get()));
	public static final DeferredItem<SpawnEggItem> PRINCE_SPAWN_EGG = ITEMS.registerItem("mongol_prince_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(PRINCE.get()));

	/**
	 * NeoForge calls this once during mod construction, before registry events fire. The registers
	 * must be attached here or their entries are never created.
	 */
	public MongoliansNeoForge(IEventBus modBus, ModContainer container) {
		ENTITY_TYPES.register(modBus);
		ITEMS.register(modBus);
		// These two listeners go on the mod bus because attribute creation and creative tab
		// building are mod-bus events. Tick and command events go on NeoForge.EVENT_BUS further
		// down.
		modBus.addListener(MongoliansNeoForge::registerAttributes);
		modBus.addListener(MongoliansNeoForge::addCreativeItems);
		// A SERVER config is loaded per world when a server starts. Its values cannot be read
		// earlier, which is why only a supplier is bound on the next line.
		container.registerConfig(ModConfig.Type.SERVER, NeoForgeServerConfig.SPEC, "mongolians-server.toml");
		// A method reference is passed rather than a snapshot, so the values are read each time
		// the shared code asks for them, after the config has loaded.
		Mongolians.bindConfig(NeoForgeServerConfig::snapshot);
		// The holders are passed by position, so this order has to match the parameter order of
		// MongolEntityTypes.bind.
		MongolEntityTypes.bind(WARRIOR, ARCHER, RAIDER, GUARD, GENGHIS, TRADER, CIVILIAN, VILLAGE_GOLEM, MONGOL_HORSE, PRINCE);
		NeoForge.EVENT_BUS.addListener(MongoliansNeoForge::serverTick);
		NeoForge.EVENT_BUS.addListener(MongoliansNeoForge::registerCommands);
	}

	/**
	 * Each of the ten registered types gets its attribute set here from the entity class's own
	 * builder. A type added above needs a matching put here as well.
	 */
	private static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(WARRIOR.get(), MongolWarriorEntity.attributes().build());
		event.put(ARCHER.get(), MongolArcherEntity.attributes().build());
		event.put(RAIDER.get(), MongolRaiderEntity.attributes().build());
		event.put(GUARD.get(), MongolGuardEntity.attributes().build());
		event.put(GENGHIS.get(), GenghisKhanEntity.attributes().build());
		event.put(TRADER.get(), MongolTraderEntity.attributes().build());
		event.put(CIVILIAN.get(), MongolCivilianEntity.attributes().build());
		event.put(VILLAGE_GOLEM.get(), MongolVillageGolemEntity.attributes().build());
		event.put(MONGOL_HORSE.get(), MongolHorseEntity.attributes().build());
		event.put(PRINCE.get(), MongolPrinceEntity.attributes().build());
	}

	/**
	 * This event fires once for each creative tab. The early return keeps the eggs out of every
	 * tab except the spawn egg tab.
	 */
	private static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey() != CreativeModeTabs.SPAWN_EGGS) return;
		// The eggs are added in the same order as their registration, and that is the order they
		// appear in the tab.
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
	 * Post fires after each server tick, so InvasionManager runs once per tick with the server
	 * instance.
	 */
	private static void serverTick(ServerTickEvent.Post event) {
		InvasionManager.onServerTick(event.getServer());
	}

	/**
	 * Commands are added to the dispatcher every time this event fires, for example when a server
	 * starts.
	 */
	private static void registerCommands(RegisterCommandsEvent event) {
		MongoliansCommands.register(event.getDispatcher());
	}
}
