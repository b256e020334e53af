/*
 * Declares the mod's server-side settings as a Forge config spec and copies their current values
 * into a MongoliansConfig. The static block defines every entry with its default and allowed
 * range. Entries sit under three sections, invasions, villages and traders, plus one top-level
 * debug flag, and SPEC is built after them. MongoliansForge registers SPEC as a SERVER config and
 * hands snapshot over as the supplier of settings. snapshot fills a MongoliansConfig from defaults
 * with each live value and returns the result of validated().
 */
package com.zalrerix.mongolians.forge;

import com.zalrerix.mongolians.config.MongoliansConfig;

import net.minecraftforge.common.ForgeConfigSpec;

final class ForgeServerConfig {
    /**
     * The spec holds only entries defined before build() is called, so SPEC is assigned at the
     * very end of the static block.
     */
    static final ForgeConfigSpec SPEC;

    /**
     * These value handles read the loaded file each time get() is called. They stay private so
     * every reader goes through snapshot.
     */
    private static final ForgeConfigSpec.BooleanValue ENABLE_INVASIONS;
    private static final ForgeConfigSpec.BooleanValue ENABLE_HOME_INVASIONS;
    private static final ForgeConfigSpec.BooleanValue ENABLE_VILLAGE_INVASIONS;
    private static final ForgeConfigSpec.BooleanValue ENABLE_OCCUPIED_VILLAGES;
    private static final ForgeConfigSpec.BooleanValue ENABLE_PEACEFUL_VILLAGES;
    private static final ForgeConfigSpec.BooleanValue ENABLE_PEACEFUL_VILLAGE_GOLEMS;
    private static final ForgeConfigSpec.IntValue MIN_COOLDOWN;
    private static final ForgeConfigSpec.IntValue MAX_COOLDOWN;
    private static final ForgeConfigSpec.DoubleValue OCCUPIED_CHANCE;
    private static final ForgeConfigSpec.DoubleValue PEACEFUL_VILLAGE_CHANCE;
    private static final ForgeConfigSpec.IntValue MAX_SIZE;
    private static final ForgeConfigSpec.BooleanValue ALLOW_GENGHIS_RESPAWN;
    private static final ForgeConfigSpec.BooleanValue ATTACK_VILLAGERS;
    private static final ForgeConfigSpec.BooleanValue ATTACK_GOLEMS;
    private static final ForgeConfigSpec.BooleanValue ANNOUNCE;
    private static final ForgeConfigSpec.BooleanValue ANNOUNCE_PEACEFUL_VILLAGES;
    private static final ForgeConfigSpec.DoubleValue MOUNTED_GENGHIS_CHANCE;
    private static final ForgeConfigSpec.DoubleValue MOUNTED_SOLDIER_CHANCE;
    private static final ForgeConfigSpec.BooleanValue ENABLE_TRADERS;
    private static final ForgeConfigSpec.IntValue MIN_TRADER_COOLDOWN;
    private static final ForgeConfigSpec.IntValue MAX_TRADER_COOLDOWN;
    private static final ForgeConfigSpec.BooleanValue ANNOUNCE_TRADERS;
    private static final ForgeConfigSpec.BooleanValue DEBUG;

