/*
 * Tests the trader schedule, and the persistence of a peaceful Mongol village across a restart.
 * Each test writes a properties file into the shared config folder before a Fabric test server
 * starts. The AfterEach hook deletes that file so later tests see defaults. Both tests disable
 * invasions so no invading Mongols are spawned.
 */
package com.zalrerix.mongolians.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;
import com.zalrerix.mongolians.entity.MongolGuardEntity;
import com.zalrerix.mongolians.entity.MongolTraderEntity;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InvasionManagerTest {
    private static final Path CONFIG = Path.of("config", "mongolians-server.properties");

    @AfterEach
    void dropConfig() throws IOException {
        Files.deleteIfExists(CONFIG);
    }

    /**
     * Writes each argument as one line of the properties file. It must run before the server is
     * created, because the values are read when the server starts.
     */
    private static void config(String... lines) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, List.of(lines));
    }

    @Test
    void scheduledTraderArrivesWhenDueAndWaitsWhileOneIsNear(@TempDir Path world) throws IOException {
        config("enableInvasions=false", "minTraderCooldown=30000", "maxTraderCooldown=30000");
        try (TestServer s = TestServer.fabric(world)) {
            MongoliansSavedData.PlayerProgress progress = s.data().player(s.player.getUUID());
            s.tick(200);
            // Trace: with both trader cooldowns at 30000, the first schedule set by tick 200 is
            // 30200.
            assertEquals(30_200, progress.nextTraderTick);
            // At tick 30199 no trader is within 192 blocks. One more tick reaches 30200: exactly
            // one trader arrives and the next is scheduled 30000 later, at 60200.
            s.tick(29_999);
            assertTrue(s.near(MongolTraderEntity.class, 192).isEmpty());
            s.tick(1);
            assertEquals(1, s.near(MongolTraderEntity.class, 192).size());
            assertEquals(60_200, progress.nextTraderTick);
            // Moving the due tick to 30400 while that trader is still near: at tick 30400 no
            // second trader spawns. The due tick becomes 54400, which is 24000 past 30400.
            progress.nextTraderTick = 30_400;
            s.tick(200);
            assertEquals(1, s.near(MongolTraderEntity.class, 192).size());
            assertEquals(54_400, progress.nextTraderTick);
        }
    }

    @Test
    void peacefulVillageRecordComesBackAndInspectionSpawnsNoSecondPopulation(@TempDir Path world) throws IOException {
        config("enableInvasions=false", "enablePeacefulMongolVillages=true");
        UUID painted;
        try (TestServer s = TestServer.fabric(world)) {
            // Both server runs use the same world folder, so the second run loads what the first
            // saved.
            s.run("place structure minecraft:village_desert 0 64 30");
            assertEquals(1, s.runAsPlayer("mongolians peaceful"));
            MongolCivilianEntity civilian = s.near(MongolCivilianEntity.class, 64).get(0);
            // Painting one civilian's hands and keeping its UUID lets the second run check that
            // this entity state also survived.
            civilian.setHandsPaintedRed(true);
            painted = civilian.getUUID();
        }
        try (TestServer s = TestServer.fabric(world)) {
            MongoliansSavedData.VillageRecord record = s.data().villages().iterator().next();
            assertEquals(MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL, record.status);
            assertTrue(record.peacefulPopulationSpawned && record.peacefulDecorationPlaced);
            assertTrue(((MongolCivilianEntity) s.level().getEntity(painted)).isHandsPaintedRed());
            List<MongolGuardEntity> guards = s.near(MongolGuardEntity.class, 64);
            // Exactly two guards are expected, each tied to the village record's id with a home
            // radius of 24.
            assertEquals(2, guards.size());
            for (MongolGuardEntity guard : guards) {
                assertTrue(guard.isPeacefulVillageGuard());
                assertEquals(record.id, guard.getPeacefulVillageId());
                assertEquals(24, guard.getHomeRadius());
            }
            int civilians = s.near(MongolCivilianEntity.class, 64).size();
            // After 400 more ticks the civilian and guard counts must be unchanged, which matches
            // the saved population-spawned flag.
            s.tick(400);
            assertEquals(civilians, s.near(MongolCivilianEntity.class, 64).size());
            assertEquals(2, s.near(MongolGuardEntity.class, 64).size());
        }
    }
}
