/*
 * Derives the leader's combat stats and its mount roll from the invasion level.
 */
package com.zalrerix.mongolians.core;

import java.util.Random;

public final class LeaderBalance {

    private LeaderBalance() {
    }

    public static Stats forInvasionLevel(int invasionLevel) {
        // Levels above 3 share tier 3. Level 0 gives 36 health, 5 damage, 3 armor and 0.28 speed,
        // while level 3 or higher gives 60, 8, 6 and 0.31.
        int tier = Math.max(0, Math.min(3, invasionLevel));
        return new Stats(36.0D + tier * 8.0D, 5.0D + tier, 3.0D + tier, 0.28D + tier * 0.01D);
    }

    public static boolean rollMount(int invasionLevel, double chance, Random random) {
        if (invasionLevel <= 0 || chance <= 0.0D) {
            return false;
        }
        // Level 0 or below is never mounted. A chance of 0 or less, or of 1 or more, is decided
        // without drawing from random, which leaves the caller's random sequence untouched.
        return chance >= 1.0D || random.nextDouble() < chance;
    }

    public static final class Stats {
        public final double maxHealth;
        public final double attackDamage;
        public final double armor;
        public final double movementSpeed;

        private Stats(double maxHealth, double attackDamage, double armor, double movementSpeed) {
            this.maxHealth = maxHealth;
            this.attackDamage = attackDamage;
            this.armor = armor;
            this.movementSpeed = movementSpeed;
        }
    }
}
