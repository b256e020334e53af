/*
 * Defines the server config schema once, in a static initialiser, and turns its current values
 * into a MongoliansConfig on request. The builder places keys under "invasions", "villages" and
 * "traders" tables, with debugLogging at the top level. Each define returns a value handle that is
 * stored in a static field. SPEC is built only after every define has run. snapshot() starts from
 * MongoliansConfig.defaults(), copies each handle's current value over the matching field, and
 * returns the result of validated().
 */
package com.zalrerix.mongolians.neoforge;

import com.zalrerix.mongolians.config.MongoliansConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Package-private, because only MongoliansNeoForge uses SPEC and snapshot().
 */
final class NeoForgeServerConfig {
	static final ModConfigSpec SPEC;
	private static final ModConfigSpec.BooleanValue ENABLE_INVASIONS, ENABLE_HOME_INVASIONS, ENABLE_VILLAGE_INVASIONS, ENABLE_OCCUPIED_VILLAGES;
	private static final ModConfigSpec.BooleanValue ENABLE_PEACEFUL_MONGOL_VILLAGES, ENABLE_PEACEFUL_VILLAGE_GOLEMS;
	private static final ModConfigSpec.IntValue MIN_COOLDOWN, MAX_COOLDOWN;
	private static final ModConfigSpec.DoubleValue OCCUPIED_CHANCE, PEACEFUL_MONGOL_VILLAGE_CHANCE;
	private static final ModConfigSpec.IntValue MAX_SIZE;
	private static final ModConfigSpec.BooleanValue ALLOW_GENGHIS_RESPAWN, ATTACK_VILLAGERS, ATTACK_GOLEMS, ANNOUNCE;
	private static final ModConfigSpec.DoubleValue MOUNTED_GENGHIS_CHANCE, MOUNTED_SOLDIER_CHANCE;
	private static final ModConfigSpec.BooleanValue ENABLE_TRADERS;
	private static final ModConfigSpec.IntValue MIN_TRADER_COOLDOWN, MAX_TRADER_COOLDOWN;
	private static final ModConfigSpec.BooleanValue ANNOUNCE_TRADERS, ANNOUNCE_PEACEFUL_VILLAGES, DEBUG;

	static {
		// The builder is local, so nothing can be defined after SPEC is built on the last line of
		// this block.
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		// push opens a TOML table. Every push needs a matching pop before the next table opens, or
		// the following keys nest inside it.
		b.comment("Mongolians server-authoritative gameplay configuration.").push("invasions");
		ENABLE_INVASIONS = b.comment("Master switch for scheduled invasions.").define("enableInvasions", true);
		ENABLE_HOME_INVASIONS = b.comment("Allow valid Overworld bed spawn points as invasion targets.").define("enableHomeInvasions", true);
		ENABLE_VILLAGE_INVASIONS = b.comment("Allow nearby vanilla villages as invasion targets.").define("enableVillageInvasions", true);
		// The arguments are key, default, minimum and maximum. The default of 72000 ticks is three
		// days, and the floor of 24000 is one day. The spec checks this value and the maximum
		// against their own ranges separately, not against each other.
		MIN_COOLDOWN = b.comment("Minimum ticks between invasion attempts. 24000 ticks = one Minecraft day.").defineInRange("minInvasionCooldown", 72000, 24000, Integer.MAX_VALUE);
		MAX_COOLDOWN = b.comment("Maximum ticks between invasion attempts.").defineInRange("maxInvasionCooldown", 168000, 24000, Integer.MAX_VALUE);
		// An invasion is capped at between 1 and 64 attackers, with a default of 16.
		MAX_SIZE = b.comment("Maximum simultaneous attackers in a scheduled invasion, including Genghis.").defineInRange("maxInvasionSize", 16, 1, 64);
		ALLOW_GENGHIS_RESPAWN = b.comment("Allow Genghis Khan to return after his first defeat.").define("allowGenghisRespawn", true);
		ANNOUNCE = b.comment("Send a concise chat announcement when an invasion begins.").define("announceInvasions", true);
		// Both mounted chances are probabilities clamped to the range 0 to 1. A value of .25 means
		// one in four.
		MOUNTED_GENGHIS_CHANCE = b.comment("Chance for Genghis to ride a horse after the first invasion.").defineInRange("mountedGenghisChance", .25, 0, 1);
		MOUNTED_SOLDIER_CHANCE = b.comment("Independent chance for each escort soldier to ride a horse.").defineInRange("mountedSoldierChance", .15, 0, 1);
		// pop() returns the builder, so the invasions table can be closed and the villages table
		// opened in one chained call.
		b.pop().push("villages");
		ENABLE_OCCUPIED_VILLAGES = b.comment("Allow newly processed vanilla villages to be occupied once.").define("enableOccupiedVillages", true);
		ENABLE_PEACEFUL_MONGOL_VILLAGES = b.comment("Allow sandy vanilla villages to become peaceful Mongol villages before occupation is rolled.").define("enablePeacefulMongolVillages", true);
		ENABLE_PEACEFUL_VILLAGE_GOLEMS = b.comment("Spawn exactly one persistent themed iron golem when a peaceful Mongol village is established.").define("enablePeacefulVillageGolems", true);
		// The default .15 is a 15% chance, and .2 on the next line is 20%.
		OCCUPIED_CHANCE = b.comment("Single persistent occupation roll per eligible village, from 0.0 to 1.0.").defineInRange("occupiedVillageChance", .15, 0, 1);
		PEACEFUL_MONGOL_VILLAGE_CHANCE = b.comment("Single persistent peaceful-Mongol roll for sandy villages, from 0.0 to 1.0.").defineInRange("peacefulMongolVillageChance", .2, 0, 1);
		ANNOUNCE_PEACEFUL_VILLAGES = b.comment("Announce when a nearby sandy village is established as a peaceful Mongol village.").define("announcePeacefulVillages", true);
		ATTACK_VILLAGERS = b.comment("Allow invasion and garrison Mongols to target Villagers.").define("mongolsAttackVillagers", true);
		ATTACK_GOLEMS = b.comment("Allow Mongols to target Iron Golems.").define("mongolsAttackIronGolems", true);
		b.pop();
		b.push("traders");
		ENABLE_TRADERS = b.comment("Allow rare friendly Mongol trader caravans.").define("enableMongolTraders", true);
		// The trader defaults are 120000 ticks, or five days, and 240000 ticks, or ten days. Both
		// share the same one-day floor as the invasion cooldowns.
		MIN_TRADER_COOLDOWN = b.comment("Minimum trader cooldown in ticks.").defineInRange("minTraderCooldown", 120000, 24000, Integer.MAX_VALUE);
		MAX_TRADER_COOLDOWN = b.comment("Maximum trader cooldown in ticks.").defineInRange("maxTraderCooldown", 240000, 24000, Integer.MAX_VALUE);
		ANNOUNCE_TRADERS = b.comment("Announce a nearby Mongol caravan arrival.").define("announceTraders", true);
		b.pop();
		// This is defined after the last pop, so the key sits at the top level of the file rather
		// than in a table.
		DEBUG = b.comment("Enable additional diagnostic logs. Keep false in production.").define("debugLogging", false);
		// Building binds every handle above to this spec, and the handles return values only once
		// the config file has loaded.
		SPEC = b.build();
	}