    static {
        // Each comment() call attaches to the next define or push on the builder. The same builder
        // must therefore be used in the order shown.
        var builder = new ForgeConfigSpec.Builder();
        // This comment belongs to the "invasions" section pushed right after it, so the keys that
        // follow are written as invasions.enableInvasions and so on.
        builder.comment(
                "Mongolians server-authoritative gameplay configuration.")
                .push("invasions");
        ENABLE_INVASIONS = builder.comment(
                "Master switch for scheduled invasions.")
                .define("enableInvasions", true);
        ENABLE_HOME_INVASIONS = builder.comment(
                "Allow valid Overworld bed spawn points as invasion targets.")
                .define("enableHomeInvasions", true);
        ENABLE_VILLAGE_INVASIONS = builder.comment(
                "Allow nearby vanilla villages as invasion targets.")
                .define("enableVillageInvasions", true);
        // The default 72000 is 72000 / 24000 = 3 Minecraft days. The lower bound 24000 means the
        // gap can never be set below one day.
        MIN_COOLDOWN = builder.comment(
                "Minimum ticks between invasion attempts. "
                        + "24000 ticks = one Minecraft day.")
                .defineInRange("minInvasionCooldown", 72000, 24000,
                        Integer.MAX_VALUE);
        // The default 168000 is seven days. Min and max are each range-checked on their own, and
        // this spec does not compare one with the other.
        MAX_COOLDOWN = builder.comment(
                "Maximum ticks between invasion attempts.")
                .defineInRange("maxInvasionCooldown", 168000, 24000,
                        Integer.MAX_VALUE);
        // Allowed values run from 1 to 64. A value of 1 leaves room only for Genghis, because the
        // count includes him.
        MAX_SIZE = builder.comment(
                "Maximum simultaneous attackers in a scheduled invasion, "
                        + "including Genghis.")
                .defineInRange("maxInvasionSize", 16, 1, 64);
        ALLOW_GENGHIS_RESPAWN = builder.comment(
                "Allow Genghis Khan to return after his first defeat.")
                .define("allowGenghisRespawn", true);
        ANNOUNCE = builder.comment(
                "Send a concise chat announcement when an invasion begins.")
                .define("announceInvasions", true);
        // Probability from 0.0 to 1.0, where the default 0.25 means one in four.
        MOUNTED_GENGHIS_CHANCE = builder.comment(
                "Chance for Genghis to ride a horse after the first invasion.")
                .defineInRange("mountedGenghisChance", 0.25, 0.0, 1.0);
        MOUNTED_SOLDIER_CHANCE = builder.comment(
                "Independent chance for each escort soldier to ride a horse.")
                .defineInRange("mountedSoldierChance", 0.15, 0.0, 1.0);
        // pop() closes "invasions" before "villages" opens. Without it the village keys would nest
        // inside invasions, the TOML paths would change, and existing files would no longer match.
        builder.pop().push("villages");
        ENABLE_OCCUPIED_VILLAGES = builder.comment(
                "Allow newly processed vanilla villages to be occupied once.")
                .define("enableOccupiedVillages", true);
        ENABLE_PEACEFUL_VILLAGES = builder.comment(
                        "Allow eligible desert-style vanilla villages to become"
                                + " peaceful Mongol villages.")
                .define("enablePeacefulMongolVillages", true);
        ENABLE_PEACEFUL_VILLAGE_GOLEMS = builder.comment(
                        "Give each peaceful Mongol village one persistent themed Iron Golem defender.")
                .define("enablePeacefulVillageGolems", true);
        // The default 0.15 means about three eligible villages in twenty are occupied.
        OCCUPIED_CHANCE = builder.comment(
                "Single persistent occupation roll per eligible village, "
                        + "from 0.0 to 1.0.")
                .defineInRange("occupiedVillageChance", 0.15, 0.0, 1.0);
        // The default 0.20 is one in five. Per its own text, this roll comes before the occupation
        // roll and excludes it.
        PEACEFUL_VILLAGE_CHANCE = builder.comment(
                "Exclusive peaceful Mongol village roll, evaluated before occupation for sandy villages.")
                .defineInRange("peacefulMongolVillageChance", 0.20, 0.0, 1.0);
        ANNOUNCE_PEACEFUL_VILLAGES = builder.comment(
                        "Announce a peaceful Mongol village when its population is first established.")
                .define("announcePeacefulVillages", true);
        ATTACK_VILLAGERS = builder.comment(
                "Allow invasion and garrison Mongols to target Villagers.")
                .define("mongolsAttackVillagers", true);
        ATTACK_GOLEMS = builder.comment(
                "Allow Mongols to target Iron Golems.")
                .define("mongolsAttackIronGolems", true);
        // Switches from "villages" to "traders" in the same way as the invasions-to-villages
        // change above.
        builder.pop().push("traders");
        ENABLE_TRADERS = builder.comment(
                "Allow rare friendly Mongol trader caravans.")
                .define("enableMongolTraders", true);
        // The defaults 120000 and 240000 are five and ten Minecraft days. Both share the one-day
        // lower bound used by the invasion cooldowns.
        MIN_TRADER_COOLDOWN = builder.comment(
                "Minimum trader cooldown in ticks.")
                .defineInRange("minTraderCooldown", 120000, 24000,
                        Integer.MAX_VALUE);
        MAX_TRADER_COOLDOWN = builder.comment(
                        "Maximum trader cooldown in ticks.")
                .defineInRange("maxTraderCooldown", 240000, 24000,
                        Integer.MAX_VALUE);
        ANNOUNCE_TRADERS = builder.comment(
                "Announce a nearby Mongol caravan arrival.")
                .define("announceTraders", true);
        // This pop has no matching push after it, so the next entry lands at the file's top level
        // as debugLogging.
        builder.pop();
        DEBUG = builder.comment(
                        "Enable additional diagnostic logs. Keep false in production.")
                .define("debugLogging", false);
        // Building comes last. Any define added after this line would not be part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Holds only static state, so it is never instantiated.
     */
    private ForgeServerConfig() {
    }

    /**
     * Called by whatever receives this method from Mongolians.bindConfig. The get() calls read the
     * server config values as currently loaded.
     */
    static MongoliansConfig snapshot() {
        // Starting from defaults() means any MongoliansConfig field without a spec entry here
        // keeps its default value.
        var value = MongoliansConfig.defaults();
        value.enableInvasions = ENABLE_INVASIONS.get();
        value.enableHomeInvasions = ENABLE_HOME_INVASIONS.get();
        value.enableVillageInvasions = ENABLE_VILLAGE_INVASIONS.get();
        value.enableOccupiedVillages = ENABLE_OCCUPIED_VILLAGES.get();
        value.enablePeacefulMongolVillages = ENABLE_PEACEFUL_VILLAGES.get();
        value.enablePeacefulVillageGolems = ENABLE_PEACEFUL_VILLAGE_GOLEMS.get();
        value.minInvasionCooldown = MIN_COOLDOWN.get();
        value.maxInvasionCooldown = MAX_COOLDOWN.get();
        value.occupiedVillageChance = OCCUPIED_CHANCE.get();
        value.peacefulMongolVillageChance = PEACEFUL_VILLAGE_CHANCE.get();
        value.maxInvasionSize = MAX_SIZE.get();
        value.allowGenghisRespawn = ALLOW_GENGHIS_RESPAWN.get();
        value.mongolsAttackVillagers = ATTACK_VILLAGERS.get();
        value.mongolsAttackIronGolems = ATTACK_GOLEMS.get();
        value.announceInvasions = ANNOUNCE.get();
        value.announcePeacefulVillages = ANNOUNCE_PEACEFUL_VILLAGES.get();
        value.mountedGenghisChance = MOUNTED_GENGHIS_CHANCE.get();
        value.mountedSoldierChance = MOUNTED_SOLDIER_CHANCE.get();
        value.enableMongolTraders = ENABLE_TRADERS.get();
        value.minTraderCooldown = MIN_TRADER_COOLDOWN.get();
        value.maxTraderCooldown = MAX_TRADER_COOLDOWN.get();
        value.announceTraders = ANNOUNCE_TRADERS.get();
        value.debugLogging = DEBUG.get();
        // The result of validated() is returned rather than value itself, so callers receive
        // whatever that call produces from the raw numbers.
        return value.validated();
    }
}
