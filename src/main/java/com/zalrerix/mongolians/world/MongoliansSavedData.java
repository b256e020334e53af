/*
 * Keeps this mod's per-world state in one saved-data entry in the overworld's data storage:
 * per-player progress, active invasions and village records. get() returns the stored instance or
 * creates an empty one. The codec turns the object into a root CompoundTag and back through load
 * and save, which each handle three lists of compound tags built by the nested classes. The put,
 * remove and player methods call setDirty themselves, but this class never flags changes made
 * directly to the public fields of a returned record, so the caller must call setDirty after such
 * changes.
 */
package com.zalrerix.mongolians.world;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class MongoliansSavedData extends SavedData {
    /**
     * Written under "DataVersion" on every save.
     */
    private static final int DATA_VERSION = 7;
    /**
     * One list codec serves the three top-level lists and the per-invasion missing-members list.
     */
    private static final Codec<List<CompoundTag>> COMPOUND_LIST_CODEC = CompoundTag.CODEC.listOf();

    /**
     * Decoding runs load and encoding runs save, so the saved form of the whole object is a single
     * CompoundTag.
     */
    public static final Codec<MongoliansSavedData> CODEC = CompoundTag.CODEC.xmap(MongoliansSavedData::load, MongoliansSavedData::save);
    /**
     * The no-argument constructor reference supplies an empty instance when nothing has been saved
     * yet.
     */
    public static final SavedDataType<MongoliansSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("mongolians", "mongolians_state"),
            MongoliansSavedData::new,
            CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    /**
     * All three maps keep insertion order, so save writes each list in the order its entries were
     * first added.
     */
    private final Map<UUID, PlayerProgress> players = new LinkedHashMap<>();
    private final Map<UUID, ActiveInvasion> invasions = new LinkedHashMap<>();
    private final Map<String, VillageRecord> villages = new LinkedHashMap<>();

    /**
     * Always reads from the overworld's storage, so every dimension on a server shares one
     * instance.
     */
    public static MongoliansSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * A missing list reads as empty, and any entry whose load returns null is skipped. If two
     * entries share an id, the later value replaces the earlier one but keeps the first one's
     * position, because LinkedHashMap keeps a key's original order when it is put again.
     */
    private static MongoliansSavedData load(CompoundTag root) {
        MongoliansSavedData data = new MongoliansSavedData();
        for (CompoundTag tag : root.read("Players", COMPOUND_LIST_CODEC).orElse(List.of())) {
            PlayerProgress progress = PlayerProgress.load(tag);
            if (progress != null) {
                data.players.put(progress.playerId, progress);
            }
        }
        for (CompoundTag tag : root.read("Invasions", COMPOUND_LIST_CODEC).orElse(List.of())) {
            ActiveInvasion invasion = ActiveInvasion.load(tag);
            if (invasion != null) {
                data.invasions.put(invasion.id, invasion);
            }
        }
        for (CompoundTag tag : root.read("Villages", COMPOUND_LIST_CODEC).orElse(List.of())) {
            VillageRecord village = VillageRecord.load(tag);
            if (village != null) {
                data.villages.put(village.id, village);
            }
        }
        return data;
    }

    /**
     * Stores the records' own save output as given; any clamping or filtering happens inside each
     * record's save or load.
     */
    private CompoundTag save() {
        CompoundTag root = new CompoundTag();
        root.putInt("DataVersion", DATA_VERSION);
        root.store("Players", COMPOUND_LIST_CODEC, players.values().stream().map(PlayerProgress::save).toList());
        root.store("Invasions", COMPOUND_LIST_CODEC, invasions.values().stream().map(ActiveInvasion::save).toList());
        root.store("Villages", COMPOUND_LIST_CODEC, villages.values().stream().map(VillageRecord::save).toList());
        return root;
    }

    /**
     * Never returns null: an unknown id gets a new record with every counter at zero, and the map
     * is marked dirty so that record is saved.
     */
    public PlayerProgress player(UUID id) {
        var value = players.get(id);
        if (value == null) {
            value = new PlayerProgress(id);
            players.put(id, value);
            setDirty();
        }
        return value;
    }

    /**
     * Returns null when no invasion has this id.
     */
    public ActiveInvasion invasion(UUID id) {
        return invasions.get(id);
    }

    /**
     * Returns a copy, so callers can call removeInvasion while they iterate over the result.
     */
    public Collection<ActiveInvasion> invasions() {
        return new ArrayList<>(invasions.values());
    }

    /**
     * Scans every invasion in insertion order and returns the first one owned by the player, or
     * null. If one player has several invasions, only the oldest is found.
     */
    public ActiveInvasion invasionForPlayer(UUID playerId) {
        for (ActiveInvasion invasion : invasions.values()) {
            if (invasion.playerId.equals(playerId)) {
                return invasion;
            }
        }
        return null;
    }

    /**
     * An invasion with the same id is replaced.
     */
    public void putInvasion(ActiveInvasion invasion) {
        invasions.put(invasion.id, invasion);
        setDirty();
    }

    /**
     * Marks dirty only when something was actually removed; an unknown id returns null and changes
     * nothing.
     */
    public ActiveInvasion removeInvasion(UUID id) {
        ActiveInvasion removed = invasions.remove(id);
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    /**
     * Returns null when no village has this id.
     */
    public VillageRecord village(String id) {
        return villages.get(id);
    }

    /**
     * Returns a copy, like invasions().
     */
    public Collection<VillageRecord> villages() {
        return new ArrayList<>(villages.values());
    }

    /**
     * A record with the same id is replaced.
     */
    public void putVillage(VillageRecord record) {
        villages.put(record.id, record);
        setDirty();
    }

    /**
     * Only player() and load can create one, because the constructor is private.
     */
    public static final class PlayerProgress {
        public final UUID playerId;
        public int invasionLevel;
        public long nextInvasionTick;
        public long nextTraderTick;
        public int genghisDefeats;

        private PlayerProgress(UUID playerId) {
            this.playerId = playerId;
        }

        /**
         * An entry without a readable "Player" UUID gives null, so the outer load drops it.
         * Negative numbers are raised to zero; for example, a stored Level of -3 loads as 0.
         */
        private static PlayerProgress load(CompoundTag tag) {
            var player = tag.read("Player", UUIDUtil.CODEC).orElse(null);
            if (player == null) {
                return null;
            }
            var result = new PlayerProgress(player);
            result.invasionLevel = Math.max(0, tag.getIntOr("Level", 0));
            result.nextInvasionTick = Math.max(0L, tag.getLongOr("NextInvasion", 0L));
            result.nextTraderTick = Math.max(0L, tag.getLongOr("NextTrader", 0L));
            result.genghisDefeats = Math.max(0, tag.getIntOr("GenghisDefeats", 0));
            return result;
        }

        /**
         * Writes the values as they are, so a negative value set at runtime is saved and only
         * clamped on the next load.
         */
        private CompoundTag save() {
            var tag = new CompoundTag();
            tag.store("Player", UUIDUtil.CODEC, playerId);
            tag.putInt("Level", invasionLevel);
            tag.putLong("NextInvasion", nextInvasionTick);
            tag.putLong("NextTrader", nextTraderTick);
            tag.putInt("GenghisDefeats", genghisDefeats);
            return tag;
        }
    }

    /**
     * Saved by constant name, so renaming or removing a constant makes old saves load as VILLAGE.
     */
    public enum TargetType {
        HOME,
        VILLAGE
    }

    public static final class ActiveInvasion {
        public final UUID id;
        public final UUID playerId;
        public final TargetType targetType;
        public final BlockPos target;
        public final long startedTick;
        public long lastPlayerNearbyTick;
        public UUID leaderId;
        public final Set<UUID> members = new LinkedHashSet<>();
        public final Map<UUID, Long> missingMembersSince = new LinkedHashMap<>();

        /**
         * The last-nearby tick starts equal to the start tick. The target is made immutable so
         * later changes to the caller's position cannot move it.
         */
        public ActiveInvasion(UUID id, UUID playerId, TargetType targetType, BlockPos target, long startedTick) {
            this.id = id;
            this.playerId = playerId;
            this.targetType = targetType;
            this.target = target.immutable();
            this.startedTick = startedTick;
            this.lastPlayerNearbyTick = startedTick;
        }

        /**
         * Id, Player and Target are required; without any of them the invasion is dropped.
         * "Started" defaults to 0, and "LastNearby" defaults to the loaded start tick.
         */
        private static ActiveInvasion load(CompoundTag tag) {
            var id = tag.read("Id", UUIDUtil.CODEC).orElse(null);
            var player = tag.read("Player", UUIDUtil.CODEC).orElse(null);
            var target = tag.read("Target", BlockPos.CODEC).orElse(null);
            if (id == null || player == null || target == null) {
                return null;
            }
            TargetType type;
            try {
                // A missing key uses VILLAGE, and an unknown name throws, which the catch also
                // turns into VILLAGE.
                type = TargetType.valueOf(tag.getStringOr("TargetType", TargetType.VILLAGE.name()));
            } catch (IllegalArgumentException ignored) {
                type = TargetType.VILLAGE;
            }
            var result = new ActiveInvasion(id, player, type, target, tag.getLongOr("Started", 0L));
            result.lastPlayerNearbyTick = tag.getLongOr("LastNearby", result.startedTick);
            result.leaderId = tag.read("Leader", UUIDUtil.CODEC).orElse(null);
            // Members must be filled before the loop below, because a missing-member entry is kept
            // only when its UUID is already a member.
            result.members.addAll(tag.read("Members", UUIDUtil.CODEC.listOf()).orElse(List.of()));
            for (CompoundTag missingTag : tag.read("MissingMembers", COMPOUND_LIST_CODEC).orElse(List.of())) {
                var memberId = missingTag.read("Member", UUIDUtil.CODEC).orElse(null);
                // A missing "Since" reads as -1, so the check below drops that entry along with
                // any other negative value.
                long missingSince = missingTag.getLongOr("Since", -1L);
                if (memberId == null || missingSince < 0L || !result.members.contains(memberId)) {
                    continue;
                }
                result.missingMembersSince.put(memberId, missingSince);
            }
            return result;
        }

        /**
         * Leader is written only when set, so an unset leader loads back as null.
         */
        private CompoundTag save() {
            var tag = new CompoundTag();
            tag.store("Id", UUIDUtil.CODEC, id);
            tag.store("Player", UUIDUtil.CODEC, playerId);
            tag.putString("TargetType", targetType.name());
            tag.store("Target", BlockPos.CODEC, target);
            tag.putLong("Started", startedTick);
            tag.putLong("LastNearby", lastPlayerNearbyTick);
            if (leaderId != null) {
                tag.store("Leader", UUIDUtil.CODEC, leaderId);
            }
            tag.store("Members", UUIDUtil.CODEC.listOf(), List.copyOf(members));
            List<CompoundTag> missingMembers = new ArrayList<>();
            // Skips missing-member entries whose UUID has left members. Negative times are written
            // as 0, so they pass the load check; for example, -5 is saved as 0.
            for (Map.Entry<UUID, Long> entry : missingMembersSince.entrySet()) {
                if (!members.contains(entry.getKey())) {
                    continue;
                }
                var missingTag = new CompoundTag();
                missingTag.store("Member", UUIDUtil.CODEC, entry.getKey());
                missingTag.putLong("Since", Math.max(0L, entry.getValue()));
                missingMembers.add(missingTag);
            }
            tag.store("MissingMembers", COMPOUND_LIST_CODEC, missingMembers);
            return tag;
        }
    }

    /**
     * Saved by constant name; an unknown name loads as CLEAR.
     */
    public enum VillageStatus {
        CLEAR,
        OCCUPIED,
        LIBERATED,
        PEACEFUL_MONGOL
    }

    public static final class VillageRecord {
        public final String id;
        public final BlockPos center;
        public VillageStatus status;
        public boolean garrisonSpawned;
        public long nextGarrisonAttemptTick;
        public boolean princeEstablished;
        public UUID princeId;
        public long nextPrinceAttemptTick;
        public boolean peacefulRollProcessed;
        public boolean peacefulPopulationSpawned;
        public boolean peacefulDecorationPlaced;
        public boolean peacefulGolemSpawned;
        public int peacefulGolemSpawnAttempts;
        public long nextPeacefulGolemAttemptTick;
        public boolean peacefulHorsesSpawned;
        public int peacefulHorseTargetCount;
        public int peacefulHorseSpawnAttempts;
        public long nextPeacefulHorseAttemptTick;
        public final Set<UUID> members = new LinkedHashSet<>();
        public final Set<UUID> peacefulHorseMembers = new LinkedHashSet<>();

        public VillageRecord(String id, BlockPos center, VillageStatus status) {
            this.id = id;
            this.center = center.immutable();
            this.status = status;
        }

        /**
         * Id and Center are required; without either the village is dropped. Every flag, counter
         * and tick that is absent falls back to false or 0, and negative ticks and counts are
         * raised to 0.
         */
        private static VillageRecord load(CompoundTag tag) {
            var id = tag.getString("Id").orElse(null);
            var center = tag.read("Center", BlockPos.CODEC).orElse(null);
            if (id == null || center == null) {
                return null;
            }
            VillageStatus status;
            try {
                // A missing key uses CLEAR, and an unknown name throws, which the catch also turns
                // into CLEAR.
                status = VillageStatus.valueOf(tag.getStringOr("Status", VillageStatus.CLEAR.name()));
            } catch (IllegalArgumentException ignored) {
                status = VillageStatus.CLEAR;
            }
            var result = new VillageRecord(id, center, status);
            result.garrisonSpawned = tag.getBooleanOr("GarrisonSpawned", false);
            result.nextGarrisonAttemptTick = Math.max(0L, tag.getLongOr("NextGarrisonAttempt", 0L));
            result.princeEstablished = tag.getBooleanOr("PrinceEstablished", false);
            result.princeId = tag.read("PrinceId", UUIDUtil.CODEC).orElse(null);
            result.nextPrinceAttemptTick = Math.max(0L, tag.getLongOr("NextPrinceAttempt", 0L));
            // When the key is absent, a PEACEFUL_MONGOL village is treated as already rolled and
            // any other status as not rolled.
            result.peacefulRollProcessed = tag.getBooleanOr("PeacefulRollProcessed", status == VillageStatus.PEACEFUL_MONGOL);
            result.peacefulPopulationSpawned = tag.getBooleanOr("PeacefulPopulationSpawned", false);
            result.peacefulDecorationPlaced = tag.getBooleanOr("PeacefulDecorationPlaced", false);
            result.peacefulGolemSpawned = tag.getBooleanOr("PeacefulGolemSpawned", false);
            result.peacefulGolemSpawnAttempts = Math.max(0, tag.getIntOr("PeacefulGolemSpawnAttempts", 0));
            result.nextPeacefulGolemAttemptTick = Math.max(0L, tag.getLongOr("NextPeacefulGolemAttempt", 0L));
            result.peacefulHorsesSpawned = tag.getBooleanOr("PeacefulHorsesSpawned", false);
            // Clamped to 0 through 4; for example, a stored 7 loads as 4 and -2 loads as 0.
            result.peacefulHorseTargetCount = Math.max(0, Math.min(4, tag.getIntOr("PeacefulHorseTargetCount", 0)));
            result.peacefulHorseSpawnAttempts = Math.max(0, tag.getIntOr("PeacefulHorseSpawnAttempts", 0));
            result.nextPeacefulHorseAttemptTick = Math.max(0L, tag.getLongOr("NextPeacefulHorseAttempt", 0L));
            result.members.addAll(tag.read("Members", UUIDUtil.CODEC.listOf()).orElse(List.of()));
            result.peacefulHorseMembers.addAll(tag.read("PeacefulHorseMembers", UUIDUtil.CODEC.listOf()).orElse(List.of()));
            return result;
        }

        /**
         * PrinceId is written only when set. Other fields are written as they are, and the horse
         * count is clamped only on the next load.
         */
        private CompoundTag save() {
            var tag = new CompoundTag();
            tag.putString("Id", id);
            tag.store("Center", BlockPos.CODEC, center);
            tag.putString("Status", status.name());
            tag.putBoolean("GarrisonSpawned", garrisonSpawned);
            tag.putLong("NextGarrisonAttempt", nextGarrisonAttemptTick);
            tag.putBoolean("PrinceEstablished", princeEstablished);
            if (princeId != null) {
                tag.store("PrinceId", UUIDUtil.CODEC, princeId);
            }
            tag.putLong("NextPrinceAttempt", nextPrinceAttemptTick);
            tag.putBoolean("PeacefulRollProcessed", peacefulRollProcessed);
            tag.putBoolean("PeacefulPopulationSpawned", peacefulPopulationSpawned);
            tag.putBoolean("PeacefulDecorationPlaced", peacefulDecorationPlaced);
            tag.putBoolean("PeacefulGolemSpawned", peacefulGolemSpawned);
            tag.putInt("PeacefulGolemSpawnAttempts", peacefulGolemSpawnAttempts);
            tag.putLong("NextPeacefulGolemAttempt", nextPeacefulGolemAttemptTick);
            tag.putBoolean("PeacefulHorsesSpawned", peacefulHorsesSpawned);
            tag.putInt("PeacefulHorseTargetCount", peacefulHorseTargetCount);
            tag.putInt("PeacefulHorseSpawnAttempts", peacefulHorseSpawnAttempts);
            tag.putLong("NextPeacefulHorseAttempt", nextPeacefulHorseAttemptTick);
            tag.store("Members", UUIDUtil.CODEC.listOf(), List.copyOf(members));
            tag.store("PeacefulHorseMembers", UUIDUtil.CODEC.listOf(), List.copyOf(peacefulHorseMembers));
            return tag;
        }
    }
}