	private NeoForgeServerConfig() {}

	/**
	 * A new MongoliansConfig is made on each call. Fields that this method does not copy keep the
	 * values from defaults(), and a config reload shows up in the next call.
	 */
	static MongoliansConfig snapshot() {
		MongoliansConfig c = MongoliansConfig.defaults();
		c.enableInvasions = ENABLE_INVASIONS.get();
		c.enableHomeInvasions = ENABLE_HOME_INVASIONS.get();
		c.enableVillageInvasions = ENABLE_VILLAGE_INVASIONS.get();
		c.enableOccupiedVillages = ENABLE_OCCUPIED_VILLAGES.get();
		c.enablePeacefulMongolVillages = ENABLE_PEACEFUL_MONGOL_VILLAGES.get();
		c.enablePeacefulVillageGolems = ENABLE_PEACEFUL_VILLAGE_GOLEMS.get();
		c.minInvasionCooldown = MIN_COOLDOWN.get();
		c.maxInvasionCooldown = MAX_COOLDOWN.get();
		c.occupiedVillageChance = OCCUPIED_CHANCE.get();
		c.peacefulMongolVillageChance = PEACEFUL_MONGOL_VILLAGE_CHANCE.get();
		c.maxInvasionSize = MAX_SIZE.get();
		c.allowGenghisRespawn = ALLOW_GENGHIS_RESPAWN.get();
		c.mongolsAttackVillagers = ATTACK_VILLAGERS.get();
		c.mongolsAttackIronGolems = ATTACK_GOLEMS.get();
		c.announceInvasions = ANNOUNCE.get();
		c.mountedGenghisChance = MOUNTED_GENGHIS_CHANCE.get();
		c.mountedSoldierChance = MOUNTED_SOLDIER_CHANCE.get();
		c.enableMongolTraders = ENABLE_TRADERS.get();
		c.minTraderCooldown = MIN_TRADER_COOLDOWN.get();
		c.maxTraderCooldown = MAX_TRADER_COOLDOWN.get();
		c.announceTraders = ANNOUNCE_TRADERS.get();
		c.announcePeacefulVillages = ANNOUNCE_PEACEFUL_VILLAGES.get();
		c.debugLogging = DEBUG.get();
		// The caller receives whatever validated() returns, not the filled-in object c itself.
		return c.validated();
	}
}
