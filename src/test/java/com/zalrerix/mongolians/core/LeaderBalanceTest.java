/*
 * Pins the leader's stat tiers: level -3 clamps to the lowest tier and level 50 to the highest. It
 * also checks that a mount is never rolled at level 0, even with a chance of 1.0, nor with a
 * chance of 0.0.
 */
package com.zalrerix.mongolians.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class LeaderBalanceTest {
    @Test
    void tiersClampAndMountNeverAtLevelZero() {
        assertStats(LeaderBalance.forInvasionLevel(-3), 36, 5, 3, 0.28);
        assertStats(LeaderBalance.forInvasionLevel(2), 52, 7, 5, 0.30);
        assertStats(LeaderBalance.forInvasionLevel(50), 60, 8, 6, 0.31);
        assertFalse(LeaderBalance.rollMount(0, 1.0, new Random(1)));
        assertFalse(LeaderBalance.rollMount(3, 0.0, new Random(1)));
        assertTrue(LeaderBalance.rollMount(1, 1.0, new Random(1)));
    }

    /**
     * Compares the four stat fields within 1e-9, since they are doubles.
     */
    private static void assertStats(LeaderBalance.Stats stats, double health, double damage, double armor, double speed) {
        assertEquals(health, stats.maxHealth, 1e-9);
        assertEquals(damage, stats.attackDamage, 1e-9);
        assertEquals(armor, stats.armor, 1e-9);
        assertEquals(speed, stats.movementSpeed, 1e-9);
    }
}
