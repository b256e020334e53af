/*
 * Runs whole invasions on a Fabric test server. Each test writes its properties through start,
 * gives the player a bed home with home, sets the invasion level and forces an invasion by
 * command. It then inspects the spawned Mongols, the ActiveInvasion and PlayerProgress records in
 * saved data, and the chat output. The invasion and progress helpers look records up afresh on
 * each call, so a null from invasion means the record was removed.
 */
package com.zalrerix.mongolians.world;

import static org.junit.jupiter.api.Assertions.*;

import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.core.LeaderBalance;
import com.zalrerix.mongolians.core.WarStandardPolicy;
import com.zalrerix.mongolians.entity.AbstractMongolEntity;
import com.zalrerix.mongolians.entity.GenghisKhanEntity;
import com.zalrerix.mongolians.entity.MongolArcherEntity;
import com.zalrerix.mongolians.entity.MongolHorseEntity;
import com.zalrerix.mongolians.entity.MongolWarriorEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5, 11, 13 and 16: forced and scheduled invasions, their life and clean-ups, Peaceful removal. */
class InvasionTest {
    /**
     * This path is relative to the working directory and shared with other test classes, which is
     * why stop deletes it.
     */
    private static final Path CONFIG = Path.of("config", "mongolians-server.properties");
    private static final BlockPos HOME = new BlockPos(0, 65, 0);
    /**
     * JUnit injects a fresh temporary directory for each test, so every test starts in a new
     * world.
     */
    @TempDir Path world;
    private TestServer s;

