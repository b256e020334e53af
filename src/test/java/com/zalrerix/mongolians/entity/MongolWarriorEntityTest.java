/*
 * Checks that a warrior made by the registered entity type's factory comes armed for close combat.
 * It must hold an iron sword with a main-hand drop chance of 0, have a MeleeAttackGoal at priority
 * 2 in its goal selector, and accept the war standard.
 */
package com.zalrerix.mongolians.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.zalrerix.mongolians.TestServer;

import java.nio.file.Path;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongolWarriorEntityTest {
    @Test
    void factoryCreatesSwordWarriorWithMeleeGoal(@TempDir Path world) {
        try (TestServer s = TestServer.fabric(world)) {
            MongolWarriorEntity warrior = MongolEntityTypes.warrior().create(s.level(), EntitySpawnReason.EVENT);
            assertTrue(warrior.getMainHandItem().is(Items.IRON_SWORD));
            // A drop chance of 0.0 means the sword is never dropped, so killing warriors cannot
            // farm iron swords.
            assertEquals(0.0F, warrior.getDropChance(EquipmentSlot.MAINHAND));
            assertTrue(warrior.getGoalSelector().getAvailableGoals().stream()
                    .anyMatch(g -> g.getPriority() == 2 && g.getGoal() instanceof MeleeAttackGoal));
            assertTrue(warrior.equipWarStandard(), "a warrior may carry the war standard");
        }
    }
}
