/*
 * Runs the mod's occupy and peaceful commands on a test server that has a plains village placed at
 * 40 64 0, then checks the saved village record, the garrison entities and liberation. Each test
 * writes the config file before the server starts, and the AfterEach hook deletes it afterwards.
 * The garrison helper collects Mongol entities within 80 blocks that carry this village's id. The
 * tests compare that list with the record's member UUIDs.
 */
package com.zalrerix.mongolians.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.core.MongolPrinceVariant;
import com.zalrerix.mongolians.entity.AbstractMongolEntity;
import com.zalrerix.mongolians.entity.MongolArcherEntity;
import com.zalrerix.mongolians.entity.MongolGuardEntity;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;
import com.zalrerix.mongolians.entity.MongolRaiderEntity;
import com.zalrerix.mongolians.entity.MongolWarriorEntity;
import com.zalrerix.mongolians.world.MongoliansSavedData.VillageRecord;
import com.zalrerix.mongolians.world.MongoliansSavedData.VillageStatus;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OccupiedVillageTest {
    /**
     * The path is relative to the working directory, not to the temporary world, so the file
     * outlives the server and has to be deleted after each test.
     */
    static final Path CONFIG = Path.of("config", "mongolians-server.properties");
    /**
     * This is the record key for the village placed at 40 64 0; note that the key's y is 65.
     */
    static final String ID = "overworld:40,65,0";
    /**
     * JUnit gives each test a fresh directory, so every test starts from a new world.
     */
    @TempDir Path world;

    @AfterEach
    void dropConfig() throws Exception {
        Files.deleteIfExists(CONFIG);
    }

    private TestServer start() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Both chances are 0, so only the command changes the village's status; with
        // maxInvasionSize=5 the test expects a garrison of exactly five.
        Files.writeString(CONFIG, "maxInvasionSize=5\noccupiedVillageChance=0\npeacefulMongolVillageChance=0\n", StandardCharsets.UTF_8);
        TestServer s = TestServer.fabric(world);
        s.run("place structure minecraft:village_plains 40 64 0");
        return s;
    }

    private static List<AbstractMongolEntity> garrison(TestServer s) {
        // The id filter leaves out any Mongol nearby that does not belong to this village.
        return s.near(AbstractMongolEntity.class, 80).stream().filter(m -> ID.equals(m.getOccupiedVillageId())).toList();
    }

    @Test
    void occupyMakesPrinceAndGarrisonAndSecondCallOnlyBackfillsPrince() throws Exception {
        try (TestServer s = start()) {
            assertEquals(1, s.runAsPlayer("execute as Steve run mongolians occupy"));
            VillageRecord record = s.data().village(ID);
            assertEquals(VillageStatus.OCCUPIED, record.status);
            List<AbstractMongolEntity> garrison = garrison(s);
            assertEquals(5, garrison.size());
            // The record's members must equal the live garrison's UUIDs exactly, with none missing
            // and none extra.
            assertEquals(record.members, garrison.stream().map(AbstractMongolEntity::getUUID).collect(Collectors.toSet()));
            assertEquals(Set.of(MongolPrinceEntity.class, MongolWarriorEntity.class, MongolArcherEntity.class,
                    MongolRaiderEntity.class, MongolGuardEntity.class), garrison.stream().map(Object::getClass).collect(Collectors.toSet()));
            for (AbstractMongolEntity m : garrison) {
                // This is the horizontal distance from the centre of block 40,0. Every member must
                // stand in the ring from 3.5 to 19.5 blocks out.
                double d = Math.sqrt(Math.pow(m.getX() - 40.5, 2) + Math.pow(m.getZ() - 0.5, 2));
                assertTrue(d >= 3.5 && d <= 19.5, "distance " + d);
            }
            // The prince's UUID is name-based, built from a fixed prefix and the village id, so
            // the test can look the prince up directly.
            UUID princeId = UUID.nameUUIDFromBytes(("mongolians:occupied_prince:" + ID).getBytes(StandardCharsets.UTF_8));
            MongolPrinceEntity prince = (MongolPrinceEntity) s.level().getEntity(princeId);
            assertEquals(MongolPrinceVariant.forVillage(ID), prince.getVariant());
            assertEquals(princeId, record.princeId);
            assertTrue(prince.isCustomNameVisible());
            assertTrue(prince.getCustomName().getString().equalsIgnoreCase("Prince " + prince.getVariant().serializedName()));

            // A repeat call still succeeds but must leave the same garrison, in the same order.
            assertEquals(1, s.runAsPlayer("execute as Steve run mongolians occupy"));
            assertEquals(garrison, garrison(s));
            // A record whose prince slot was lost (as saved before princes existed): the call backfills it.
            prince.discard();
            s.tick(1);
            // These steps edit the record by hand so it looks like one that has no prince slot.
            record.members.remove(princeId);
            record.princeEstablished = false;
            record.princeId = null;
            assertEquals(1, s.runAsPlayer("execute as Steve run mongolians occupy"));
            assertEquals(5, garrison(s).size());
            // The backfilled prince gets the same deterministic UUID again.
            assertTrue(s.level().getEntity(princeId) instanceof MongolPrinceEntity);
            // The four survivors plus the new prince bring the member count back to 5.
            assertEquals(5, record.members.size());
        }
    }

    @Test
    void refusals() throws Exception {
        try (TestServer s = start()) {
            // The console source has no player, so the command returns 0 and prints the message
            // checked below.
            assertEquals(0, s.run("mongolians occupy"));
            assertTrue(s.output().contains("This command requires a player"));
            // Peaceful is refused for this plains village.
            assertEquals(0, s.runAsPlayer("execute as Steve run mongolians peaceful"));
            assertEquals(1, s.runAsPlayer("execute as Steve run mongolians occupy"));
            s.run("fill 10 64 -26 70 64 26 minecraft:sand");
            // Even after the area is covered in sand, peaceful cannot take over the occupied
            // village.
            assertEquals(0, s.runAsPlayer("execute as Steve run mongolians peaceful"));
            assertEquals(VillageStatus.OCCUPIED, s.data().village(ID).status);
            s.run("place structure minecraft:village_desert -300 64 0");
            // The player is moved 20 blocks from the desert village's key, so the nearby village
            // is now that one.
            s.run("tp Steve -300 65 20");
            assertEquals(1, s.runAsPlayer("execute as Steve run mongolians peaceful"));
            assertEquals(0, s.runAsPlayer("execute as Steve run mongolians occupy"));
            assertEquals(VillageStatus.PEACEFUL_MONGOL, s.data().village("overworld:-300,65,0").status);
            assertTrue(s.output().contains("No eligible nearby village, or it is already liberated"));
        }
    }

    @Test
    void killingGarrisonAndPrinceLiberates() throws Exception {
        try (TestServer s = start()) {
            s.runAsPlayer("execute as Steve run mongolians occupy");
            List<AbstractMongolEntity> garrison = garrison(s);
            MongolPrinceEntity prince = null;
            for (AbstractMongolEntity m : garrison) {
                // The prince is kept alive while every other member is killed.
                if (m instanceof MongolPrinceEntity p) prince = p;
                else s.run("kill " + m.getUUID());
            }
            s.tick(1);
            assertEquals(VillageStatus.OCCUPIED, s.data().village(ID).status);
            // The dead members drop out of the record, but the prince alone keeps the village
            // occupied.
            assertEquals(1, s.data().village(ID).members.size());
            s.run("kill " + prince.getUUID());
            // No tick runs between the kill and this check, so liberation has to happen while the
            // kill command itself is handled.
            assertEquals(VillageStatus.LIBERATED, s.data().village(ID).status);
            assertTrue(s.output().contains("[Chat -> Steve] The village has been freed from its Mongol garrison."));
            // A liberated village cannot be occupied again.
            assertEquals(0, s.runAsPlayer("execute as Steve run mongolians occupy"));
            assertEquals(VillageStatus.LIBERATED, s.data().village(ID).status);
        }
    }
}
