/*
 * Holds the mod's tunable switches, cooldowns in ticks, chances meant to lie from 0 to 1, and an
 * invasion size limit, with defaults set by the field initializers. defaults() gives a fresh
 * instance, and validated() brings every range-bound field back into range after any field has
 * been changed.
 */
package com.zalrerix.mongolians.config;

public final class MongoliansConfig {
    public static final int TICKS_PER_DAY = 24_000;

    public boolean enableInvasions = true;

    public boolean enableHomeInvasions = true;

    public boolean enableVillageInvasions = true;

    public boolean enableOccupiedVillages = true;

    public boolean enablePeacefulMongolVillages = true;

    public boolean enablePeacefulVillageGolems = true;

    /**
     * The defaults are three and seven days of TICKS_PER_DAY. validated() keeps the minimum at one
     * day or more and the maximum at least as large as the minimum.
     */
    public int minInvasionCooldown = 72_000;

    public int maxInvasionCooldown = 168_000;

    public double occupiedVillageChance = 0.15D;

    public double peacefulMongolVillageChance = 0.20D;

    public int maxInvasionSize = 16;

    public boolean allowGenghisRespawn = true;

    public boolean mongolsAttackVillagers = true;

    public boolean mongolsAttackIronGolems = true;

    public boolean announceInvasions = true;

    public double mountedGenghisChance = 0.25D;

    public double mountedSoldierChance = 0.15D;

    public boolean enableMongolTraders = true;

    public int minTraderCooldown = 120_000;

    public int maxTraderCooldown = 240_000;

    public boolean announceTraders = true;

    public boolean announcePeacefulVillages = true;

    public boolean debugLogging = false;

    public static MongoliansConfig defaults() {
        return new MongoliansConfig();
    }

    /**
     * Clamps the fields in place and returns this same instance, not a copy. Each maximum is
     * raised only after its minimum has been floored, so minInvasionCooldown 10_000 with a maximum
     * of 5_000 ends as 24_000 and 24_000. The invasion size is kept within 1 to 64.
     */
    public MongoliansConfig validated() {
        minInvasionCooldown = Math.max(TICKS_PER_DAY, minInvasionCooldown);
        maxInvasionCooldown = Math.max(minInvasionCooldown, maxInvasionCooldown);
        occupiedVillageChance = Math.max(0.0D, Math.min(1.0D, occupiedVillageChance));
        peacefulMongolVillageChance = Math.max(0.0D, Math.min(1.0D, peacefulMongolVillageChance));
        maxInvasionSize = Math.max(1, Math.min(64, maxInvasionSize));
        mountedGenghisChance = Math.max(0.0D, Math.min(1.0D, mountedGenghisChance));
        mountedSoldierChance = Math.max(0.0D, Math.min(1.0D, mountedSoldierChance));
        minTraderCooldown = Math.max(TICKS_PER_DAY, minTraderCooldown);
        maxTraderCooldown = Math.max(minTraderCooldown, maxTraderCooldown);
        return this;
    }
}
