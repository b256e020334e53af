/*
 * Checks that the server's own village inspection rolls each village once, using the configured
 * chances, and later only tends it. The first server, with chance 0, records the plains village as
 * clear. A second server on the same world, with chance 1, keeps that record clear and spawns no
 * Mongols there. Villages placed after that become occupied, with a garrison and prince, or
 * peaceful, with civilians and converted golems.
 */
package com.zalrerix.mongolians.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.entity.AbstractMongolEntity;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;
import com.zalrerix.mongolians.entity.MongolVillageGolemEntity;
import com.zalrerix.mongolians.world.MongoliansSavedData.VillageRecord;
import com.zalrerix.mongolians.world.MongoliansSavedData.VillageStatus;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageInspectionTest {
    static final Path CONFIG = Path.of("config", "mongolians-server.properties");
    @TempDir Path world;

    @AfterEach
    void dropConfig() throws Exception {
        Files.deleteIfExists(CONFIG);
    }

    private TestServer start(double chance) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Invasions and traders are off, so only the inspection can spawn Mongols. A chance of 0
        // is written as "0.0".
        Files.writeString(CONFIG, "enableInvasions=false\nenableMongolTraders=false\noccupiedVillageChance=" + chance
                + "\npeacefulMongolVillageChance=" + chance + "\n");
        return TestServer.fabric(world);
    }

    @Test
    void aVillageIsRolledOnceThenTended() throws Exception {
        try (TestServer s = start(0)) {
            s.run("place structure minecraft:village_plains 40 64 0");
            // 400 ticks give the inspection time to reach the new village.
            s.tick(400);
            assertEquals(VillageStatus.CLEAR, s.data().village("overworld:40,65,0").status);
        }
        // The same TempDir world is reused, so the first server's saved record survives into the
        // second server.
        try (TestServer s = start(1)) {
            s.tick(400);
            assertEquals(VillageStatus.CLEAR, s.data().village("overworld:40,65,0").status);
            assertEquals(0, s.near(AbstractMongolEntity.class, 90).size());

            s.run("place structure minecraft:village_plains 300 64 0");
            // Before ticking, the player is placed 30 blocks from each new village's key.
            s.run("tp Steve 300 65 30");
            s.tick(400);
            VillageRecord occupied = s.data().village("overworld:300,65,0");
            assertEquals(VillageStatus.OCCUPIED, occupied.status);
            assertTrue(occupied.garrisonSpawned);
            assertTrue(s.level().getEntity(occupied.princeId) instanceof MongolPrinceEntity);
            assertTrue(occupied.members.size() >= 5, "members " + occupied.members.size());

            s.run("place structure minecraft:village_desert -300 64 0");
            s.run("tp Steve -300 65 30");
            for (int i = 0; i < 6; i++) {
                IronGolem vanilla = EntityType.IRON_GOLEM.create(s.level(), EntitySpawnReason.STRUCTURE);
                // This lines up six vanilla iron golems every 3 blocks, from x -290.5 to -275.5 at
                // z 20.5.
                vanilla.snapTo(-290.5 + i * 3, 65, 20.5, 0, 0);
                s.level().addFreshEntity(vanilla);
            }
            s.tick(400);
            assertEquals(VillageStatus.PEACEFUL_MONGOL, s.data().village("overworld:-300,65,0").status);
            assertTrue(s.near(MongolCivilianEntity.class, 90).size() >= 3);
            // A difference of 2 from six vanilla golems matches the message's rule that one
            // inspection converts at most four of them.
            assertEquals(2, s.near(IronGolem.class, 90).size() - s.near(MongolVillageGolemEntity.class, 90).size(),
                    "at most four vanilla golems are converted by one inspection");
        }
    }
}
