/*
 * Checks the peaceful command on a desert village at 40 64 0. The tests cover the civilians,
 * guards, horses, golem and red banners it creates; the ground check that decides whether horses
 * spawn; civilians and guards walking home at night; the poppy interaction; and which targets
 * guards and the golem accept. The start helper deletes the shared config so defaults apply,
 * places the village and requires the command to succeed before any test body runs. Entity lookups
 * use a 90-block radius around the server's reference point.
 */
package com.zalrerix.mongolians.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;
import com.zalrerix.mongolians.entity.MongolEntityTypes;
import com.zalrerix.mongolians.entity.MongolGuardEntity;
import com.zalrerix.mongolians.entity.MongolHorseEntity;
import com.zalrerix.mongolians.entity.MongolVillageGolemEntity;
import com.zalrerix.mongolians.entity.MongolWarriorEntity;
import com.zalrerix.mongolians.world.MongoliansSavedData.VillageStatus;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeacefulVillageTest {
    static final String ID = "overworld:40,65,0";
    @TempDir Path world;

    private static TestServer start(Path world) throws Exception {
        // Other test classes write this same relative config path, so it is removed here to get
        // default settings.
        Files.deleteIfExists(Path.of("config", "mongolians-server.properties"));
        TestServer s = TestServer.fabric(world);
        s.run("place structure minecraft:village_desert 40 64 0");
        assertEquals(1, s.runAsPlayer("execute as Steve run mongolians peaceful"));
        return s;
    }

    private static <T extends Entity> List<T> of(TestServer s, Class<T> type) {
        return s.near(type, 90);
    }

    private static double fromCentre(Entity e) {
        // This is the horizontal distance from the centre of block 40,0, the village key's x and
        // z.
        return Math.sqrt(Math.pow(e.getX() - 40.5, 2) + Math.pow(e.getZ() - 0.5, 2));
    }

    @Test
    void peacefulCommandSettlesTheVillage() throws Exception {
        try (TestServer s = start(world)) {
            assertEquals(VillageStatus.PEACEFUL_MONGOL, s.data().village(ID).status);
            List<MongolCivilianEntity> civilians = of(s, MongolCivilianEntity.class);
            // The civilian count may vary from 3 to 6 inclusive.
            assertTrue(civilians.size() >= 3 && civilians.size() <= 6, "civilians " + civilians.size());
            for (MongolCivilianEntity c : civilians) {
                assertEquals(ID, c.getPeacefulVillageId());
                // Each civilian must carry the desert villager type, matching the desert village.
                assertSame(VillagerType.DESERT, c.getVillagerData().type());
            }
            List<MongolGuardEntity> guards = of(s, MongolGuardEntity.class);
            assertEquals(2, guards.size());
            assertTrue(guards.stream().allMatch(g -> g.isPeacefulVillageGuard() && ID.equals(g.getPeacefulVillageId())));
            List<MongolHorseEntity> horses = of(s, MongolHorseEntity.class);
            assertTrue(horses.size() >= 2 && horses.size() <= 4, "horses " + horses.size());
            assertTrue(horses.stream().allMatch(h -> ID.equals(h.getPeacefulVillageId())));
            assertEquals(1, of(s, MongolVillageGolemEntity.class).size());
            int banners = 0;
            // This scans a 53 by 53 square at y 65, from x 14 to 66 and z -26 to 26, which is the
            // key's x and z plus or minus 26.
            for (int x = 14; x <= 66; x++) {
                for (int z = -26; z <= 26; z++) {
                    if (s.level().getBlockState(new BlockPos(x, 65, z)).is(Blocks.RED_BANNER)) banners++;
                }
            }
            assertEquals(4, banners);
            assertTrue(s.output().contains("[Chat -> Steve] Mongol families have settled in a nearby village."));
        }
    }

    @Test
    void villageWithoutSandForHorsesIsStillSettled() throws Exception {
        // This test does not use start, because the ground must be changed before the command
        // runs.
        Files.deleteIfExists(Path.of("config", "mongolians-server.properties"));
        try (TestServer s = TestServer.fabric(world)) {
            s.run("place structure minecraft:village_desert 40 64 0");
            for (int x = -30; x <= 30; x++) {
                for (int z = -30; z <= 30; z++) {
                    // Every y 64 block farther than 16.5 from the centre becomes grass. For
                    // example, offset 12,12 gives 288, which is over 272.25, so it is replaced,
                    // while 10,10 gives 200 and is kept. Flag 3 updates neighbours and clients.
                    if (x * x + z * z > 16.5 * 16.5) s.level().setBlock(new BlockPos(40 + x, 64, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                }
            }
            assertEquals(1, s.runAsPlayer("execute as Steve run mongolians peaceful"));
            // The population still spawns, while the horse flag stays false.
            assertTrue(s.data().village(ID).peacefulPopulationSpawned);
            assertFalse(s.data().village(ID).peacefulHorsesSpawned);
        }
    }

    @Test
    void civilianAndGuardWalkBackHomeWhenFar() throws Exception {
        try (TestServer s = start(world)) {
            // 13000 is the time that "time set night" uses.
            s.run("time set 13000");
            MongolCivilianEntity civilian = of(s, MongolCivilianEntity.class).get(0);
            MongolGuardEntity guard = of(s, MongolGuardEntity.class).get(0);
            // The civilian lands 35 blocks south of the centre. The guard lands at offset 12,33,
            // which is about 35.1 blocks away.
            s.run("tp " + civilian.getUUID() + " 40.5 65 35.5");
            s.run("tp " + guard.getUUID() + " 52.5 65 33.5");
            // After 300 ticks (15 seconds) both must be well inside that distance.
            s.tick(300);
            assertTrue(fromCentre(civilian) < 22, "civilian at " + fromCentre(civilian));
            assertTrue(fromCentre(guard) < 24, "guard at " + fromCentre(guard));
        }
    }

    @Test
    void poppyPaintsAnAdultCivilianOnce() throws Exception {
        try (TestServer s = start(world)) {
            List<MongolCivilianEntity> civilians = of(s, MongolCivilianEntity.class);
            // The village always has at least three civilians, so these three indices exist.
            MongolCivilianEntity adult = civilians.get(0), baby = civilians.get(1), other = civilians.get(2);
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 3));
            // A civilian turned into a baby must refuse the poppy.
            baby.setBaby(true);
            baby.interact(s.player, InteractionHand.MAIN_HAND);
            assertFalse(baby.isHandsPaintedRed());
            adult.interact(s.player, InteractionHand.MAIN_HAND);
            // The second use on an already painted adult must not take a poppy, so 3 poppies
            // become 2.
            adult.interact(s.player, InteractionHand.MAIN_HAND);
            assertTrue(adult.isHandsPaintedRed());
            assertEquals(2, s.player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
            // This anonymous player reports creative mode, and its single poppy must not be
            // consumed.
            ServerPlayer creative = new ServerPlayer(s.server, s.level(), new GameProfile(UUID.randomUUID(), "Alex")) {
                @Override public boolean isCreative() { return true; }
            };
            creative.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 1));
            other.interact(creative, InteractionHand.MAIN_HAND);
            assertTrue(other.isHandsPaintedRed());
            assertEquals(1, creative.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        }
    }

    @Test
    void guardsAndGolemTargetOnlyMonsters() throws Exception {
        try (TestServer s = start(world)) {
            List<MongolGuardEntity> guards = of(s, MongolGuardEntity.class);
            MongolGuardEntity guard = guards.get(0);
            // The guard must refuse the player, a civilian and the other guard as targets, and
            // stay with no target.
            for (var friend : List.of(s.player, of(s, MongolCivilianEntity.class).get(0), guards.get(1))) {
                guard.setTarget(friend);
                assertNull(guard.getTarget());
            }
            MongolVillageGolemEntity golem = of(s, MongolVillageGolemEntity.class).get(0);
            // A warrior that is not part of the village is placed 20 blocks south of the centre,
            // with the guard 3 blocks east of it and the golem 3 blocks west.
            MongolWarriorEntity raider = MongolEntityTypes.warrior().create(s.level(), EntitySpawnReason.EVENT);
            raider.snapTo(40.5, 65, 20.5, 0, 0);
            s.level().addFreshEntity(raider);
            guard.teleportTo(43.5, 65, 20.5);
            golem.teleportTo(37.5, 65, 20.5);
            // The loop runs at most 200 ticks, until both the guard and the golem have a target.
            // The raider is healed every tick so it survives until both pick it.
            for (int i = 0; i < 200 && (guard.getTarget() == null || golem.getTarget() == null); i++) {
                raider.setHealth(raider.getMaxHealth());
                s.tick(1);
            }
            assertSame(raider, guard.getTarget());
            assertSame(raider, golem.getTarget());
            // Once the golem holds a monster target, it still refuses a player.
            golem.setTarget(s.player);
            assertNull(golem.getTarget());
        }
    }
}
