/*
 * Checks MongoliansSavedData persistence in two ways. In the first, one server run builds an
 * occupied village, a level-20 invasion with a boxed-in member, and a trader, then snapshots the
 * encoded data and every non-player entity tag. A second run on the same world must reproduce them
 * exactly. In the second, a hand-built tag with malformed, negative and unknown entries is
 * decoded, and the test checks which entries are dropped, clamped or replaced.
 */
package com.zalrerix.mongolians.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;
import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.core.MongolPrinceVariant;
import com.zalrerix.mongolians.entity.AbstractMongolEntity;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;
import com.zalrerix.mongolians.entity.MongolTraderEntity;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongoliansSavedDataTest {
    @Test
    void savedDataAndAssignmentsComeBackAfterRestart(@TempDir Path world) {
        CompoundTag data;
        Map<UUID, CompoundTag> entities = new HashMap<>();
        UUID stalled;
        UUID trader;
        try (TestServer s = TestServer.fabric(world)) {
            s.run("place structure minecraft:village_plains 200 64 0");
            s.run("tp Steve 200 65 0");
            assertEquals(1, s.runAsPlayer("mongolians occupy"));
            s.run("setblock 0 65 -60 minecraft:red_bed[facing=north,part=head]");
            s.run("spawnpoint Steve 0 65 -60");
            s.run("tp Steve 0 65 -60");
            s.run("mongolians level Steve 20");
            assertEquals(1, s.run("mongolians invasion Steve"));
            assertEquals(1, s.runAsPlayer("mongolians trader"));
            s.data().player(s.player.getUUID()).genghisDefeats = 3;
            // Marking the data dirty after the direct edit makes the changed defeat count part of
            // what is saved.
            s.data().setDirty();
            trader = s.near(MongolTraderEntity.class, 64).get(0).getUUID();
            // One invasion member is boxed in stone, using its mount's position if it rides, so
            // that its stall counter starts rising.
            AbstractMongolEntity boxed = s.near(AbstractMongolEntity.class, 80).stream()
                    .filter(m -> m.getInvasionId() != null).findFirst().orElseThrow();
            stalled = boxed.getUUID();
            BlockPos p = (boxed.getVehicle() != null ? boxed.getVehicle() : boxed).blockPosition();
            s.run(String.format("fill %d %d %d %d %d %d minecraft:stone", p.getX() - 1, p.getY(), p.getZ() - 1, p.getX() + 1, p.getY() + 3, p.getZ() + 1));
            s.run(String.format("fill %d %d %d %d %d %d minecraft:air", p.getX(), p.getY(), p.getZ(), p.getX(), p.getY() + 2, p.getZ()));
            // Moving the player 400 blocks away before ticking leaves the boxed member with no
            // player close by.
            s.run("tp Steve 0 65 -400");
            s.tick(250);
            // After 250 ticks the member's saved tag shows MongoliansStallTicks above zero, a
            // counter the restart must keep.
            assertTrue(ServerLevel.saveEntity(boxed).getIntOr("MongoliansStallTicks", 0) > 0);
            // Snapshots the encoded saved data and each non-player entity's tag, to compare
            // against the restarted world.
            data = (CompoundTag) MongoliansSavedData.CODEC.encode(s.data());
            for (Entity e : s.level().getAllEntities()) {
                if (!(e instanceof ServerPlayer)) entities.put(e.getUUID(), ServerLevel.saveEntity(e));
            }
        }
        try (TestServer s = TestServer.fabric(world)) {
            assertEquals(data, MongoliansSavedData.CODEC.encode(s.data()));
            // Every entity tag must come back equal to its snapshot. The entity's id string labels
            // any failure.
            entities.forEach((id, tag) -> assertEquals(tag, ServerLevel.saveEntity(s.level().getEntity(id)), tag.getStringOr("id", "")));
            MongoliansSavedData.PlayerProgress progress = s.data().player(s.player.getUUID());
            assertEquals(20, progress.invasionLevel);
            assertEquals(3, progress.genghisDefeats);
            assertTrue(progress.nextInvasionTick > 0 && progress.nextTraderTick > 0);
            MongoliansSavedData.ActiveInvasion invasion = s.data().invasionForPlayer(s.player.getUUID());
            assertTrue(invasion.members.contains(invasion.leaderId) && invasion.members.contains(stalled));
            for (UUID member : invasion.members) {
                assertEquals(invasion.id, ((AbstractMongolEntity) s.level().getEntity(member)).getInvasionId());
            }
            assertTrue(ServerLevel.saveEntity(s.level().getEntity(stalled)).getIntOr("MongoliansStallTicks", 0) > 0);
            MongoliansSavedData.VillageRecord village = s.data().villages().iterator().next();
            assertTrue(village.garrisonSpawned && village.princeEstablished);
            MongolPrinceEntity prince = (MongolPrinceEntity) s.level().getEntity(village.princeId);
            assertEquals(MongolPrinceVariant.CHAGATAI, prince.getVariant());
            assertEquals(village.id, prince.getOccupiedVillageId());
            for (UUID member : village.members) {
                assertEquals(village.id, ((AbstractMongolEntity) s.level().getEntity(member)).getOccupiedVillageId());
            }
            // The trader's despawn delay is 48000 minus the 250 ticks that ran, so the countdown
            // was saved rather than reset.
            assertEquals(48_000 - 250, ((MongolTraderEntity) s.level().getEntity(trader)).getDespawnDelay());
        }
    }

    /**
     * Codec for lists of compound tags, used to build the Players, Invasions, Villages and
     * MissingMembers lists.
     */
    private static final Codec<List<CompoundTag>> LIST = CompoundTag.CODEC.listOf();

    private static CompoundTag tag(Consumer<CompoundTag> fill) {
        CompoundTag tag = new CompoundTag();
        fill.accept(tag);
        return tag;
    }

    /**
     * Builds one missing-member entry from a member UUID and the tick it went missing.
     */
    private static CompoundTag missing(UUID member, long since) {
        return tag(t -> { t.store("Member", UUIDUtil.CODEC, member); t.putLong("Since", since); });
    }

    @Test
    void loadDropsIncompleteEntriesAndClampsValues() {
        // Fixed UUIDs let decoded entries be matched against the input.
        UUID player = new UUID(0, 1), member = new UUID(0, 2), stranger = new UUID(0, 3), id = new UUID(0, 4);
        CompoundTag root = new CompoundTag();
        // The first player entry has an unparsable UUID and is dropped. The second has negative
        // level, ticks and defeats, which all load as 0.
        root.store("Players", LIST, List.of(tag(t -> t.putString("Player", "not-a-uuid")), tag(t -> {
            t.store("Player", UUIDUtil.CODEC, player);
            t.putInt("Level", -5);
            t.putLong("NextInvasion", -1L);
            t.putLong("NextTrader", -1L);
            t.putInt("GenghisDefeats", -2);
        })));
        // The first invasion lacks a target and is dropped. The second has the unknown TargetType
        // CASTLE, loads as VILLAGE and has no leader. Of its missing entries only member with
        // since 5 remains: stranger is not a member, and member's second entry with since -3 does
        // not replace it.
        root.store("Invasions", LIST, List.of(tag(t -> { t.store("Id", UUIDUtil.CODEC, member); t.store("Player", UUIDUtil.CODEC, player); }), tag(t -> {
            t.store("Id", UUIDUtil.CODEC, id);
            t.store("Player", UUIDUtil.CODEC, player);
            t.store("Target", BlockPos.CODEC, BlockPos.ZERO);
            t.putString("TargetType", "CASTLE");
            t.store("Members", UUIDUtil.CODEC.listOf(), List.of(member));
            t.store("MissingMembers", LIST, List.of(missing(member, 5), missing(member, -3), missing(stranger, 7)));
        })));
        // The village without a Center is dropped. v has the unknown status RUINED, which loads as
        // CLEAR; its horse target 7 becomes 4, and its golem attempts -1 and garrison tick -4
        // become 0.
        root.store("Villages", LIST, List.of(tag(t -> t.putString("Id", "no-center")), tag(t -> {
            t.putString("Id", "v");
            t.store("Center", BlockPos.CODEC, BlockPos.ZERO);
            t.putString("Status", "RUINED");
            t.putInt("PeacefulHorseTargetCount", 7);
            t.putInt("PeacefulGolemSpawnAttempts", -1);
            t.putLong("NextGarrisonAttempt", -4L);
        }), tag(t -> {
            t.putString("Id", "w");
            t.store("Center", BlockPos.CODEC, BlockPos.ZERO);
            t.putString("Status", "PEACEFUL_MONGOL");
            t.putInt("PeacefulHorseTargetCount", -2);
        })));

        MongoliansSavedData data = MongoliansSavedData.CODEC.decode(root);
        // Re-encoding shows that only the one valid player entry survived the load.
        assertEquals(1, ((CompoundTag) MongoliansSavedData.CODEC.encode(data)).getListOrEmpty("Players").size());
        MongoliansSavedData.PlayerProgress progress = data.player(player);
        assertEquals(List.of(0L, 0L, 0L, 0L), List.of((long) progress.invasionLevel, progress.nextInvasionTick,
                progress.nextTraderTick, (long) progress.genghisDefeats));
        assertEquals(1, data.invasions().size());
        MongoliansSavedData.ActiveInvasion invasion = data.invasion(id);
        assertEquals(MongoliansSavedData.TargetType.VILLAGE, invasion.targetType);
        assertNull(invasion.leaderId);
        assertEquals(Map.of(member, 5L), invasion.missingMembersSince);
        assertEquals(List.of("v", "w"), data.villages().stream().map(v -> v.id).toList());
        MongoliansSavedData.VillageRecord v = data.village("v"), w = data.village("w");
        assertEquals(MongoliansSavedData.VillageStatus.CLEAR, v.status);
        assertEquals(List.of(4, 0, 0), List.of(v.peacefulHorseTargetCount, v.peacefulGolemSpawnAttempts, (int) v.nextGarrisonAttemptTick));
        assertEquals(0, w.peacefulHorseTargetCount);
        assertTrue(w.peacefulRollProcessed && !v.peacefulRollProcessed);
    }
}