    /**
     * Must be called once per test before any other helper, because the helpers all use s. With no
     * arguments it writes an empty file, leaving every setting at its default.
     */
    private void start(String... config) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, List.of(config));
        s = TestServer.fabric(world);
    }

    @AfterEach
    void stop() throws IOException {
        // s stays null when a test failed before start created the server.
        if (s != null) s.close();
        Files.deleteIfExists(CONFIG);
    }

    private void home() {
        // The bed head at the origin plus the spawnpoint on it give the player a home at HOME,
        // which a forced invasion then targets.
        s.run("setblock 0 65 0 minecraft:red_bed[facing=north,part=head]");
        s.run("spawnpoint Steve 0 65 0");
    }

    private void invade(int level) {
        home();
        s.run("mongolians level Steve " + level);
        // The command returns 1 when an invasion starts and 0 when it is refused, as later tests
        // check.
        assertEquals(1, s.run("mongolians invasion Steve"));
    }

    private MongoliansSavedData.ActiveInvasion invasion() {
        return s.data().invasionForPlayer(s.player.getUUID());
    }

    private MongoliansSavedData.PlayerProgress progress() {
        return s.data().player(s.player.getUUID());
    }

    private List<AbstractMongolEntity> mongols() {
        // A radius of 80 reaches past the 47.5-block maximum leader distance asserted below, plus
        // the 8-block escort spread.
        return s.near(AbstractMongolEntity.class, 80);
    }

    @Test
    void forcedInvasionSpawnsLeaderAndEscortNearHome() throws IOException {
        start();
        invade(1);
        List<AbstractMongolEntity> all = mongols();
        GenghisKhanEntity genghis = (GenghisKhanEntity) all.stream().filter(m -> m instanceof GenghisKhanEntity).findFirst().orElseThrow();
        // Leader stats come from LeaderBalance for the invasion level. Health, damage, armor and
        // speed must all match level 1, and health equal to max health shows the leader spawned
        // unhurt.
        LeaderBalance.Stats stats = LeaderBalance.forInvasionLevel(1);
        assertEquals(stats.maxHealth, genghis.getHealth(), 1e-6);
        assertEquals(stats.maxHealth, genghis.getMaxHealth(), 1e-6);
        assertEquals(stats.attackDamage, genghis.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(stats.armor, genghis.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(stats.movementSpeed, genghis.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // Distance is measured horizontally from the bed block's centre at 0.5, 0.5.
        double distance = Math.hypot(genghis.getX() - 0.5, genghis.getZ() - 0.5);
        assertTrue(distance >= 28.5 && distance <= 47.5, "Genghis " + distance + " blocks from home");

        List<AbstractMongolEntity> escort = all.stream().filter(m -> m != genghis).toList();
        assertTrue(escort.size() >= 2 && escort.size() <= 4, "escort " + escort);
        for (AbstractMongolEntity m : escort) {
            assertInstanceOf(MongolWarriorEntity.class, m);
            assertTrue(m.getMainHandItem().is(Items.IRON_SWORD));
            assertTrue(m.distanceTo(genghis) <= 8.0, "escort spread " + m.distanceTo(genghis));
        }
        // The number of escorts carrying the war standard must match
        // WarStandardPolicy.bearerCount, given the escort size for both arguments.
        assertEquals(WarStandardPolicy.bearerCount(escort.size(), escort.size()),
                escort.stream().filter(AbstractMongolEntity::hasWarStandard).count());

        MongoliansSavedData.ActiveInvasion invasion = invasion();
        assertEquals(genghis.getUUID(), invasion.leaderId);
        assertEquals(HOME, invasion.target);
        assertEquals(MongoliansSavedData.TargetType.HOME, invasion.targetType);
        Set<UUID> ids = new HashSet<>();
        all.forEach(m -> ids.add(m.getUUID()));
        // The record's member set must equal the UUIDs of leader and escort exactly, and every mob
        // must carry the invasion id, so the link holds in both directions.
        assertEquals(ids, invasion.members);
        all.forEach(m -> assertEquals(invasion.id, m.getInvasionId()));
        assertTrue(s.output().contains("[Chat -> Steve] A Mongol army is marching toward you!"));
        s.runAsPlayer("mongolians status");
        assertTrue(s.output().contains("level=1, genghisDefeats=0") && s.output().contains("active=" + invasion.id));

        // A second forced invasion is refused while one is active. It leaves the same record
        // object and the same number of Mongols.
        assertEquals(0, s.run("mongolians invasion Steve"), "refused while one is active");
        assertSame(invasion, invasion());
        assertEquals(all.size(), mongols().size());
    }

    @Test
    void forcedInvasionRefusedWithoutTargetAndInPeaceful() throws IOException {
        start();
        // With no bed and no village there is no target, so the command returns 0. After a home is
        // set, peaceful difficulty still refuses.
        assertEquals(0, s.run("mongolians invasion Steve"), "no bed home, no village");
        home();
        s.run("difficulty peaceful");
        assertEquals(0, s.run("mongolians invasion Steve"), "peaceful");
        assertNull(invasion());
        assertTrue(mongols().isEmpty());
    }

    @Test
    void genghisKilledByOwnerRaisesLevelAndLastDeathEndsInvasion() throws IOException {
        start();
        invade(1);
        MongoliansSavedData.ActiveInvasion invasion = invasion();
        // Damage credited to the owner kills the leader: level goes from 1 to 2 and defeats from 0
        // to 1. The invasion record stays while escorts live.
        s.run("damage " + invasion.leaderId + " 1000 by Steve");
        assertEquals(2, progress().invasionLevel);
        assertEquals(1, progress().genghisDefeats);
        assertTrue(s.output().contains("[Chat -> Steve] Genghis Khan is beaten. Invasion level is now 2."));
        assertSame(invasion, invasion(), "the escort still fights");
        // A copy is iterated because deaths remove members from the live set. Only after the last
        // member dies is the record gone, and the level stays at 2.
        for (UUID id : List.copyOf(invasion.members)) s.run("damage " + id + " 1000 by Steve");
        assertNull(invasion());
        assertEquals(2, progress().invasionLevel);
    }

    @Test
    void stalledMobIsRemovedAndOwnerRetried() throws IOException {
        start();
        invade(0);
        GenghisKhanEntity genghis = (GenghisKhanEntity) mongols().get(0);
        BlockPos p = genghis.blockPosition();
        int x = p.getX(), y = p.getY(), z = p.getZ();
        // Encases the leader in a 3x3 stone box three blocks high, then clears the two-block
        // column it stands in, so it cannot move.
        s.run("fill " + (x - 1) + " " + y + " " + (z - 1) + " " + (x + 1) + " " + (y + 2) + " " + (z + 1) + " minecraft:stone");
        s.run("fill " + x + " " + y + " " + z + " " + x + " " + (y + 1) + " " + z + " minecraft:air");
        // Ticks in steps of 100 for at most 7000 ticks, stopping once the leader is removed.
        // Removal must not come before game time 6000.
        for (int i = 0; i < 70 && !genghis.isRemoved(); i++) s.tick(100);
        long now = s.level().getGameTime();
        assertTrue(genghis.isRemoved() && now >= 6000, "removed by " + now);
        // The owner's retry is scheduled just under 12000 ticks after the check. The window allows
        // for removal having happened earlier within the last 100-tick step.
        long wait = progress().nextInvasionTick - now;
        assertTrue(wait > 11_800 && wait <= 12_000, "retry in " + wait);
        assertNull(invasion());
    }

    @Test
    void orphanedMemberIsDiscardedWithItsMountAtItsCheck() throws IOException {
        // Chances of 1 make the leader and every soldier mounted, so the orphan has a horse that
        // must be removed with it.
        start("mountedGenghisChance=1", "mountedSoldierChance=1");
        invade(1);
        List<MongolWarriorEntity> warriors = s.near(MongolWarriorEntity.class, 80);
        MongolWarriorEntity orphan = warriors.get(0), kept = warriors.get(1);
        Entity orphanHorse = orphan.getVehicle(), keptHorse = kept.getVehicle();
        assertInstanceOf(MongolHorseEntity.class, orphanHorse);
        s.run("tp Steve 2000 65 2000");
        // Dropping the warrior's UUID from the record makes it an orphan, while it keeps its own
        // invasion id.
        invasion().members.remove(orphan.getUUID());
        // Trace: after 1199 ticks the orphan is alive, and the 1200th tick removes it and its
        // horse. The kept warrior still rides its living horse.
        s.tick(1199);
        assertTrue(orphan.isAlive(), "checked only every 1200 ticks");
        s.tick(1);
        assertTrue(orphan.isRemoved() && orphanHorse.isRemoved());
        assertTrue(kept.isAlive() && kept.getVehicle() == keptHorse && keptHorse.isAlive());
    }

    @Test
    void mountedArchersKeepShootingAfterTheirFirstVolleys() throws IOException {
        start("mountedSoldierChance=1");
        // Level 5 is used so the army includes archers; the level 1 test shows only sword
        // warriors.
        invade(5);
        List<AbstractMongolEntity> archers = mongols().stream().filter(m -> m instanceof MongolArcherEntity).toList();
        assertFalse(archers.isEmpty());
        archers.forEach(a -> assertInstanceOf(MongolHorseEntity.class, a.getVehicle()));
        s.tick(300);
        // Splitting the output on the arrow-spawn line gives one more piece than there are logged
        // arrows. The count after 900 ticks must exceed the count at 300.
        int fired = s.output().split("Added minecraft:arrow", -1).length;
        s.tick(600);
        assertTrue(s.output().split("Added minecraft:arrow", -1).length > fired, "no arrow after tick 300");
    }

    @Test
    void peacefulDifficultyRemovesHostileMongolsButKeepsGuards() throws IOException {
        start();
        // A village placed at the origin and made peaceful yields two guards. The home is put 110
        // blocks away, and the invasion launched there is told apart by its invasion id.
        s.run("place structure minecraft:village_desert 0 64 0");
        assertEquals(1, s.runAsPlayer("mongolians peaceful"));
        List<AbstractMongolEntity> guards = mongols().stream().filter(AbstractMongolEntity::isPeacefulVillageGuard).toList();
        assertEquals(2, guards.size());
        s.run("setblock 110 65 0 minecraft:red_bed[facing=north,part=head]");
        s.run("spawnpoint Steve 110 65 0");
        s.run("tp Steve 110.5 65 2.5");
        s.run("mongolians level Steve 1");
        assertEquals(1, s.run("mongolians invasion Steve"));
        List<AbstractMongolEntity> hostile = mongols().stream().filter(m -> m.getInvasionId() != null).toList();
        assertFalse(hostile.isEmpty());
        s.run("difficulty peaceful");
        // Two ticks after switching to peaceful, every hostile Mongol is removed and both guards
        // live. The record is gone, level and defeats are unchanged, and no death message appears,
        // so the mobs were discarded rather than killed.
        s.tick(2);
        hostile.forEach(m -> assertTrue(m.isRemoved()));
        guards.forEach(g -> assertTrue(g.isAlive()));
        assertNull(invasion());
        assertEquals(1, progress().invasionLevel);
        assertEquals(0, progress().genghisDefeats);
        assertFalse(s.output().contains(" died"));
    }

    @Test
    void scheduledInvasionStartsWhenCooldownIsDue() throws IOException {
        // Equal min and max cooldowns make the due tick exact: 200 + 24000.
        start("minInvasionCooldown=24000", "maxInvasionCooldown=24000");
        home();
        s.tick(200);
        assertEquals(200 + 24_000, progress().nextInvasionTick);
        assertNull(invasion());
        // Sprinting 23999 ticks stops one short. The next tick starts an invasion at HOME and
        // schedules the following one 24000 after 24200.
        s.run("tick sprint 23999");
        assertNull(invasion());
        s.run("tick sprint 1");
        assertNotNull(invasion());
        assertEquals(HOME, invasion().target);
        assertEquals(24_200 + 24_000, progress().nextInvasionTick);
    }
}
