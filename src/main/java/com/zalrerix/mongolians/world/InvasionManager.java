/*
 * Runs the mod's server-side world events: Mongol invasions aimed at a player's bed or a nearby
 * village, occupied villages with a garrison and prince, peaceful sandy Mongol villages, and
 * trader caravans. onServerTick drives all of it on a fixed tick cadence, and the entity callbacks
 * (death, removal, stall) update the same records between ticks. All progress lives in
 * MongoliansSavedData: per-player cooldowns and levels, active invasions with their member UUIDs,
 * and one record per village keyed by its position. Spawning is done as a transaction: positions
 * are chosen first, entities are added next, and any failure discards what was placed and
 * schedules a retry tick instead of leaving half a group behind.
 */
package com.zalrerix.mongolians.world;

import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.config.MongoliansConfig;
import com.zalrerix.mongolians.core.CooldownPolicy;
import com.zalrerix.mongolians.core.DifficultyBand;
import com.zalrerix.mongolians.core.InvasionPlan;
import com.zalrerix.mongolians.core.InvasionPlanner;
import com.zalrerix.mongolians.core.LeaderBalance;
import com.zalrerix.mongolians.core.MongolPrinceVariant;
import com.zalrerix.mongolians.core.SoldierKind;
import com.zalrerix.mongolians.core.VillageDispositionPolicy;
import com.zalrerix.mongolians.core.WarStandardPolicy;
import com.zalrerix.mongolians.entity.AbstractMongolEntity;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Static-only coordinator. The private constructor keeps it from being instantiated, and all state
 * is read from and written to MongoliansSavedData rather than kept in fields.
 */
public final class InvasionManager {
    /**
     * onServerTick does work only on game ticks divisible by this value. Every scheduling delay
     * below is therefore checked at 200-tick granularity, so a deadline can be overshot by up to
     * 199 ticks.
     */
    private static final int INVASION_CHECK_INTERVAL = 200;
    /**
     * This is a multiple of the invasion interval, so village inspection runs on every second
     * invasion check.
     */
    private static final int OCCUPATION_CHECK_INTERVAL = 400;
    /**
     * Used when an invasion cannot start, is blocked by another nearby invasion, stalls or goes
     * missing. Trader scheduling uses twice this value, which is 24,000 ticks.
     */
    private static final int RETRY_DELAY = 12_000;
    /**
     * After a failed or interrupted garrison placement, spawnGarrison refuses to try again until
     * this many ticks have passed. failPeacefulVillage reuses the same delay.
     */
    private static final int GARRISON_RETRY_DELAY = 12_000;
    /**
     * Delay applied by failPrinceBackfill before ensureOccupiedVillagePrince may try to spawn a
     * replacement prince again.
     */
    private static final int PRINCE_RETRY_DELAY = 12_000;
    private static final int GOLEM_RETRY_DELAY = 12_000;
    /**
     * After this many failures, nextPeacefulGolemAttemptTick is reset to 0, but the attempt count
     * stays at the cap. The attempts check therefore blocks further themed-golem spawns for that
     * village.
     */
    private static final int MAX_GOLEM_SPAWN_ATTEMPTS = 3;
    private static final int HORSE_RETRY_DELAY = 12_000;
    /**
     * Same cap pattern as the golem attempts: the fourth failed horse attempt ends automatic horse
     * spawning for the village.
     */
    private static final int MAX_HORSE_SPAWN_ATTEMPTS = 4;
    /**
     * Bounds of the per-village horse target, both inclusive, so a rolled target is 2, 3 or 4.
     */
    private static final int MIN_PEACEFUL_HORSES = 2;
    private static final int MAX_PEACEFUL_HORSES = 4;
    /**
     * Limits how many vanilla iron golems one convertLoadedVillageGolems call examines. Golems
     * whose replacement could not be created or added still count toward the limit.
     */
    private static final int MAX_VANILLA_GOLEM_CONVERSIONS_PER_INSPECTION = 4;
    /**
     * An invasion is abandoned once its player has gone more than this many ticks without being
     * near the target while a member is loaded. Its loaded members are then discarded.
     */
    private static final int ABANDON_TIMEOUT = 24_000;
    /**
     * Package-private so tests or other classes in the package can see it. It is the number of
     * ticks an invasion may have its player nearby but no loaded member before
     * cleanupMissingInvasion drops it.
     */
    static final int MISSING_MEMBER_GRACE_TICKS = 6_000;
    /**
     * Squared distance, 192 × 192 = 36,864, compared directly with distSqr and distanceToSqr
     * results so no square root is needed.
     */
    private static final double ACTIVE_RADIUS_SQR = 192.0 * 192.0;
    /**
     * 96 × 96 = 9,216. A bed within this squared distance of any peaceful Mongol village's center
     * is not used as a home target.
     */
    private static final double PEACEFUL_VILLAGE_PROTECTION_RADIUS_SQR = 96.0 * 96.0;
    /**
     * Five horizontal probes: the village center and four points 16 blocks out along the X and Z
     * axes. isClearlySandyVillage needs at least three of them to be sandy.
     */
    private static final int[][] SANDY_SAMPLE_OFFSETS = new int[][]{{0, 0}, {16, 0}, {-16, 0}, {0, 16}, {0, -16}};

    /**
     * Never called; it only prevents instances.
     */
    private InvasionManager() {
    }

    /**
     * Entry point called from the server tick. Cleanup runs first, so invasions it removes no
     * longer block a player's new start in the same pass. Village inspection follows, then
     * per-player trader and invasion scheduling. The overworld game time is the single clock for
     * every deadline stored in the saved data.
     */
    public static void onServerTick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        long now = overworld.getGameTime();
        // Skips 199 of every 200 ticks. For example, at tick 12,345 nothing happens, and at tick
        // 12,400 the full pass runs.
        if (now % INVASION_CHECK_INTERVAL != 0L) {
            return;
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        cleanupInvasions(server, data, now);
        MongoliansConfig config = Mongolians.config();
        // Peaceful difficulty suppresses invasions and occupied-village work but not traders or
        // peaceful Mongol villages.
        boolean peaceful = overworld.getDifficulty() == Difficulty.PEACEFUL;
        // && binds tighter than ||, so this reads as: peaceful villages enabled, or (difficulty
        // not peaceful and occupied villages enabled). For example, on peaceful difficulty with
        // only occupied villages enabled, inspection is skipped entirely.
        if ((config.enablePeacefulMongolVillages || !peaceful && config.enableOccupiedVillages)
                && now % OCCUPATION_CHECK_INTERVAL == 0L) {
            inspectNearbyVillages(server, data, config);
        }
        // Traders are scheduled even on peaceful difficulty. Invasions are scheduled only when the
        // difficulty is not peaceful and the config allows them.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (config.enableMongolTraders) {
                scheduleTrader(data, config, player, now);
            }
            if (!peaceful && config.enableInvasions) {
                schedulePlayer(server, data, config, player, now);
            }
        }
    }

    /**
     * Lets an invasion entity ask whether it still belongs to a live invasion. A null server, an
     * unknown invasion id or a UUID no longer in the member set all answer false.
     */
    public static boolean isActive(MinecraftServer server, UUID invasionId, UUID member) {
        MongoliansSavedData.ActiveInvasion invasion = server == null ? null : MongoliansSavedData.get(server).invasion(invasionId);
        return invasion != null && invasion.members.contains(member);
    }

    /**
     * Command-style start that skips the cooldown wait. It refuses outside the overworld, on
     * peaceful difficulty, or when the player already has an invasion. Unlike schedulePlayer it
     * does not check eligible(), so creative players can be targeted. On success it rolls a fresh
     * cooldown exactly like a scheduled start; on failure the stored cooldown is left untouched.
     */
    public static boolean forceInvasion(ServerPlayer player) {
        if (player.level().dimension() != Level.OVERWORLD || player.level().getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return false;
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        if (data.invasionForPlayer(player.getUUID()) != null) {
            return false;
        }
        MongoliansConfig config = Mongolians.config();
        boolean started = startInvasion(player, data, config, server.overworld().getGameTime(), true);
        if (started) {
            MongoliansSavedData.PlayerProgress progress = data.player(player.getUUID());
            // A fresh Random is seeded from the player's own RNG for each roll, so cooldown draws
            // advance the player's random stream by one long.
            progress.nextInvasionTick = server.overworld().getGameTime() + CooldownPolicy.nextDelay(
                    config.minInvasionCooldown,
                    config.maxInvasionCooldown,
                    new Random(player.getRandom().nextLong())
            );
            data.setDirty();
        }
        return started;
    }

    /**
     * Spawns a caravan immediately, ignoring nextTraderTick and the nearby-trader check that
     * scheduleTrader applies. Only a successful spawn pushes the player's next trader time
     * forward.
     */
    public static boolean forceTrader(ServerPlayer player) {
        if (player.level().dimension() != Level.OVERWORLD || player.isSpectator()) {
            return false;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return false;
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        MongoliansConfig config = Mongolians.config();
        boolean spawned = spawnTraderCaravan(player, config, new Random(player.getRandom().nextLong()));
        if (spawned) {
            data.player(player.getUUID()).nextTraderTick =
                    server.overworld().getGameTime() + nextTraderDelay(config, player);
            data.setDirty();
        }
        return spawned;
    }

    /**
     * Sets the invasion level directly. Values are clamped to the range 0 to 1,000, so 5,000 is
     * stored as 1,000 and -3 as 0.
     */
    public static void setLevel(ServerPlayer player, int level) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        data.player(player.getUUID()).invasionLevel = Mth.clamp(level, 0, 1_000);
        data.setDirty();
    }

    /**
     * Occupies the village within 4 chunks of the player on demand. Liberated and peaceful Mongol
     * villages are refused. An occupied village that already has its garrison only gets a prince
     * check and reports success. Any other village is reset and garrisoned now, and the return
     * value says whether the garrison was actually committed.
     */
    public static boolean forceOccupation(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
            return false;
        }
        BlockPos center = locateNearbyVillage(level, player.blockPosition(), 4);
        if (center == null) {
            return false;
        }

        MongoliansSavedData data = MongoliansSavedData.get(level.getServer());
        String id = villageId(center);
        MongoliansSavedData.VillageRecord existing = data.village(id);
        if (existing != null && existing.status == MongoliansSavedData.VillageStatus.LIBERATED) {
            return false;
        }
        if (existing != null && existing.status == MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL) {
            return false;
        }
        if (existing != null && existing.status == MongoliansSavedData.VillageStatus.OCCUPIED
                && existing.garrisonSpawned) {
            ensureOccupiedVillagePrince(level, data, existing);
            return true;
        }

        MongoliansSavedData.VillageRecord record = existing == null
                ? new MongoliansSavedData.VillageRecord(id, center, MongoliansSavedData.VillageStatus.OCCUPIED)
                : existing;
        record.status = MongoliansSavedData.VillageStatus.OCCUPIED;
        // Marking the roll as done stops inspectNearbyVillages from rolling a disposition for this
        // record later.
        record.peacefulRollProcessed = true;
        record.garrisonSpawned = false;
        // Prince fields are cleared so spawnGarrison can set them fresh. The fields are reset to 0
        // so no earlier retry tick can block the immediate attempt.
        clearPrinceState(record);
        record.nextGarrisonAttemptTick = 0L;
        // Forgetting old members matters for the next call. recoverPendingGarrison finds no prince
        // id and does nothing. If entities tagged with this village are still loaded,
        // spawnGarrison discards them and schedules a retry instead of spawning, and this method
        // then returns false.
        record.members.clear();
        data.putVillage(record);
        spawnGarrison(level, data, record, Mongolians.config());
        return record.garrisonSpawned;
    }

    /**
     * Turns the nearby village into a peaceful Mongol village on demand. All five sandy probes
     * must be loaded and at least three must be sandy. Only CLEAR villages or villages that are
     * already peaceful are accepted. Re-running it on a peaceful village keeps its horse and golem
     * progress but retries the core population and banners.
     */
    public static boolean forcePeacefulVillage(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
            return false;
        }
        BlockPos center = locateNearbyVillage(level, player.blockPosition(), 4);
        if (center == null || !areSandySamplesLoaded(level, center) || !isClearlySandyVillage(level, center)) {
            return false;
        }

        MongoliansSavedData data = MongoliansSavedData.get(level.getServer());
        String id = villageId(center);
        MongoliansSavedData.VillageRecord existing = data.village(id);
        if (existing != null && existing.status != MongoliansSavedData.VillageStatus.CLEAR
                && existing.status != MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL) {
            return false;
        }
        // True for a new record or a CLEAR one. Horse and golem bookkeeping is reset only in that
        // case, so a repeat call does not spawn a second set of horses or golems.
        boolean newlyPeaceful = existing == null
                || existing.status != MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL;
        MongoliansSavedData.VillageRecord record = existing == null
                ? new MongoliansSavedData.VillageRecord(id, center, MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL)
                : existing;
        record.status = MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL;
        record.peacefulRollProcessed = true;
        record.garrisonSpawned = false;
        clearPrinceState(record);
        record.members.clear();
        record.nextGarrisonAttemptTick = 0L;
        if (newlyPeaceful) {
            record.peacefulGolemSpawned = false;
            record.peacefulGolemSpawnAttempts = 0;
            record.nextPeacefulGolemAttemptTick = 0L;
            record.peacefulHorsesSpawned = false;
            record.peacefulHorseTargetCount = 0;
            record.peacefulHorseSpawnAttempts = 0;
            record.nextPeacefulHorseAttemptTick = 0L;
            record.peacefulHorseMembers.clear();
        }
        data.putVillage(record);
        spawnPeacefulVillage(level, data, record, Mongolians.config());
        // Success means the civilians, guards and banners are in place. The horse and golem
        // outcomes do not affect this result.
        return record.peacefulPopulationSpawned && record.peacefulDecorationPlaced;
    }

    /**
     * Builds a one-line debug summary. Remaining cooldowns are clamped at 0, so a cooldown that
     * has already elapsed shows 0 rather than a negative number. processedVillages counts every
     * stored village record, whatever its status.
     */
    public static Component status(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return Component.literal("Mongolians: server unavailable");
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        MongoliansSavedData.PlayerProgress progress = data.player(player.getUUID());
        MongoliansSavedData.ActiveInvasion active = data.invasionForPlayer(player.getUUID());
        long remaining = Math.max(0L, progress.nextInvasionTick - server.overworld().getGameTime());
        return Component.literal("Mongolians: level=" + progress.invasionLevel
                + ", genghisDefeats=" + progress.genghisDefeats
                + ", cooldownTicks=" + remaining
                + ", traderCooldownTicks=" + Math.max(0L, progress.nextTraderTick - server.overworld().getGameTime())
                + ", active=" + (active == null ? "none" : active.id)
                + ", processedVillages=" + data.villages().size());
    }

    /**
     * Called when a Mongol dies. The invasion part and the occupied-village part are independent,
     * because a Mongol can carry either tag. Only a death that actually removes a tracked member
     * counts. That guard stops a duplicate callback from awarding a leader defeat twice.
     */
    public static void onMongolDeath(AbstractMongolEntity mongol, DamageSource source) {
        MinecraftServer server = mongol.level().getServer();
        if (server == null) {
            return;
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        UUID invasionId = mongol.getInvasionId();
        if (invasionId != null) {
            MongoliansSavedData.ActiveInvasion invasion = data.invasion(invasionId);
            if (invasion != null && invasion.members.remove(mongol.getUUID())) {
                // The leader award needs both a GenghisKhanEntity and a UUID match with the
                // recorded leader. A Genghis from another source does not raise the level.
                if (mongol instanceof GenghisKhanEntity && mongol.getUUID().equals(invasion.leaderId)) {
                    awardValidLeaderDefeat(server, data, invasion, source);
                }
                // Killing the last tracked member ends the invasion. It does not touch the
                // player's cooldown, which schedulePlayer already set when the invasion started.
                if (invasion.members.isEmpty()) {
                    data.removeInvasion(invasion.id);
                    Mongolians.LOGGER.info("Invasion {} ended: all Mongols defeated", invasion.id);
                } else {
                    data.setDirty();
                }
            }
        }

        // From here on only occupied villages matter. Peaceful or liberated records are left
        // alone.
        String villageId = mongol.getOccupiedVillageId();
        if (villageId == null) {
            return;
        }
        MongoliansSavedData.VillageRecord village = data.village(villageId);
        if (village == null || village.status != MongoliansSavedData.VillageStatus.OCCUPIED) {
            return;
        }
        // Runs first so that a record with a known prince id but garrisonSpawned still false
        // counts as garrisoned. Without it, the liberation check below could never pass for such a
        // record.
        recoverPendingGarrison(data, village);
        boolean memberRemoved = village.members.remove(mongol.getUUID());
        boolean princeSlotChanged = false;
        // A dying prince resolves the prince slot by setting princeEstablished to true and
        // princeId to null. ensureOccupiedVillagePrince then finds no keeper and spawns no
        // replacement. The else branch covers a prince dying before the slot was settled, as long
        // as no other canonical prince is tracked or loaded.
        if (mongol instanceof MongolPrinceEntity) {
            if (mongol.getUUID().equals(village.princeId)) {
                village.princeId = null;
                village.princeEstablished = true;
                village.nextPrinceAttemptTick = 0L;
                princeSlotChanged = true;
            } else if (!village.princeEstablished
                    && !hasOtherCanonicalPrince((ServerLevel) mongol.level(), village, mongol.getUUID())) {
                village.princeId = null;
                village.princeEstablished = true;
                village.nextPrinceAttemptTick = 0L;
                princeSlotChanged = true;
            }
        }
        // Liberation needs all of these: this death changed something, no members remain, the
        // garrison had been committed, and the prince slot has been resolved by a death. For
        // example, with a prince and three soldiers, the fourth death liberates the village in
        // either order. If the prince dies first, the last soldier's death completes it. If the
        // prince dies last, its own death does.
        if ((memberRemoved || princeSlotChanged)
                && village.members.isEmpty()
                && village.garrisonSpawned
                && princeSlotResolvedForLiberation(village)) {
            // LIBERATED is final here: onMongolDeath and forceOccupation both ignore such records,
            // and inspection only acts on OCCUPIED or PEACEFUL_MONGOL.
            village.status = MongoliansSavedData.VillageStatus.LIBERATED;
            announceNear(server.overworld(), village.center, Component.translatable("message.mongolians.village_liberated"), 128.0);
            Mongolians.LOGGER.info("Occupied village {} was liberated", village.id);
        }
        if (memberRemoved || princeSlotChanged) {
            data.setDirty();
        }
    }

    /**
     * Handles a Mongol leaving the world other than by death. It removes the Mongol from its
     * invasion without awarding anything or touching the cooldown. For an occupied village, losing
     * the prince clears the prince state so a replacement can be backfilled. Losing the last
     * member un-commits the garrison, so the next inspection spawns a full new one instead of
     * liberating the village.
     */
    public static void onPeacefulRemoval(AbstractMongolEntity mongol) {
        MinecraftServer server = mongol.level().getServer();
        if (server == null) {
            return;
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        UUID invasionId = mongol.getInvasionId();
        if (invasionId != null) {
            MongoliansSavedData.ActiveInvasion invasion = data.invasion(invasionId);
            if (invasion != null && invasion.members.remove(mongol.getUUID())) {
                if (invasion.members.isEmpty()) {
                    data.removeInvasion(invasion.id);
                } else {
                    data.setDirty();
                }
            }
        }

        String villageId = mongol.getOccupiedVillageId();
        if (villageId == null) {
            return;
        }
        MongoliansSavedData.VillageRecord village = data.village(villageId);
        // The record is changed only when this Mongol was actually a tracked member of an occupied
        // village. Repeat calls are no-ops.
        if (village == null || village.status != MongoliansSavedData.VillageStatus.OCCUPIED
                || !village.members.remove(mongol.getUUID())) {
            return;
        }
        if (mongol instanceof MongolPrinceEntity) {
            clearPrinceState(village);
        }
        if (village.members.isEmpty()) {
            village.garrisonSpawned = false;
            clearPrinceState(village);
            village.nextGarrisonAttemptTick = 0L;
        }
        data.setDirty();
    }

    /**
     * Called for an invasion Mongol that is stuck. It drops the Mongol from its invasion, clearing
     * leaderId if it was the leader. It then pushes the owning player's next invasion to
     * RETRY_DELAY from now, which overrides the longer cooldown set at start. The Mongol and any
     * invasion mount are discarded even if it was no longer tracked.
     */
    public static void onInvasionMobStalled(AbstractMongolEntity mongol) {
        MinecraftServer server = mongol.level().getServer();
        UUID invasionId = mongol.getInvasionId();
        if (server == null || invasionId == null) {
            return;
        }
        MongoliansSavedData data = MongoliansSavedData.get(server);
        MongoliansSavedData.ActiveInvasion invasion = data.invasion(invasionId);
        if (invasion != null) {
            boolean removedMember = invasion.members.remove(mongol.getUUID());
            boolean removedLeader = mongol.getUUID().equals(invasion.leaderId);
            if (removedLeader) {
                invasion.leaderId = null;
            }
            if (removedMember || removedLeader) {
                // The retry is scheduled even when other members remain. The next invasion can
                // therefore start sooner than the cooldown rolled when this one began.
                long retryAt = server.overworld().getGameTime() + RETRY_DELAY;
                data.player(invasion.playerId).nextInvasionTick = retryAt;
                if (invasion.members.isEmpty()) {
                    data.removeInvasion(invasion.id);
                } else {
                    data.setDirty();
                }
                Mongolians.LOGGER.warn(
                        "Removed stalled invasion mob {} from invasion {}; retry for player {} scheduled at tick {}",
                        mongol.getUUID(), invasion.id, invasion.playerId, retryAt
                );
            }
        }
        mongol.discardInvasionMount();
        mongol.discard();
    }

    /**
     * Per-player invasion timer. The first time, when nextInvasionTick is 0 or less, it only rolls
     * an initial cooldown and returns, so a new player is never invaded on the tick they are first
     * seen. After that it waits for the deadline, skips players who already have an invasion, and
     * either starts one or backs off.
     */
    private static void schedulePlayer(MinecraftServer server, MongoliansSavedData data, MongoliansConfig config, ServerPlayer player, long now) {
        if (!eligible(player)) {
            return;
        }
        MongoliansSavedData.PlayerProgress progress = data.player(player.getUUID());
        if (progress.nextInvasionTick <= 0L) {
            progress.nextInvasionTick = now + CooldownPolicy.nextDelay(
                    config.minInvasionCooldown, config.maxInvasionCooldown, new Random(player.getRandom().nextLong()));
            data.setDirty();
            return;
        }
        if (now < progress.nextInvasionTick || data.invasionForPlayer(player.getUUID()) != null) {
            return;
        }
        // Another player's invasion whose target lies within 192 blocks of this player blocks a
        // new start. The player is retried after RETRY_DELAY instead of getting a second army in
        // the same area.
        if (hasNearbyInvasion(data, player.blockPosition())) {
            progress.nextInvasionTick = now + RETRY_DELAY;
            data.setDirty();
            return;
        }
        // A successful start rolls a full random cooldown, and a failed start retries after 12,000
        // ticks. Either way the deadline moves, so a failing target is not retried on every
        // 200-tick check.
        boolean started = startInvasion(player, data, config, now, false);
        if (started) {
            progress.nextInvasionTick = now + CooldownPolicy.nextDelay(
                    config.minInvasionCooldown, config.maxInvasionCooldown, new Random(player.getRandom().nextLong()));
        } else {
            progress.nextInvasionTick = now + RETRY_DELAY;
        }
        data.setDirty();
    }

    /**
     * Only living, non-spectator, non-creative overworld players on a non-peaceful difficulty are
     * scheduled for invasions.
     */
    private static boolean eligible(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isCreative()
                && player.level().dimension() == Level.OVERWORLD
                && player.level().getDifficulty() != Difficulty.PEACEFUL;
    }

    /**
     * Per-player trader timer. It is initialised on first sight, when the value is 0, and then
     * fires once the deadline passes. Creative players are not excluded, unlike invasions.
     */
    private static void scheduleTrader(MongoliansSavedData data, MongoliansConfig config, ServerPlayer player, long now) {
        if (!player.isAlive() || player.isSpectator() || player.level().dimension() != Level.OVERWORLD) {
            return;
        }
        MongoliansSavedData.PlayerProgress progress = data.player(player.getUUID());
        if (progress.nextTraderTick == 0L) {
            progress.nextTraderTick = now + nextTraderDelay(config, player);
            data.setDirty();
            return;
        }
        if (now < progress.nextTraderTick) {
            return;
        }

        ServerLevel level = (ServerLevel) player.level();
        // The check covers the player's bounding box grown 192 blocks on every side, which is a
        // cube rather than a sphere. Any living trader there postpones the caravan by 24,000
        // ticks.
        if (!level.getEntitiesOfClass(MongolTraderEntity.class, player.getBoundingBox().inflate(192.0), Entity::isAlive).isEmpty()) {
            progress.nextTraderTick = now + RETRY_DELAY * 2;
            data.setDirty();
            return;
        }

        boolean spawned = spawnTraderCaravan(player, config, new Random(player.getRandom().nextLong()));
        // A success rolls the configured trader cooldown, and a failure waits the doubled retry
        // delay of 24,000 ticks.
        progress.nextTraderTick = now + (spawned ? nextTraderDelay(config, player) : RETRY_DELAY * 2);
        data.setDirty();
    }

    /**
     * Draws a delay between the configured trader minimum and maximum using a fresh Random seeded
     * from the player's RNG.
     */
    private static long nextTraderDelay(MongoliansConfig config, ServerPlayer player) {
        return CooldownPolicy.nextDelay(
                config.minTraderCooldown,
                config.maxTraderCooldown,
                new Random(player.getRandom().nextLong())
        );
    }

    /**
     * Pipeline: choose a target, find a rally point 30 to 46 blocks from it, plan the force,
     * register the invasion, and spawn the leader and then the soldiers. Everything is rolled back
     * if any spawn fails, and only then are war standards and mounts added and the arrival
     * announced. forced only makes the no-target log unconditional.
     */
    private static boolean startInvasion(ServerPlayer player, MongoliansSavedData data, MongoliansConfig config, long now, boolean forced) {
        Target target = chooseTarget(player, config, data);
        if (target == null) {
            if (config.debugLogging || forced) {
                Mongolians.LOGGER.info("No valid invasion target for {}", player.getGameProfile().name());
            }
            return false;
        }

        ServerLevel level = (ServerLevel) player.level();
        Random random = new Random(player.getRandom().nextLong());
        // The rally point surrounds the target rather than the player, so the army arrives from 30
        // to 46 blocks away from the bed or village center.
        BlockPos rally = findSurfaceAround(level, target.position, 30, 46, random);
        if (rally == null) {
            Mongolians.LOGGER.warn("Could not find safe surface spawn for invasion targeting {}", target.position);
            return false;
        }

        MongoliansSavedData.PlayerProgress progress = data.player(player.getUUID());
        DifficultyBand band = difficulty(level.getDifficulty());
        // The first invasion at level 0 always brings Genghis. After that he returns only when
        // allowGenghisRespawn is set.
        boolean spawnLeader = progress.invasionLevel == 0 || config.allowGenghisRespawn;
        // Without a leader, the planner receives one extra slot. For example, a maxInvasionSize of
        // 6 gives a cap of 6 with a leader and 7 without.
        int plannerCap = config.maxInvasionSize + (spawnLeader ? 0 : 1);
        InvasionPlan plan = InvasionPlanner.plan(progress.invasionLevel, band, plannerCap, random);
        // A plan that does not report includesGenghis aborts before anything is registered or
        // spawned, even when no leader would be spawned. schedulePlayer then retries after
        // RETRY_DELAY.
        if (!plan.includesGenghis()) {
            return false;
        }

        UUID invasionId = UUID.randomUUID();
        MongoliansSavedData.ActiveInvasion invasion = new MongoliansSavedData.ActiveInvasion(
                invasionId, player.getUUID(), target.type, target.position, now);
        // The invasion is stored before any entity exists so that members can be linked to it. The
        // rollback below removes it again if the force is incomplete.
        data.putInvasion(invasion);

        int spawned = 0;
        List<AbstractMongolEntity> spawnedEntities = new ArrayList<>();
        if (spawnLeader) {
            AbstractMongolEntity leader = spawn(level, MongolEntityTypes.genghis(), rally, 0, random);
            if (leader != null) {
                ((GenghisKhanEntity) leader).configureForInvasionLevel(progress.invasionLevel);
                leader.assignInvasion(invasionId, player.getUUID(), target.position, target.type == MongoliansSavedData.TargetType.VILLAGE);
                invasion.leaderId = leader.getUUID();
                invasion.members.add(leader.getUUID());
                spawnedEntities.add(leader);
                spawned++;
            }
        }

        // Soldier indices start at 1 because index 0 places an entity exactly on the rally point
        // in spawn(), which is the leader's spot.
        int index = 1;
        for (SoldierKind kind : plan.soldiers()) {
            AbstractMongolEntity soldier = spawn(level, typeFor(kind), rally, index++, random);
            if (soldier == null) {
                continue;
            }
            soldier.assignInvasion(invasionId, player.getUUID(), target.position, target.type == MongoliansSavedData.TargetType.VILLAGE);
            invasion.members.add(soldier.getUUID());
            spawnedEntities.add(soldier);
            spawned++;
        }

        // All-or-nothing: the expected count is the soldiers plus the leader if one was wanted. A
        // single failed spawn discards every spawned attacker and removes the invasion. An empty
        // plan without a leader also counts as a failure.
        int expected = plan.soldiers().size() + (spawnLeader ? 1 : 0);
        if (expected == 0 || spawned != expected || spawnLeader && invasion.leaderId == null) {
            for (AbstractMongolEntity entity : spawnedEntities) {
                entity.discard();
            }
            data.removeInvasion(invasionId);
            Mongolians.LOGGER.warn("Rolled back invasion {} after spawning {}/{} attackers",
                    invasionId, spawned, expected);
            return false;
        }

        // Standards and mounts are added only after the force is committed, so a rolled-back
        // attempt never leaves horses behind. A failed mount does not roll anything back; that
        // rider simply stays on foot.
        equipWarStandards(spawnedEntities, random);
        for (AbstractMongolEntity mongol : spawnedEntities) {
            double chance = mongol instanceof GenghisKhanEntity
                    ? config.mountedGenghisChance
                    : config.mountedSoldierChance;
            tryMount(level, mongol, progress.invasionLevel, chance, random);
        }
        data.setDirty();

        if (config.announceInvasions) {
            // At level 0 the message announces Genghis. Any later level uses the army message,
            // even when Genghis respawns.
            Component message = progress.invasionLevel == 0
                    ? Component.translatable("message.mongolians.genghis_approaching")
                    : Component.translatable("message.mongolians.army_approaching");
            announceNear(level, target.position, message, 192.0);
        }

        Mongolians.LOGGER.info("Started {} invasion {} for {} at {}: level {}, {} attackers",
                target.type.name().toLowerCase(), invasionId, player.getGameProfile().name(), target.position, progress.invasionLevel, spawned);
        return true;
    }

    /**
     * Raises the owning player's invasion level when the leader dies. The killer may be any
     * player, but the owning player must be online in the overworld and within 192 blocks of the
     * invasion target. Otherwise the defeat is ignored and the level stays unchanged.
     */
    private static void awardValidLeaderDefeat(
            MinecraftServer server,
            MongoliansSavedData data,
            MongoliansSavedData.ActiveInvasion invasion,
            DamageSource source
    ) {
        Entity attacker = source.getEntity();
        if (!(attacker instanceof Player)) {
            return;
        }

        ServerPlayer target = server.getPlayerList().getPlayer(invasion.playerId);
        // If the player-list lookup finds nobody but the killer is the owning player, the killer
        // is used as the target for the range check and the message.
        if (target == null && attacker instanceof ServerPlayer serverAttacker && serverAttacker.getUUID().equals(invasion.playerId)) {
            target = serverAttacker;
        }
        if (target == null
                || target.level().dimension() != Level.OVERWORLD
                || target.distanceToSqr(invasion.target.getX() + 0.5, invasion.target.getY(), invasion.target.getZ() + 0.5)
                > ACTIVE_RADIUS_SQR) {
            return;
        }

        MongoliansSavedData.PlayerProgress progress = data.player(invasion.playerId);
        // Level and defeat count rise together. The next schedulePlayer start plans from the new
        // level, and Genghis returns only if allowGenghisRespawn is on.
        progress.invasionLevel++;
        progress.genghisDefeats++;
        data.setDirty();
        target.sendSystemMessage(Component.translatable("message.mongolians.level_increased", progress.invasionLevel));
        Mongolians.LOGGER.info("Valid Genghis defeat for {}: invasion level is now {}",
                target.getGameProfile().name(),
                progress.invasionLevel);
    }

    /**
     * Housekeeping for every active invasion, run each 200 ticks before scheduling. It first keeps
     * the nearby timestamp sane. It refreshes the timestamp only when the player is near the
     * target and a member is loaded. Then it drops empty invasions, invasions whose members went
     * missing, and invasions left unattended past ABANDON_TIMEOUT.
     */
    static void cleanupInvasions(MinecraftServer server, MongoliansSavedData data, long now) {
        for (MongoliansSavedData.ActiveInvasion invasion : data.invasions()) {
            // A stored tick later than the current game time is pulled back to now, so the
            // elapsed-time checks below never see a negative gap.
            if (invasion.lastPlayerNearbyTick > now) {
                invasion.lastPlayerNearbyTick = now;
                data.setDirty();
            }

            ServerPlayer target = server.getPlayerList().getPlayer(invasion.playerId);
            boolean targetNearby = target != null
                    && target.level().dimension() == Level.OVERWORLD
                    && target.distanceToSqr(
                    invasion.target.getX() + 0.5, invasion.target.getY(), invasion.target.getZ() + 0.5)
                    <= ACTIVE_RADIUS_SQR;
            boolean hasLoadedMember = hasLoadedInvasionMember(server.overworld(), invasion);
            // Both conditions are needed. A player standing at the target while every member is
            // unloaded does not refresh the timer, and cleanupMissingInvasion then handles that
            // case.
            if (targetNearby && hasLoadedMember) {
                invasion.lastPlayerNearbyTick = now;
                data.setDirty();
            }

            if (invasion.members.isEmpty()) {
                data.removeInvasion(invasion.id);
                continue;
            }
            if (cleanupMissingInvasion(data, invasion, now, targetNearby, hasLoadedMember)) {
                continue;
            }
            // For example, if the last refresh was at tick 10,000, the invasion survives through
            // tick 34,000. At the 200-tick check at 34,200 the gap is 24,200, which is over the
            // limit, so the invasion is cleaned.
            if (now - invasion.lastPlayerNearbyTick <= ABANDON_TIMEOUT) {
                continue;
            }

            // The loop iterates over a copy of the member set. Only loaded members are found by
            // getEntity; unloaded ones stay in the world and simply stop being tracked once the
            // invasion is removed.
            for (UUID memberId : new ArrayList<>(invasion.members)) {
                Entity entity = server.overworld().getEntity(memberId);
                if (entity instanceof AbstractMongolEntity mongol) {
                    mongol.discardInvasionMount();
                    mongol.discard();
                }
            }
            data.removeInvasion(invasion.id);
            Mongolians.LOGGER.info("Cleaned abandoned invasion {} after {} unattended ticks",
                    invasion.id, now - invasion.lastPlayerNearbyTick);
        }
    }

    /**
     * Drops an invasion whose player is at the target but none of whose members is loaded, once
     * that has lasted past MISSING_MEMBER_GRACE_TICKS. The player gets a retry after RETRY_DELAY
     * instead of waiting out the normal cooldown. For example, if the last refresh was at 50,000
     * and now is 56,200, the gap of 6,200 exceeds 6,000, so the invasion is removed and the next
     * one is due at 68,200.
     */
    static boolean cleanupMissingInvasion(
            MongoliansSavedData data,
            MongoliansSavedData.ActiveInvasion invasion,
            long now,
            boolean targetNearby,
            boolean hasLoadedMember
    ) {
        // With the player away, the abandon timeout applies instead. With a member loaded, the
        // invasion is still in play.
        if (!targetNearby || hasLoadedMember) {
            return false;
        }
        // Clamped at 0 as a guard, although cleanupInvasions has already pulled any future
        // timestamp back to now.
        long missingTicks = Math.max(0L, now - invasion.lastPlayerNearbyTick);
        if (missingTicks <= MISSING_MEMBER_GRACE_TICKS) {
            return false;
        }

        long retryAt = now + RETRY_DELAY;
        data.player(invasion.playerId).nextInvasionTick = retryAt;
        data.removeInvasion(invasion.id);
        Mongolians.LOGGER.warn(
                "Cleaned invasion {} after {} tracked member(s) were absent for {} ticks; retry for player {} scheduled at tick {}",
                invasion.id, invasion.members.size(), missingTicks, invasion.playerId, retryAt
        );
        return true;
    }

    /**
     * A member counts only if its entity is loaded, alive, and still tagged with this invasion's
     * id. A UUID that now belongs to a re-tagged or dead entity does not keep the invasion alive.
     */
    private static boolean hasLoadedInvasionMember(ServerLevel level, MongoliansSavedData.ActiveInvasion invasion) {
        for (UUID memberId : invasion.members) {
            Entity entity = level.getEntity(memberId);
            if (entity instanceof AbstractMongolEntity mongol
                    && mongol.isAlive()
                    && invasion.id.equals(mongol.getInvasionId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the given position with the target of every active invasion, whichever player owns
     * it.
     */
    private static boolean hasNearbyInvasion(MongoliansSavedData data, BlockPos position) {
        for (MongoliansSavedData.ActiveInvasion invasion : data.invasions()) {
            if (invasion.target.distSqr(position) <= ACTIVE_RADIUS_SQR) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each non-spectator overworld player near a village, this finds the village within 4
     * chunks and makes sure it has a record with a rolled disposition. It then advances that
     * village's state: the garrison or prince for an occupied village, and the population, horses,
     * golem or golem conversion for a peaceful one. Two players at the same village repeat the
     * work in one pass, but the spawn methods check their own done flags first.
     */
    private static void inspectNearbyVillages(MinecraftServer server, MongoliansSavedData data, MongoliansConfig config) {
        ServerLevel level = server.overworld();
        boolean peacefulDifficulty = level.getDifficulty() == Difficulty.PEACEFUL;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != level || player.isSpectator()) {
                continue;
            }
            if (!level.isCloseToVillage(player.blockPosition(), 2)) {
                continue;
            }
            BlockPos center = locateNearbyVillage(level, player.blockPosition(), 4);
            if (center == null) {
                continue;
            }

            String id = villageId(center);
            MongoliansSavedData.VillageRecord record = data.village(id);
            if (record == null) {
                // A new record is not created until all sandy probes are loaded, because unloaded
                // probes count as not sandy and would bias the one-time roll against peaceful
                // villages. The wait applies only when peaceful villages are enabled.
                if (config.enablePeacefulMongolVillages && !areSandySamplesLoaded(level, center)) {
                    continue;
                }
                VillageDispositionPolicy.Disposition disposition = VillageDispositionPolicy.choose(
                        isClearlySandyVillage(level, center),
                        config.enablePeacefulMongolVillages,
                        config.peacefulMongolVillageChance,
                        !peacefulDifficulty && config.enableOccupiedVillages,
                        config.occupiedVillageChance,
                        new Random(player.getRandom().nextLong())
                );
                // The disposition is rolled once and stored. Later passes never reroll a record
                // that has peacefulRollProcessed set.
                record = new MongoliansSavedData.VillageRecord(id, center, statusFor(disposition));
                record.peacefulRollProcessed = true;
                data.putVillage(record);
                Mongolians.LOGGER.info("Processed village {} once: {}", id, record.status.name().toLowerCase());
            } else if (!record.peacefulRollProcessed) {
                if (record.status == MongoliansSavedData.VillageStatus.CLEAR) {
                    // The record stays unprocessed and is retried on a later pass, either when the
                    // feature is enabled or once the probes are loaded.
                    if (!config.enablePeacefulMongolVillages || !areSandySamplesLoaded(level, center)) {
                        continue;
                    }
                    if (isClearlySandyVillage(level, center)
                            && VillageDispositionPolicy.choose(
                            true,
                            true,
                            config.peacefulMongolVillageChance,
                            false,
                            0.0,
                            new Random(player.getRandom().nextLong())
                    ) == VillageDispositionPolicy.Disposition.PEACEFUL_MONGOL) {
                        record.status = MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL;
                        Mongolians.LOGGER.info("Migrated previously clear sandy village {} to peaceful Mongol", id);
                    }
                }
                record.peacefulRollProcessed = true;
                data.setDirty();
            }
            // On peaceful difficulty an occupied village is left frozen as it is. The else branch
            // only matches peaceful Mongol villages.
            if (!peacefulDifficulty
                    && record.status == MongoliansSavedData.VillageStatus.OCCUPIED) {
                // An uncommitted garrison is spawned or retried, and spawnGarrison applies its own
                // retry tick. A committed garrison gets a prince check once nextPrinceAttemptTick
                // has passed.
                if (!record.garrisonSpawned) {
                    spawnGarrison(level, data, record, config);
                } else if (level.getGameTime() >= record.nextPrinceAttemptTick) {
                    ensureOccupiedVillagePrince(level, data, record);
                }
            } else if (config.enablePeacefulMongolVillages
                    && record.status == MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL) {
                // Core work is due until both the population and the banners exist, paced by
                // nextGarrisonAttemptTick, which failPeacefulVillage sets. Horses and the golem
                // become due only after the core is complete, and each has its own attempt cap and
                // retry tick.
                boolean coreDue = (!record.peacefulPopulationSpawned || !record.peacefulDecorationPlaced)
                        && level.getGameTime() >= record.nextGarrisonAttemptTick;
                boolean horseDue = record.peacefulPopulationSpawned
                        && record.peacefulDecorationPlaced
                        && !record.peacefulHorsesSpawned
                        && record.peacefulHorseSpawnAttempts < MAX_HORSE_SPAWN_ATTEMPTS
                        && level.getGameTime() >= record.nextPeacefulHorseAttemptTick;
                boolean golemDue = record.peacefulPopulationSpawned
                        && record.peacefulDecorationPlaced
                        && config.enablePeacefulVillageGolems
                        && !record.peacefulGolemSpawned
                        && record.peacefulGolemSpawnAttempts < MAX_GOLEM_SPAWN_ATTEMPTS
                        && level.getGameTime() >= record.nextPeacefulGolemAttemptTick;
                // spawnPeacefulVillage converts vanilla golems itself, so each inspection converts
                // them once.
                if (coreDue || horseDue || golemDue) {
                    spawnPeacefulVillage(level, data, record, config);
                } else if (config.enablePeacefulVillageGolems) {
                    convertLoadedVillageGolems(level, data, record, config);
                }
            }
        }
    }

    /**
     * Maps the policy result to a stored status. Any disposition other than peaceful or occupied
     * becomes CLEAR.
     */
    private static MongoliansSavedData.VillageStatus statusFor(
            VillageDispositionPolicy.Disposition disposition
    ) {
        switch (disposition) {
            case PEACEFUL_MONGOL:
                return MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL;
            case OCCUPIED:
                return MongoliansSavedData.VillageStatus.OCCUPIED;
            default:
                return MongoliansSavedData.VillageStatus.CLEAR;
        }
    }

    /**
     * Places an occupied village's prince and soldiers as one unit. It first recovers a garrison
     * that was committed but not flagged. It respects the retry tick and clears out leftovers from
     * an interrupted attempt. It reserves every spawn position and prepares and collision-checks
     * every entity before adding any, and it commits the record only after all of them were added.
     */
    static void spawnGarrison(ServerLevel level, MongoliansSavedData data, MongoliansSavedData.VillageRecord record, MongoliansConfig config) {
        long now = level.getGameTime();
        if (record.status != MongoliansSavedData.VillageStatus.OCCUPIED || record.garrisonSpawned) {
            return;
        }
        // If a prince id is already known, the garrison is treated as committed and only the
        // prince is checked. No new soldiers are spawned.
        if (recoverPendingGarrison(data, record)) {
            ensureOccupiedVillagePrince(level, data, record);
            return;
        }
        if (now < record.nextGarrisonAttemptTick) {
            return;
        }
        // Loaded entities still tagged with this village while the garrison is uncommitted are
        // remains of an unfinished attempt. They are discarded, and spawning waits
        // GARRISON_RETRY_DELAY instead of adding a second set next to them.
        List<AbstractMongolEntity> interrupted = loadedOccupiedMongols(level, record);
        if (!interrupted.isEmpty()) {
            for (AbstractMongolEntity entity : interrupted) {
                entity.discard();
            }
            record.members.clear();
            record.garrisonSpawned = false;
            clearPrinceState(record);
            record.nextGarrisonAttemptTick = now + GARRISON_RETRY_DELAY;
            data.setDirty();
            if (config.debugLogging) {
                Mongolians.LOGGER.warn("Removed {} uncommitted occupied-village entities for {} before retry",
                        interrupted.size(), record.id);
            }
            return;
        }

        Random random = new Random(level.random.nextLong());
        // The garrison size is bounded to between 1 and 8 in total, including the prince. For
        // example, a maxInvasionSize of 12 gives 7 soldiers and a prince, and a maxInvasionSize of
        // 0 still gives a cap of 1, so the planner is asked for 0 soldiers.
        int totalCap = Math.max(1, Math.min(8, config.maxInvasionSize));
        List<SoldierKind> plan = InvasionPlanner.garrison(totalCap - 1, random);

        // Resolve every position before adding anyone, so failure cannot partially occupy the village.
        List<BlockPos> reserved = new ArrayList<>();
        for (int i = 0; i < plan.size() + 1; i++) {
            // Each successful call appends its position to reserved. After the loop, index 0
            // belongs to the prince and index i + 1 to soldier i. Later positions stay at least 3
            // blocks from earlier ones.
            if (findUniqueLoadedSurfaceAround(level, record.center, 5, 18, random, reserved) == null) {
                failGarrison(level, data, record, config, Collections.emptyList());
                return;
            }
        }
        List<AbstractMongolEntity> prepared = new ArrayList<>();
        MongolPrinceEntity prince = MongolEntityTypes.prince().create(level, EntitySpawnReason.EVENT);
        if (prince == null) {
            failGarrison(level, data, record, config, prepared);
            return;
        }
        // The prince gets the village's deterministic UUID, so ensureOccupiedVillagePrince and
        // hasOtherCanonicalPrince can find it by id later.
        prince.setUUID(occupiedVillagePrinceUuid(record.id));
        prince.setVariant(MongolPrinceVariant.forVillage(record.id));
        prepareOccupiedMongol(prince, record, reserved.get(0), random);
        prepared.add(prince);
        if (!level.noCollision(prince)) {
            failGarrison(level, data, record, config, prepared);
            return;
        }
        for (int i = 0; i < plan.size(); i++) {
            AbstractMongolEntity soldier = typeFor(plan.get(i)).create(level, EntitySpawnReason.EVENT);
            if (soldier == null) {
                failGarrison(level, data, record, config, prepared);
                return;
            }
            prepareOccupiedMongol(soldier, record, reserved.get(i + 1), random);
            // A colliding soldier is added to prepared first so that failGarrison discards it
            // along with the others.
            if (!level.noCollision(soldier)) {
                prepared.add(soldier);
                failGarrison(level, data, record, config, prepared);
                return;
            }
            prepared.add(soldier);
        }

        List<AbstractMongolEntity> added = new ArrayList<>();
        for (AbstractMongolEntity entity : prepared) {
            // If an add fails midway, failGarrison discards the entities already in the world. The
            // loop that follows discards the prepared entities that were never added.
            if (!level.addFreshEntity(entity)) {
                failGarrison(level, data, record, config, added);
                for (AbstractMongolEntity pending : prepared) {
                    if (!added.contains(pending)) {
                        pending.discard();
                    }
                }
                return;
            }
            added.add(entity);
        }
        equipWarStandards(added, random);
        // The members are rebuilt from exactly the added entities. The prince id is recorded and
        // both retry ticks are reset, which marks the garrison committed.
        record.members.clear();
        for (AbstractMongolEntity entity : added) {
            record.members.add(entity.getUUID());
        }
        record.garrisonSpawned = true;
        record.princeEstablished = true;
        record.princeId = prince.getUUID();
        record.nextPrinceAttemptTick = 0L;
        record.nextGarrisonAttemptTick = 0L;
        data.setDirty();
        Mongolians.LOGGER.info(
                "Spawned occupied-village garrison {} with one prince and {} soldiers",
                record.id, plan.size()
        );
    }

    /**
     * Keeps exactly one prince per committed garrison. Candidates are gathered from a box scan and
     * from direct lookups of the canonical and recorded UUIDs. Once the slot is established, every
     * prince except the recorded one is discarded. If the slot is not established, it adopts a
     * loaded prince, trusts a tracked but unloaded canonical one, or spawns a new one with the
     * canonical UUID. It returns false only when it is skipped or the spawn fails.
     */
    static boolean ensureOccupiedVillagePrince(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record
    ) {
        long now = level.getGameTime();
        if (record.status != MongoliansSavedData.VillageStatus.OCCUPIED
                || !record.garrisonSpawned
                || now < record.nextPrinceAttemptTick
                || !level.hasChunkAt(record.center)) {
            return false;
        }

        UUID expectedId = occupiedVillagePrinceUuid(record.id);
        List<MongolPrinceEntity> associated = loadedOccupiedPrinces(level, record);
        Entity expectedEntity = level.getEntity(expectedId);
        if (expectedEntity instanceof MongolPrinceEntity expectedPrince
                && expectedPrince.isAlive()
                && record.id.equals(expectedPrince.getOccupiedVillageId())
                && !associated.contains(expectedPrince)) {
            associated.add(expectedPrince);
        }
        Entity recordedEntity = record.princeId == null ? null : level.getEntity(record.princeId);
        if (recordedEntity instanceof MongolPrinceEntity recordedPrince
                && recordedPrince.isAlive()
                && record.id.equals(recordedPrince.getOccupiedVillageId())
                && !associated.contains(recordedPrince)) {
            associated.add(recordedPrince);
        }

        // Once the slot is established, the recorded prince is the only one kept. If princeId is
        // null, meaning the prince died, every associated prince is discarded and none is spawned,
        // which keeps the way to liberation open.
        if (record.princeEstablished) {
            MongolPrinceEntity keeper = null;
            for (MongolPrinceEntity candidate : associated) {
                if (candidate.getUUID().equals(record.princeId)) {
                    keeper = candidate;
                    break;
                }
            }
            boolean changed = false;
            for (MongolPrinceEntity candidate : associated) {
                if (candidate == keeper) {
                    continue;
                }
                changed |= record.members.remove(candidate.getUUID());
                candidate.discard();
                changed = true;
            }
            if (keeper != null) {
                keeper.setVariant(MongolPrinceVariant.forVillage(record.id));
                keeper.assignOccupiedVillage(record.id, record.center);
                changed |= record.members.add(keeper.getUUID());
            }
            if (record.nextPrinceAttemptTick != 0L) {
                record.nextPrinceAttemptTick = 0L;
                changed = true;
            }
            if (changed) {
                data.setDirty();
            }
            return true;
        }

        if (!associated.isEmpty()) {
            // The sort puts the canonical UUID first, then orders the rest by UUID. The same set
            // of loaded princes therefore always produces the same adopted prince, and every other
            // one is discarded.
            Collections.sort(associated, (first, second) -> {
                boolean firstExpected = first.getUUID().equals(expectedId);
                boolean secondExpected = second.getUUID().equals(expectedId);
                if (firstExpected != secondExpected) {
                    return firstExpected ? -1 : 1;
                }
                return first.getUUID().compareTo(second.getUUID());
            });
            MongolPrinceEntity adopted = associated.get(0);
            adopted.setVariant(MongolPrinceVariant.forVillage(record.id));
            adopted.assignOccupiedVillage(record.id, record.center);
            record.members.add(adopted.getUUID());
            for (int i = 1; i < associated.size(); i++) {
                MongolPrinceEntity duplicate = associated.get(i);
                record.members.remove(duplicate.getUUID());
                duplicate.discard();
            }
            record.princeEstablished = true;
            record.princeId = adopted.getUUID();
            record.nextPrinceAttemptTick = 0L;
            data.setDirty();
            Mongolians.LOGGER.info(
                    "Backfilled occupied village {} by adopting one loaded prince",
                    record.id
            );
            return true;
        }

        // The canonical prince is tracked but not loaded, so it is trusted to exist instead of
        // spawning a duplicate.
        if (record.members.contains(expectedId)) {
            record.princeEstablished = true;
            record.princeId = expectedId;
            record.nextPrinceAttemptTick = 0L;
            data.setDirty();
            return true;
        }

        // The seed depends on the village id and the current tick. The int hash widens to long
        // before the multiplication, so the product does not wrap at 32 bits.
        Random random = new Random(record.id.hashCode() * 31L + now);
        List<BlockPos> reserved = new ArrayList<>();
        // Positions of loaded garrison members are reserved so the new prince lands at least 3
        // blocks away from them.
        for (AbstractMongolEntity member : loadedOccupiedMongols(level, record)) {
            reserved.add(member.blockPosition().immutable());
        }
        BlockPos position = findUniqueLoadedSurfaceAround(level, record.center, 5, 18, random, reserved);
        MongolPrinceEntity prince = position == null ? null : MongolEntityTypes.prince().create(level, EntitySpawnReason.EVENT);
        if (prince == null) {
            failPrinceBackfill(level, data, record);
            return false;
        }
        prince.setUUID(expectedId);
        prince.setVariant(MongolPrinceVariant.forVillage(record.id));
        prepareOccupiedMongol(prince, record, position, random);
        // If either the collision check or the add fails, the prince is discarded and the record
        // keeps no prince id. A new attempt comes after PRINCE_RETRY_DELAY.
        if (!level.noCollision(prince) || !level.addFreshEntity(prince)) {
            prince.discard();
            failPrinceBackfill(level, data, record);
            return false;
        }
        record.members.add(prince.getUUID());
        record.princeEstablished = true;
        record.princeId = prince.getUUID();
        record.nextPrinceAttemptTick = 0L;
        data.setDirty();
        Mongolians.LOGGER.info("Backfilled occupied village {} with its prince", record.id);
        return true;
    }

    /**
     * Restores the committed flags of an occupied village whose garrison was recorded but never
     * flagged. The canonical prince id is preferred when it is in members, otherwise the stored
     * princeId is used. Returns true when the record was changed, and false when there is no
     * prince id to recover or the garrison is already marked.
     */
    static boolean recoverPendingGarrison(
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record
    ) {
        if (record.status != MongoliansSavedData.VillageStatus.OCCUPIED || record.garrisonSpawned) {
            return false;
        }
        UUID expectedId = occupiedVillagePrinceUuid(record.id);
        UUID recoveredId = record.members.contains(expectedId) ? expectedId : record.princeId;
        if (recoveredId == null) {
            return false;
        }
        record.members.add(recoveredId);
        record.garrisonSpawned = true;
        record.princeEstablished = true;
        record.princeId = recoveredId;
        record.nextGarrisonAttemptTick = 0L;
        record.nextPrinceAttemptTick = 0L;
        data.setDirty();
        return true;
    }

    /**
     * Tells whether a prince other than the dying one still fills the canonical slot. If the dying
     * prince is itself canonical, the answer is no. If the canonical UUID is tracked in members,
     * the answer is yes even when it is unloaded. Otherwise the canonical entity must be loaded,
     * alive and tagged with this village.
     */
    private static boolean hasOtherCanonicalPrince(
            ServerLevel level,
            MongoliansSavedData.VillageRecord record,
            UUID dyingPrinceId
    ) {
        UUID expectedId = occupiedVillagePrinceUuid(record.id);
        if (expectedId.equals(dyingPrinceId)) {
            return false;
        }
        if (record.members.contains(expectedId)) {
            return true;
        }
        Entity canonical = level.getEntity(expectedId);
        return canonical instanceof MongolPrinceEntity canonicalPrince
                && canonicalPrince.isAlive()
                && record.id.equals(canonicalPrince.getOccupiedVillageId());
    }

    /**
     * onMongolDeath produces this exact state, princeEstablished true with princeId null, when the
     * prince dies. Spawning, recovery and adoption all leave a non-null princeId.
     */
    private static boolean princeSlotResolvedForLiberation(MongoliansSavedData.VillageRecord record) {
        return record.princeEstablished && record.princeId == null;
    }

    /**
     * Moves the Mongol to the center of the block with a random yaw and level pitch, and tags it
     * with the village id and center before it is added.
     */
    private static void prepareOccupiedMongol(
            AbstractMongolEntity mongol,
            MongoliansSavedData.VillageRecord record,
            BlockPos position,
            Random random
    ) {
        mongol.snapTo(
                position.getX() + 0.5,
                position.getY(),
                position.getZ() + 0.5,
                random.nextFloat() * 360.0F,
                0.0F
        );
        mongol.assignOccupiedVillage(record.id, record.center);
    }

    /**
     * Undoes a garrison attempt. It discards the given entities, forgets the members and the
     * prince, and blocks another try for GARRISON_RETRY_DELAY. Callers pass only entities that
     * need discarding, sometimes none.
     */
    private static void failGarrison(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record,
            MongoliansConfig config,
            List<AbstractMongolEntity> spawned
    ) {
        for (AbstractMongolEntity entity : spawned) {
            entity.discard();
        }
        record.members.clear();
        record.garrisonSpawned = false;
        clearPrinceState(record);
        record.nextGarrisonAttemptTick = level.getGameTime() + GARRISON_RETRY_DELAY;
        data.setDirty();
        if (config.debugLogging) {
            Mongolians.LOGGER.warn("Could not transactionally place occupied-village garrison for {}", record.id);
        }
    }

    /**
     * Leaves the committed garrison in place and only marks the prince slot as unsettled, with a
     * retry after PRINCE_RETRY_DELAY.
     */
    private static void failPrinceBackfill(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record
    ) {
        record.princeEstablished = false;
        record.princeId = null;
        record.nextPrinceAttemptTick = level.getGameTime() + PRINCE_RETRY_DELAY;
        data.setDirty();
    }

    /**
     * Resets the prince fields without marking the data dirty. Every caller marks it, or saves the
     * record, itself.
     */
    private static void clearPrinceState(MongoliansSavedData.VillageRecord record) {
        record.princeEstablished = false;
        record.princeId = null;
        record.nextPrinceAttemptTick = 0L;
    }

    /**
     * UUID.nameUUIDFromBytes builds a name-based UUID from a fixed prefix plus the village id. The
     * same village id always yields the same prince UUID, including after a restart, so the prince
     * can be recognised by id alone.
     */
    static UUID occupiedVillagePrinceUuid(String villageId) {
        return UUID.nameUUIDFromBytes(
                ("mongolians:occupied_prince:" + villageId).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Scans 96 blocks horizontally and 48 vertically around the center for living Mongols tagged
     * with this village. The canonical prince is also looked up directly, so it is included even
     * outside that box.
     */
    private static List<AbstractMongolEntity> loadedOccupiedMongols(
            ServerLevel level,
            MongoliansSavedData.VillageRecord record
    ) {
        AABB bounds = new AABB(record.center)
                .inflate(96.0, 48.0, 96.0);
        List<AbstractMongolEntity> result = new ArrayList<>(level.getEntitiesOfClass(
                AbstractMongolEntity.class,
                bounds,
                entity -> entity.isAlive() && record.id.equals(entity.getOccupiedVillageId())
        ));
        Entity canonical = level.getEntity(occupiedVillagePrinceUuid(record.id));
        if (canonical instanceof MongolPrinceEntity canonicalPrince
                && canonicalPrince.isAlive()
                && record.id.equals(canonicalPrince.getOccupiedVillageId())
                && !result.contains(canonicalPrince)) {
            result.add(canonicalPrince);
        }
        return result;
    }

    /**
     * Unlike loadedOccupiedMongols, this uses the box scan only. ensureOccupiedVillagePrince adds
     * the canonical and recorded princes by id itself.
     */
    private static List<MongolPrinceEntity> loadedOccupiedPrinces(
            ServerLevel level,
            MongoliansSavedData.VillageRecord record
    ) {
        AABB bounds = new AABB(record.center)
                .inflate(96.0, 48.0, 96.0);
        return new ArrayList<>(level.getEntitiesOfClass(
                MongolPrinceEntity.class,
                bounds,
                entity -> entity.isAlive() && record.id.equals(entity.getOccupiedVillageId())
        ));
    }

    /**
     * Establishes or maintains a peaceful Mongol village. It first converts vanilla golems and
     * re-tags residents and horses that are loaded. If civilians, guards and banners already
     * exist, it only tops up horses and the golem. Otherwise it reserves every position, then
     * spawns residents and places banners, rolling all of them back if any step fails. The return
     * value reports whether the horses are complete.
     */
    static boolean spawnPeacefulVillage(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record,
            MongoliansConfig config
    ) {
        if (record.status != MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL) {
            return false;
        }
        if (config.enablePeacefulMongolVillages && config.enablePeacefulVillageGolems) {
            convertLoadedVillageGolems(level, data, record, config);
        }
        reconcileLoadedPeacefulResidents(level, record);
        reconcileLoadedPeacefulHorses(level, data, record);
        if (record.peacefulPopulationSpawned && record.peacefulDecorationPlaced) {
            boolean horsesReady = ensurePeacefulVillageHorses(level, data, record, config);
            ensurePeacefulVillageGolem(level, data, record, config);
            return horsesReady;
        }

        boolean needPopulation = !record.peacefulPopulationSpawned;
        boolean needDecor = !record.peacefulDecorationPlaced;
        Random random = new Random(level.random.nextLong());
        List<BlockPos> reserved = new ArrayList<>();
        List<BlockPos> civilianPositions = new ArrayList<>();
        List<BlockPos> guardPositions = new ArrayList<>();
        List<BlockPos> bannerPositions = new ArrayList<>();
        // When only the banners are missing, both counts are 0, so no residents are placed again.
        int civilianCount = needPopulation ? VillageDispositionPolicy.peacefulCivilianCount(random) : 0;
        int guardCount = needPopulation ? VillageDispositionPolicy.peacefulGuardCount() : 0;

        // All positions are chosen before anything is placed: civilians 3 to 14 blocks out, guards
        // 8 to 18 and banners 14 to 24. One shared reserved list keeps them all at least 3 blocks
        // apart, and a missing position fails without any world change.
        for (int i = 0; i < civilianCount; i++) {
            BlockPos position = findUniqueLoadedSurfaceAround(level, record.center, 3, 14, random, reserved);
            if (position == null) {
                return failPeacefulVillage(level, data, record, config);
            }
            civilianPositions.add(position);
        }
        for (int i = 0; i < guardCount; i++) {
            BlockPos position = findUniqueLoadedSurfaceAround(level, record.center, 8, 18, random, reserved);
            if (position == null) {
                return failPeacefulVillage(level, data, record, config);
            }
            guardPositions.add(position);
        }
        if (needDecor) {
            for (int i = 0; i < 4; i++) {
                BlockPos position = findUniqueLoadedBannerPosition(level, record.center, 14, 24, random, reserved);
                if (position == null) {
                    return failPeacefulVillage(level, data, record, config);
                }
                bannerPositions.add(position);
            }
        }

        List<Entity> spawned = new ArrayList<>();
        List<BlockPos> placedBanners = new ArrayList<>();
        if (needPopulation) {
            for (BlockPos position : civilianPositions) {
                MongolCivilianEntity civilian = MongolEntityTypes.civilian().create(level, EntitySpawnReason.STRUCTURE);
                if (civilian == null) {
                    rollbackPeacefulVillage(level, spawned, placedBanners);
                    return failPeacefulVillage(level, data, record, config);
                }
                civilian.snapTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                        random.nextFloat() * 360.0F, 0.0F);
                civilian.finalizeSpawn(level, level.getCurrentDifficultyAt(position),
                        EntitySpawnReason.STRUCTURE, null);
                civilian.assignPeacefulVillage(record.id, record.center);
                if (!level.noCollision(civilian) || !level.addFreshEntity(civilian)) {
                    civilian.discard();
                    rollbackPeacefulVillage(level, spawned, placedBanners);
                    return failPeacefulVillage(level, data, record, config);
                }
                spawned.add(civilian);
            }
            for (BlockPos position : guardPositions) {
                MongolGuardEntity guard = MongolEntityTypes.guard().create(level, EntitySpawnReason.STRUCTURE);
                if (guard == null) {
                    rollbackPeacefulVillage(level, spawned, placedBanners);
                    return failPeacefulVillage(level, data, record, config);
                }
                guard.snapTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                        random.nextFloat() * 360.0F, 0.0F);
                guard.finalizeSpawn(level, level.getCurrentDifficultyAt(position),
                        EntitySpawnReason.STRUCTURE, null);
                guard.assignPeacefulVillageGuard(record.id, record.center);
                if (!level.noCollision(guard) || !level.addFreshEntity(guard)) {
                    guard.discard();
                    rollbackPeacefulVillage(level, spawned, placedBanners);
                    return failPeacefulVillage(level, data, record, config);
                }
                spawned.add(guard);
            }
        }
        for (int i = 0; i < bannerPositions.size(); i++) {
            BlockPos position = bannerPositions.get(i);
            // The banner ROTATION property has 16 steps. Values 0, 4, 8 and 12 turn the four
            // banners a quarter turn apart.
            BlockState banner = Blocks.RED_BANNER.defaultBlockState()
                    .setValue(BannerBlock.ROTATION, i * 4);
            // Each spot is checked again just before placing. Flag 3 makes setBlock both notify
            // neighbours and send the change to clients. A failure removes the entities spawned
            // and the banners placed so far.
            if (!level.getBlockState(position).isAir()
                    || !banner.canSurvive(level, position)
                    || !level.setBlock(position, banner, 3)) {
                rollbackPeacefulVillage(level, spawned, placedBanners);
                return failPeacefulVillage(level, data, record, config);
            }
            placedBanners.add(position);
        }

        // The core flags are committed together only after every resident and banner is in place,
        // so a partial village is never recorded.
        record.peacefulPopulationSpawned = true;
        record.peacefulDecorationPlaced = true;
        record.nextGarrisonAttemptTick = 0L;
        data.setDirty();

        boolean horsesReady = ensurePeacefulVillageHorses(level, data, record, config);
        ensurePeacefulVillageGolem(level, data, record, config);
        if (config.announcePeacefulVillages) {
            announceNear(level, record.center,
                    Component.translatable("message.mongolians.peaceful_village"), 128.0);
        }
        Mongolians.LOGGER.info(
                "Established peaceful Mongol village {} with {} civilians, {} guards and 4 banners; horse target {}",
                record.id, civilianCount, guardCount, record.peacefulHorseTargetCount
        );
        return horsesReady;
    }

    /**
     * Tops up the village's horses to a target of 2 to 4. Loaded tagged horses are adopted first,
     * and only the missing number is spawned on sand 18 to 28 blocks out. This is all-or-nothing
     * per call. For example, with a target of 3 and one tracked horse, 2 must spawn; if only 1
     * succeeds, it is discarded and the attempt count rises, with a retry after 12,000 ticks.
     */
    private static boolean ensurePeacefulVillageHorses(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record,
            MongoliansConfig config
    ) {
        if (record.peacefulHorsesSpawned) {
            return true;
        }
        if (record.peacefulHorseSpawnAttempts >= MAX_HORSE_SPAWN_ATTEMPTS
                || level.getGameTime() < record.nextPeacefulHorseAttemptTick) {
            return false;
        }

        Random random = new Random(level.random.nextLong());
        int targetCount = peacefulHorseTargetCount(record, random);
        if (record.peacefulHorseTargetCount != targetCount) {
            record.peacefulHorseTargetCount = targetCount;
            data.setDirty();
        }

        List<MongolHorseEntity> associated = loadedPeacefulHorses(level, record);
        for (MongolHorseEntity horse : associated) {
            horse.assignPeacefulVillage(record.id, record.center);
            if (record.peacefulHorseMembers.add(horse.getUUID())) {
                data.setDirty();
            }
        }
        // The size of the member set is compared with the target, so horses that are tracked but
        // not loaded still count toward it.
        if (record.peacefulHorseMembers.size() >= targetCount) {
            markPeacefulVillageHorsesSpawned(data, record);
            return true;
        }

        List<BlockPos> reserved = new ArrayList<>();
        for (MongolHorseEntity horse : associated) {
            reserved.add(horse.blockPosition().immutable());
        }
        int missing = targetCount - record.peacefulHorseMembers.size();
        List<MongolHorseEntity> spawned = new ArrayList<>();
        for (int i = 0; i < missing; i++) {
            BlockPos position = findUniqueLoadedSandySurfaceAround(
                    level, record.center, 18, 28, random, reserved);
            if (position == null) {
                break;
            }
            MongolHorseEntity horse = MongolEntityTypes.horse().create(level, EntitySpawnReason.STRUCTURE);
            if (horse == null) {
                break;
            }
            horse.snapTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                    random.nextFloat() * 360.0F, 0.0F);
            horse.finalizeSpawn(level, level.getCurrentDifficultyAt(position),
                    EntitySpawnReason.STRUCTURE, null);
            horse.setTamed(true);
            horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
            horse.assignPeacefulVillage(record.id, record.center);
            if (!level.noCollision(horse) || !level.addFreshEntity(horse)) {
                horse.discard();
                break;
            }
            spawned.add(horse);
        }
        if (spawned.size() == missing) {
            for (MongolHorseEntity horse : spawned) {
                record.peacefulHorseMembers.add(horse.getUUID());
            }
            markPeacefulVillageHorsesSpawned(data, record);
            Mongolians.LOGGER.info("Established {} Mongol horses around peaceful village {}",
                    targetCount, record.id);
            return true;
        }

        for (MongolHorseEntity horse : spawned) {
            horse.discard();
        }
        record.peacefulHorseSpawnAttempts++;
        // After the last allowed attempt the retry tick is reset to 0, and the attempts check
        // alone keeps further tries from happening.
        record.nextPeacefulHorseAttemptTick = record.peacefulHorseSpawnAttempts < MAX_HORSE_SPAWN_ATTEMPTS
                ? level.getGameTime() + HORSE_RETRY_DELAY
                : 0L;
        data.setDirty();
        if (config.debugLogging) {
            Mongolians.LOGGER.warn(
                    "Could not establish Mongol horses for {} (attempt {}/{})",
                    record.id, record.peacefulHorseSpawnAttempts, MAX_HORSE_SPAWN_ATTEMPTS
            );
        }
        return false;
    }

    /**
     * Keeps a stored target that is already within 2 to 4. Otherwise it rolls one with nextInt(3),
     * raises it to the number of tracked horses, and clamps the result. For example, with a stored
     * target of 0, a roll of 2 and 5 tracked horses, the result is the maximum of 2 and 5, clamped
     * to 4.
     */
    private static int peacefulHorseTargetCount(
            MongoliansSavedData.VillageRecord record,
            Random random
    ) {
        if (record.peacefulHorseTargetCount >= MIN_PEACEFUL_HORSES
                && record.peacefulHorseTargetCount <= MAX_PEACEFUL_HORSES) {
            return record.peacefulHorseTargetCount;
        }
        int rolled = MIN_PEACEFUL_HORSES + random.nextInt(MAX_PEACEFUL_HORSES - MIN_PEACEFUL_HORSES + 1);
        return Mth.clamp(Math.max(rolled, record.peacefulHorseMembers.size()),
                MIN_PEACEFUL_HORSES, MAX_PEACEFUL_HORSES);
    }

    /**
     * Marks the horses done and resets the attempt bookkeeping, so the horseDue check in
     * inspectNearbyVillages stays false from then on.
     */
    private static void markPeacefulVillageHorsesSpawned(
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record
    ) {
        record.peacefulHorsesSpawned = true;
        record.peacefulHorseSpawnAttempts = 0;
        record.nextPeacefulHorseAttemptTick = 0L;
        data.setDirty();
    }

    /**
     * Re-tags and tracks every loaded horse of this village. When at least two are loaded and the
     * horses are not yet done, a missing target is taken from the loaded count. Enough tracked
     * horses then count as done, so horses that already exist are not spawned again. For example,
     * with 3 loaded and a target of 0, the target becomes 3 and the horses are marked done.
     */
    private static void reconcileLoadedPeacefulHorses(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record
    ) {
        boolean changed = false;
        List<MongolHorseEntity> loaded = loadedPeacefulHorses(level, record);
        for (MongolHorseEntity horse : loaded) {
            horse.assignPeacefulVillage(record.id, record.center);
            if (record.peacefulHorseMembers.add(horse.getUUID())) {
                changed = true;
            }
        }
        if (!record.peacefulHorsesSpawned && loaded.size() >= MIN_PEACEFUL_HORSES) {
            if (record.peacefulHorseTargetCount < MIN_PEACEFUL_HORSES) {
                record.peacefulHorseTargetCount = Mth.clamp(
                        loaded.size(), MIN_PEACEFUL_HORSES, MAX_PEACEFUL_HORSES);
                changed = true;
            }
            if (record.peacefulHorseMembers.size() >= record.peacefulHorseTargetCount) {
                markPeacefulVillageHorsesSpawned(data, record);
                // The early return skips the changed check below, but
                // markPeacefulVillageHorsesSpawned already marks the data dirty.
                return;
            }
        }
        if (changed) {
            data.setDirty();
        }
    }

    /**
     * Calls the assign methods again on every civilian and village guard loaded within 64 blocks
     * horizontally and 32 vertically that carries this village id. Guards are matched only when
     * isPeacefulVillageGuard is true.
     */
    private static void reconcileLoadedPeacefulResidents(
            ServerLevel level,
            MongoliansSavedData.VillageRecord record
    ) {
        AABB bounds = new AABB(record.center)
                .inflate(64.0, 32.0, 64.0);
        for (MongolCivilianEntity civilian : level.getEntitiesOfClass(
                MongolCivilianEntity.class,
                bounds,
                candidate -> record.id.equals(candidate.getPeacefulVillageId())
        )) {
            civilian.assignPeacefulVillage(record.id, record.center);
        }
        for (MongolGuardEntity guard : level.getEntitiesOfClass(
                MongolGuardEntity.class,
                bounds,
                candidate -> candidate.isPeacefulVillageGuard()
                        && record.id.equals(candidate.getPeacefulVillageId())
        )) {
            guard.assignPeacefulVillageGuard(record.id, record.center);
        }
    }

    /**
     * Returns the horses in a 64-by-32-block box tagged with this village. There is no isAlive
     * filter here.
     */
    private static List<MongolHorseEntity> loadedPeacefulHorses(
            ServerLevel level,
            MongoliansSavedData.VillageRecord record
    ) {
        return level.getEntitiesOfClass(
                MongolHorseEntity.class,
                new AABB(record.center).inflate(64.0, 32.0, 64.0),
                horse -> record.id.equals(horse.getPeacefulVillageId())
        );
    }

    /**
     * Makes sure the village has the number of themed golems the policy asks for. It returns true
     * when golems are disabled or already done. Tagged golems within 64 blocks are adopted and
     * counted, and new ones are spawned until the count is reached. A failed spawn counts as an
     * attempt, with a retry after GOLEM_RETRY_DELAY and at most MAX_GOLEM_SPAWN_ATTEMPTS tries.
     */
    private static boolean ensurePeacefulVillageGolem(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record,
            MongoliansConfig config
    ) {
        if (!config.enablePeacefulMongolVillages
                || !config.enablePeacefulVillageGolems
                || record.peacefulGolemSpawned) {
            return true;
        }
        if (record.peacefulGolemSpawnAttempts >= MAX_GOLEM_SPAWN_ATTEMPTS
                || level.getGameTime() < record.nextPeacefulGolemAttemptTick) {
            return false;
        }
        int requiredCount = VillageDispositionPolicy.peacefulGolemCount();
        List<MongolVillageGolemEntity> associated = level.getEntitiesOfClass(
                MongolVillageGolemEntity.class,
                new AABB(record.center).inflate(64.0, 32.0, 64.0),
                candidate -> record.id.equals(candidate.getPeacefulVillageId())
        );
        for (MongolVillageGolemEntity existing : associated) {
            existing.assignPeacefulVillage(record.id, record.center);
        }
        Random random = new Random(level.random.nextLong());
        while (associated.size() < requiredCount) {
            MongolVillageGolemEntity golem = MongolEntityTypes.villageGolem().create(level, EntitySpawnReason.STRUCTURE);
            if (golem == null) {
                return failPeacefulVillageGolem(level, data, record, config);
            }
            // findLoadedGolemSurfaceAround also moves the golem to the returned position and
            // checks its collision there, so no separate snapTo call is needed before adding it.
            BlockPos position = findLoadedGolemSurfaceAround(level, record.center, random, golem);
            if (position == null) {
                golem.discard();
                return failPeacefulVillageGolem(level, data, record, config);
            }
            golem.finalizeSpawn(level, level.getCurrentDifficultyAt(position),
                    EntitySpawnReason.STRUCTURE, null);
            golem.assignPeacefulVillage(record.id, record.center);
            if (!level.addFreshEntity(golem)) {
                golem.discard();
                return failPeacefulVillageGolem(level, data, record, config);
            }
            associated.add(golem);
        }
        record.peacefulGolemSpawned = true;
        record.peacefulGolemSpawnAttempts = 0;
        record.nextPeacefulGolemAttemptTick = 0L;
        data.setDirty();
        Mongolians.LOGGER.info("Established themed village golem for peaceful Mongol village {}", record.id);
        return true;
    }

    /**
     * Replaces up to four loaded vanilla iron golems within 48 blocks horizontally and 24
     * vertically with themed golems. The filter skips golems that are already themed. The new
     * golem takes the old one's position, rotations, health fraction, velocity, name and
     * player-created flag. It is added before the vanilla golem is discarded, so a failed add
     * leaves the original in place.
     */
    private static int convertLoadedVillageGolems(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record,
            MongoliansConfig config
    ) {
        List<IronGolem> vanillaGolems = level.getEntitiesOfClass(
                IronGolem.class,
                new AABB(record.center).inflate(48.0, 24.0, 48.0),
                golem -> golem.isAlive() && !(golem instanceof MongolVillageGolemEntity)
        );
        int converted = 0;
        int inspected = 0;
        for (IronGolem vanilla : vanillaGolems) {
            if (inspected++ >= MAX_VANILLA_GOLEM_CONVERSIONS_PER_INSPECTION) {
                break;
            }
            MongolVillageGolemEntity themed = MongolEntityTypes.villageGolem().create(level, EntitySpawnReason.CONVERSION);
            if (themed == null) {
                continue;
            }
            themed.snapTo(vanilla.getX(), vanilla.getY(), vanilla.getZ(),
                    vanilla.getYRot(), vanilla.getXRot());
            themed.setYBodyRot(vanilla.yBodyRot);
            themed.yBodyRotO = vanilla.yBodyRotO;
            themed.setYHeadRot(vanilla.getYHeadRot());
            themed.yHeadRotO = vanilla.yHeadRotO;
            themed.finalizeSpawn(level, level.getCurrentDifficultyAt(vanilla.blockPosition()),
                    EntitySpawnReason.CONVERSION, null);
            themed.assignPeacefulVillage(record.id, record.center);
            themed.setPlayerCreated(vanilla.isPlayerCreated());
            // Health carries over as a fraction. For example, 50 of 100 gives a themed golem half
            // of its own maximum. A maximum of 0 or less is treated as full health.
            float healthRatio = vanilla.getMaxHealth() <= 0.0F
                    ? 1.0F
                    : vanilla.getHealth() / vanilla.getMaxHealth();
            themed.setHealth(Mth.clamp(healthRatio, 0.0F, 1.0F) * themed.getMaxHealth());
            themed.setDeltaMovement(vanilla.getDeltaMovement());
            themed.setCustomName(vanilla.getCustomName());
            themed.setCustomNameVisible(vanilla.isCustomNameVisible());
            if (!level.addFreshEntity(themed)) {
                themed.discard();
                continue;
            }
            vanilla.discard();
            converted++;
        }
        // A single conversion counts as providing the village golem, so ensurePeacefulVillageGolem
        // will not also spawn one.
        if (converted > 0) {
            record.peacefulGolemSpawned = true;
            record.peacefulGolemSpawnAttempts = 0;
            record.nextPeacefulGolemAttemptTick = 0L;
            data.setDirty();
            if (config.debugLogging) {
                Mongolians.LOGGER.info(
                        "Converted {} loaded vanilla Iron Golem(s) for peaceful village {}",
                        converted, record.id
                );
            }
        }
        return converted;
    }

    /**
     * Counts one failed golem attempt. The next try is scheduled GOLEM_RETRY_DELAY later, and
     * after the third failure the tick resets to 0 and the cap blocks further tries. It always
     * returns false so callers can return it directly.
     */
    private static boolean failPeacefulVillageGolem(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record,
            MongoliansConfig config
    ) {
        record.peacefulGolemSpawnAttempts++;
        record.nextPeacefulGolemAttemptTick = record.peacefulGolemSpawnAttempts < MAX_GOLEM_SPAWN_ATTEMPTS
                ? level.getGameTime() + GOLEM_RETRY_DELAY
                : 0L;
        data.setDirty();
        if (config.debugLogging) {
            Mongolians.LOGGER.warn(
                    "Could not establish themed village golem for {} (attempt {}/{})",
                    record.id, record.peacefulGolemSpawnAttempts, MAX_GOLEM_SPAWN_ATTEMPTS
            );
        }
        return false;
    }

    /**
     * Only delays the next core attempt by GARRISON_RETRY_DELAY. There is no attempt counter, so
     * core establishment keeps retrying every 12,000 ticks. It always returns false for direct
     * return.
     */
    private static boolean failPeacefulVillage(
            ServerLevel level,
            MongoliansSavedData data,
            MongoliansSavedData.VillageRecord record,
            MongoliansConfig config
    ) {
        record.nextGarrisonAttemptTick = level.getGameTime() + GARRISON_RETRY_DELAY;
        data.setDirty();
        if (config.debugLogging) {
            Mongolians.LOGGER.warn("Could not transactionally establish peaceful Mongol village {}", record.id);
        }
        return false;
    }

    /**
     * Discards the residents spawned in this attempt. A placed position is reset to air only if it
     * still holds a red banner.
     */
    private static void rollbackPeacefulVillage(
            ServerLevel level,
            List<Entity> spawned,
            List<BlockPos> placedBanners
    ) {
        for (Entity entity : spawned) {
            entity.discard();
        }
        for (BlockPos position : placedBanners) {
            if (level.getBlockState(position).is(Blocks.RED_BANNER)) {
                level.setBlock(position, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Picks between the player's bed, if home invasions are enabled, and a village within 8
     * chunks, if village invasions are enabled. A bed within 96 blocks of a peaceful Mongol
     * village is dropped, and so is a village whose record is peaceful. A village with no record
     * yet still qualifies. With both available, the home wins 45% of the time. With neither, the
     * result is null.
     */
    private static Target chooseTarget(ServerPlayer player, MongoliansConfig config, MongoliansSavedData data) {
        ServerLevel level = (ServerLevel) player.level();
        BlockPos home = config.enableHomeInvasions ? validHome(player) : null;
        if (home != null && isNearPeacefulVillage(data, home)) {
            home = null;
        }
        BlockPos village = config.enableVillageInvasions ? locateNearbyVillage(level, player.blockPosition(), 8) : null;
        if (village != null) {
            MongoliansSavedData.VillageRecord record = data.village(villageId(village));
            if (record != null && record.status == MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL) {
                village = null;
            }
        }
        if (home == null && village == null) {
            return null;
        }
        if (home != null && village != null) {
            return player.getRandom().nextDouble() < 0.45
                    ? new Target(MongoliansSavedData.TargetType.HOME, home)
                    : new Target(MongoliansSavedData.TargetType.VILLAGE, village);
        }
        return home != null
                ? new Target(MongoliansSavedData.TargetType.HOME, home)
                : new Target(MongoliansSavedData.TargetType.VILLAGE, village);
    }

    private static boolean isNearPeacefulVillage(MongoliansSavedData data, BlockPos position) {
        for (MongoliansSavedData.VillageRecord record : data.villages()) {
            if (record.status == MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL
                    && record.center.distSqr(position) <= PEACEFUL_VILLAGE_PROTECTION_RADIUS_SQR) {
                return true;
            }
        }
        return false;
    }

    /**
     * The home is the player's respawn point only if it is in the overworld, still holds a bed
     * block, and lies within 128 blocks of the player (16,384 squared).
     */
    private static BlockPos validHome(ServerPlayer player) {
        if (player.getRespawnDimension() != Level.OVERWORLD) {
            return null;
        }
        BlockPos position = player.getRespawnPosition();
        if (position == null) {
            return null;
        }
        BlockState state = player.level().getBlockState(position);
        if (!(state.getBlock() instanceof BedBlock)) {
            return null;
        }
        return player.distanceToSqr(position.getX() + 0.5, position.getY(), position.getZ() + 0.5) <= 128.0 * 128.0
                ? position.immutable()
                : null;
    }

    /**
     * Finds the nearest village structure within the given radius. false is passed for
     * skipKnownStructures, so already-explored villages can still be found.
     */
    private static BlockPos locateNearbyVillage(ServerLevel level, BlockPos origin, int chunkRadius) {
        return level.findNearestMapStructure(StructureTags.VILLAGE, origin, chunkRadius, false);
    }

    /**
     * At least 3 of the 5 probes must be sandy. Unloaded probes are skipped and count as not
     * sandy. The heightmap returns the first free block above the ground, so both that block and
     * the one below are checked.
     */
    static boolean isClearlySandyVillage(ServerLevel level, BlockPos center) {
        int sandySamples = 0;
        for (int[] offset : SANDY_SAMPLE_OFFSETS) {
            BlockPos probe = center.offset(offset[0], 0, offset[1]);
            if (!level.hasChunkAt(probe)) {
                continue;
            }
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            if (isSandyVillageBlock(level.getBlockState(surface))
                    || isSandyVillageBlock(level.getBlockState(surface.below()))) {
                sandySamples++;
            }
        }
        return sandySamples >= 3;
    }

    /**
     * True only when every probe column is loaded. A sandy test made then is final, not a guess
     * from partial data.
     */
    private static boolean areSandySamplesLoaded(ServerLevel level, BlockPos center) {
        for (int[] offset : SANDY_SAMPLE_OFFSETS) {
            if (!level.hasChunkAt(center.offset(offset[0], 0, offset[1]))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSandyVillageBlock(BlockState state) {
        return state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)
                || state.is(Blocks.SANDSTONE)
                || state.is(Blocks.CUT_SANDSTONE)
                || state.is(Blocks.SMOOTH_SANDSTONE)
                || state.is(Blocks.CHISELED_SANDSTONE);
    }

    /**
     * Stable record key built from the structure's center, such as "overworld:120,64,-340". The
     * canonical prince UUID is derived from this string, so changing the format would orphan
     * existing records and princes.
     */
    private static String villageId(BlockPos center) {
        return "overworld:" + center.getX() + "," + center.getY() + "," + center.getZ();
    }

    /**
     * Tries 28 random points at a uniform radius between minRadius and maxRadius inclusive. For 30
     * to 46 that is nextInt(17). It returns the first valid surface or null. Unlike the Loaded
     * variants, it does not check hasChunkAt before reading the heightmap.
     */
    private static BlockPos findSurfaceAround(ServerLevel level, BlockPos target, int minRadius, int maxRadius, Random random) {
        for (int attempt = 0; attempt < 28; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int radius = minRadius + random.nextInt(Math.max(1, maxRadius - minRadius + 1));
            int x = target.getX() + Mth.floor(Math.cos(angle) * radius);
            int z = target.getZ() + Mth.floor(Math.sin(angle) * radius);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (validSurface(level, surface)) {
                return surface;
            }
        }
        return null;
    }

    /**
     * Tries 48 random loaded columns in the ring and accepts the first empty valid surface that is
     * at least 3 blocks from every reserved position (a squared distance of 9 or more). On success
     * the position is also appended to reserved, which is how callers keep successive spawns
     * apart.
     */
    private static BlockPos findUniqueLoadedSurfaceAround(
            ServerLevel level,
            BlockPos target,
            int minRadius,
            int maxRadius,
            Random random,
            List<BlockPos> reserved
    ) {
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int radius = minRadius + random.nextInt(Math.max(1, maxRadius - minRadius + 1));
            int x = target.getX() + Mth.floor(Math.cos(angle) * radius);
            int z = target.getZ() + Mth.floor(Math.sin(angle) * radius);
            // The probe's Y does not matter, because getHeightmapPos uses only X and Z.
            BlockPos probe = new BlockPos(x, target.getY(), z);
            if (!level.hasChunkAt(probe)) {
                continue;
            }
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            boolean tooClose = false;
            for (BlockPos used : reserved) {
                if (used.distSqr(surface) < 3.0 * 3.0) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose && level.getBlockState(surface).isAir() && validSurface(level, surface)) {
                reserved.add(surface.immutable());
                return surface;
            }
        }
        return null;
    }

    /**
     * Works like findUniqueLoadedSurfaceAround but with 64 tries, and the block below must be sand
     * or red sand. Horses are placed only on open sand.
     */
    private static BlockPos findUniqueLoadedSandySurfaceAround(
            ServerLevel level,
            BlockPos target,
            int minRadius,
            int maxRadius,
            Random random,
            List<BlockPos> reserved
    ) {
        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int radius = minRadius + random.nextInt(Math.max(1, maxRadius - minRadius + 1));
            int x = target.getX() + Mth.floor(Math.cos(angle) * radius);
            int z = target.getZ() + Mth.floor(Math.sin(angle) * radius);
            BlockPos probe = new BlockPos(x, target.getY(), z);
            if (!level.hasChunkAt(probe)) {
                continue;
            }
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            BlockState ground = level.getBlockState(surface.below());
            if (!(ground.is(Blocks.SAND) || ground.is(Blocks.RED_SAND))
                    || !level.getBlockState(surface).isAir()
                    || !validSurface(level, surface)) {
                continue;
            }
            boolean tooClose = false;
            for (BlockPos used : reserved) {
                if (used.distSqr(surface) < 3.0 * 3.0) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose) {
                reserved.add(surface.immutable());
                return surface;
            }
        }
        return null;
    }

    /**
     * Tries 64 loaded points 8 to 18 blocks from the center, from nextInt(11). validSurface checks
     * only the feet and head, so the block two above the feet is also checked for collision and
     * fluid. The golem is then moved there and tested with noCollision, and it is left at the
     * returned position.
     */
    private static BlockPos findLoadedGolemSurfaceAround(
            ServerLevel level,
            BlockPos target,
            Random random,
            MongolVillageGolemEntity golem
    ) {
        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int radius = 8 + random.nextInt(11);
            int x = target.getX() + Mth.floor(Math.cos(angle) * radius);
            int z = target.getZ() + Mth.floor(Math.sin(angle) * radius);
            BlockPos probe = new BlockPos(x, target.getY(), z);
            if (!level.hasChunkAt(probe)) {
                continue;
            }
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            BlockState upperBody = level.getBlockState(surface.above(2));
            if (!validSurface(level, surface)
                    || !upperBody.getCollisionShape(level, surface.above(2)).isEmpty()
                    || !upperBody.getFluidState().isEmpty()) {
                continue;
            }
            golem.snapTo(surface.getX() + 0.5, surface.getY(), surface.getZ() + 0.5,
                    random.nextFloat() * 360.0F, 0.0F);
            if (level.noCollision(golem)) {
                return surface;
            }
        }
        return null;
    }

    /**
     * Works like the sandy search but with 80 tries. A banner needs an empty block above sand or
     * red sand, at least 3 blocks from the other reserved positions.
     */
    private static BlockPos findUniqueLoadedBannerPosition(
            ServerLevel level,
            BlockPos target,
            int minRadius,
            int maxRadius,
            Random random,
            List<BlockPos> reserved
    ) {
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int radius = minRadius + random.nextInt(Math.max(1, maxRadius - minRadius + 1));
            int x = target.getX() + Mth.floor(Math.cos(angle) * radius);
            int z = target.getZ() + Mth.floor(Math.sin(angle) * radius);
            BlockPos probe = new BlockPos(x, target.getY(), z);
            if (!level.hasChunkAt(probe)) {
                continue;
            }
            BlockPos position = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            BlockState ground = level.getBlockState(position.below());
            if (!level.getBlockState(position).isAir()
                    || !(ground.is(Blocks.SAND) || ground.is(Blocks.RED_SAND))
                    || !validSurface(level, position)) {
                continue;
            }
            boolean tooClose = false;
            for (BlockPos used : reserved) {
                if (used.distSqr(position) < 3.0 * 3.0) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose) {
                reserved.add(position.immutable());
                return position;
            }
        }
        return null;
    }

    /**
     * A spot counts as standable when it is inside the build height margins, the feet and head
     * blocks have no collision and no fluid, and the ground has no fluid. The ground must also
     * have a sturdy top face and must not be leaves, planks, a slab or a stair. The spot must see
     * the sky. For example, with a minimum Y of -64, any Y of -62 or lower is rejected.
     */
    private static boolean validSurface(ServerLevel level, BlockPos position) {
        // The bounds keep a margin: Y must be above the minimum plus 2, and below the maximum
        // minus 2.
        if (position.getY() <= level.getMinY() + 2 || position.getY() >= level.getMaxY() + 1 - 3) {
            return false;
        }
        BlockState feet = level.getBlockState(position);
        BlockState head = level.getBlockState(position.above());
        BlockState ground = level.getBlockState(position.below());
        if (!feet.getCollisionShape(level, position).isEmpty() || !head.getCollisionShape(level, position.above()).isEmpty()) {
            return false;
        }
        if (!feet.getFluidState().isEmpty() || !head.getFluidState().isEmpty() || !ground.getFluidState().isEmpty()) {
            return false;
        }
        if (!ground.isFaceSturdy(level, position.below(), Direction.UP) || ground.is(BlockTags.LEAVES)) {
            return false;
        }
        if (ground.is(BlockTags.PLANKS) || ground.getBlock() instanceof SlabBlock || ground.getBlock() instanceof StairBlock) {
            return false;
        }
        return level.canSeeSky(position);
    }

    /**
     * Creates and adds one attacker around the anchor. Index 0 stands on the anchor. Other indices
     * step by a fixed angle per index plus up to 0.4 radians of jitter, at a radius of 2 + (index
     * % 4) × 1.25, which gives 2, 3.25, 4.5 or 5.75 blocks. An invalid spot falls back to the
     * anchor, and a collision returns null without adding the entity.
     */
    private static AbstractMongolEntity spawn(ServerLevel level, EntityType<? extends AbstractMongolEntity> type, BlockPos anchor, int index, Random random) {
        AbstractMongolEntity entity = type.create(level, EntitySpawnReason.EVENT);
        if (entity == null) {
            return null;
        }
        double angle = index * 2.399963229728653D + random.nextDouble() * 0.4D;
        double radius = index == 0 ? 0.0D : 2.0D + (index % 4) * 1.25D;
        BlockPos candidate = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(anchor.getX() + Mth.floor(Math.cos(angle) * radius), 0,
                        anchor.getZ() + Mth.floor(Math.sin(angle) * radius)));
        if (!validSurface(level, candidate)) {
            candidate = anchor;
        }
        entity.snapTo(candidate.getX() + 0.5D, candidate.getY(), candidate.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(entity)) {
            return null;
        }
        return level.addFreshEntity(entity) ? entity : null;
    }

    /**
     * Mounts a rider on a new tamed, saddled horse if LeaderBalance.rollMount succeeds. The
     * horse's box must be free, checked with the rider as the entity context. The horse is marked
     * as an invasion mount before it is added, and if adding it or the forced ride fails, it is
     * discarded and the rider stays on foot.
     */
    private static void tryMount(ServerLevel level, AbstractMongolEntity rider, int invasionLevel, double chance, Random random) {
        if (!LeaderBalance.rollMount(invasionLevel, chance, random)) {
            return;
        }
        MongolHorseEntity horse = MongolEntityTypes.horse().create(level, EntitySpawnReason.EVENT);
        if (horse == null) {
            return;
        }
        horse.snapTo(rider.getX(), rider.getY(), rider.getZ(), rider.getYRot(), 0.0F);
        horse.finalizeSpawn(level, level.getCurrentDifficultyAt(horse.blockPosition()), EntitySpawnReason.EVENT, null);
        horse.setTamed(true);
        horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        if (!level.noCollision(rider, horse.getBoundingBox())) {
            horse.discard();
            return;
        }

        horse.markInvasionMount();
        if (!level.addFreshEntity(horse) || !rider.startRiding(horse, true)) {
            horse.discard();
        }
    }

    /**
     * Spawns a trader 22 to 38 blocks from the player, then one camel and two goats within 2 to 6
     * blocks of the trader's spot, each leashed to the trader. All three animals are required. If
     * fewer are added, dismissCaravan is called on the trader and the attempt counts as failed.
     */
    private static boolean spawnTraderCaravan(ServerPlayer player, MongoliansConfig config, Random random) {
        ServerLevel level = (ServerLevel) player.level();
        BlockPos spawn = findSurfaceAround(level, player.blockPosition(), 22, 38, random);
        if (spawn == null) {
            return false;
        }
        MongolTraderEntity trader = MongolEntityTypes.trader().create(level, EntitySpawnReason.EVENT);
        if (trader == null) {
            return false;
        }
        trader.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                random.nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(trader) || !level.addFreshEntity(trader)) {
            return false;
        }

        // The player's current position becomes the trader's wander target, so the caravan heads
        // toward where the player was when it spawned.
        trader.setWanderTarget(player.blockPosition());
        int companions = 0;
        Camel camel = EntityType.CAMEL.create(level, EntitySpawnReason.EVENT);
        if (camel != null && addCaravanAnimal(level, trader, camel, spawn, random)) {
            camel.setTamed(true);
            camel.standUp();
            companions++;
        }
        for (int i = 0; i < 2; i++) {
            Goat goat = EntityType.GOAT.create(level, EntitySpawnReason.EVENT);
            if (goat != null && addCaravanAnimal(level, trader, goat, spawn, random)) {
                companions++;
            }
        }
        if (companions != 3) {
            trader.dismissCaravan();
            return false;
        }
        if (config.announceTraders) {
            announceNear(level, player.blockPosition(),
                    Component.translatable("message.mongolians.trader_arrived"), 96.0);
        }
        Mongolians.LOGGER.info("Spawned Mongol trader caravan near {} at {}", player.getGameProfile().name(), spawn);
        return true;
    }

    /**
     * Places one animal near the anchor and finalizes its spawn. After it is added it is leashed
     * to the trader and registered as a companion. A false return means the animal was never added
     * to the world.
     */
    private static boolean addCaravanAnimal(
            ServerLevel level,
            MongolTraderEntity trader,
            Mob animal,
            BlockPos anchor,
            Random random
    ) {
        BlockPos position = findSurfaceAround(level, anchor, 2, 6, random);
        if (position == null) {
            return false;
        }
        animal.snapTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                random.nextFloat() * 360.0F, 0.0F);
        animal.finalizeSpawn(level, level.getCurrentDifficultyAt(position),
                EntitySpawnReason.EVENT, null);
        if (!level.noCollision(animal) || !level.addFreshEntity(animal)) {
            return false;
        }
        animal.setLeashedTo(trader, true);
        trader.addCaravanCompanion(animal);
        return true;
    }

    /**
     * Chooses standard bearers among the soldiers of a force. Genghis and non-soldier types such
     * as princes are skipped. A soldier is a candidate only if its kind is eligible, it is not a
     * village guard and its head slot is empty. WarStandardPolicy decides how many bearers there
     * are from the soldier and candidate counts, and the shuffled candidate list supplies them.
     */
    private static void equipWarStandards(List<AbstractMongolEntity> force, Random random) {
        List<AbstractMongolEntity> emptyHead = new ArrayList<>();
        int soldierCount = 0;
        for (AbstractMongolEntity mongol : force) {
            if (mongol instanceof GenghisKhanEntity) {
                continue;
            }
            SoldierKind kind = soldierKind(mongol);
            if (kind == null) {
                continue;
            }
            soldierCount++;
            // Peaceful village guards never carry a standard, and existing headgear is never replaced.
            if (!mongol.isPeacefulVillageGuard()
                    && WarStandardPolicy.isEligible(kind)
                    && mongol.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
                emptyHead.add(mongol);
            }
        }

        int desired = WarStandardPolicy.bearerCount(soldierCount, emptyHead.size());
        if (desired == 0) {
            return;
        }
        Collections.shuffle(emptyHead, random);
        for (int i = 0; i < desired; i++) {
            emptyHead.get(i).equipWarStandard();
        }
    }

    /**
     * Maps a Mongol to its planner kind by its class. Any other class, such as the prince, Genghis
     * or civilians, gives null and is left out of standard counting.
     */
    private static SoldierKind soldierKind(AbstractMongolEntity mongol) {
        if (mongol instanceof MongolWarriorEntity) {
            return SoldierKind.WARRIOR;
        }
        if (mongol instanceof MongolRaiderEntity) {
            return SoldierKind.RAIDER;
        }
        if (mongol instanceof MongolGuardEntity) {
            return SoldierKind.GUARD;
        }
        if (mongol instanceof MongolArcherEntity) {
            return SoldierKind.ARCHER;
        }
        return null;
    }

    /**
     * Maps a planner kind to its entity type, with WARRIOR as the default case.
     */
    private static EntityType<? extends AbstractMongolEntity> typeFor(SoldierKind kind) {
        switch (kind) {
            case ARCHER:
                return MongolEntityTypes.archer();
            case RAIDER:
                return MongolEntityTypes.raider();
            case GUARD:
                return MongolEntityTypes.guard();
            case WARRIOR:
            default:
                return MongolEntityTypes.warrior();
        }
    }

    /**
     * Translates the game difficulty into the planner's band, treating NORMAL and any other value
     * as NORMAL.
     */
    private static DifficultyBand difficulty(Difficulty difficulty) {
        switch (difficulty) {
            case PEACEFUL:
                return DifficultyBand.PEACEFUL;
            case EASY:
                return DifficultyBand.EASY;
            case HARD:
                return DifficultyBand.HARD;
            case NORMAL:
            default:
                return DifficultyBand.NORMAL;
        }
    }

    /**
     * Sends the message to every player in this level within the given radius of the block's
     * center. The distance is compared in squared form, so a radius of 128 means 16,384.
     */
    private static void announceNear(ServerLevel level, BlockPos position, Component message, double radius) {
        double radiusSqr = radius * radius;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(position.getX() + 0.5, position.getY(), position.getZ() + 0.5) <= radiusSqr) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Immutable pair of target kind and position, produced by chooseTarget and consumed by
     * startInvasion.
     */
    private static final class Target {
        private final MongoliansSavedData.TargetType type;
        private final BlockPos position;

        private Target(MongoliansSavedData.TargetType type, BlockPos position) {
            this.type = type;
            this.position = position;
        }
    }
}
